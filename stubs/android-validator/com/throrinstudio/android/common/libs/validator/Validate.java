// Stand-in for Android-Validator's Validate (throrin19): checks a TextView's text and shows the first failed rule's message on it.
package com.throrinstudio.android.common.libs.validator;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Validate extends AbstractValidate {
    private final List<AbstractValidator> validators = new ArrayList<>();
    private final TextView source;

    public Validate(TextView source) {
        this.source = source;
    }

    @Override
    public void addValidator(AbstractValidator validator) {
        validators.add(validator);
    }

    @Override
    public boolean isValid() {
        String value = source.getText().toString();
        for (AbstractValidator validator : validators) {
            if (!validator.isValid(value)) {
                source.setError(validator.getMessage());
                return false;
            }
        }
        source.setError(null);
        return true;
    }
}
