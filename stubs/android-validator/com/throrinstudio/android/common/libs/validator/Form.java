// Stand-in for Android-Validator's Form (throrin19): validates every field it holds.
package com.throrinstudio.android.common.libs.validator;

import java.util.ArrayList;
import java.util.List;

public class Form {
    private final List<AbstractValidate> validates = new ArrayList<>();

    public void addValidates(AbstractValidate validate) {
        validates.add(validate);
    }

    /** Checks every field, so each failed one shows its error. */
    public boolean validate() {
        boolean valid = true;
        for (AbstractValidate validate : validates) {
            valid &= validate.isValid();
        }
        return valid;
    }
}
