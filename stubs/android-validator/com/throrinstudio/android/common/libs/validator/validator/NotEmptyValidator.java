// Stand-in for Android-Validator's NotEmptyValidator (throrin19): refuses blank text.
package com.throrinstudio.android.common.libs.validator.validator;

import android.content.Context;

import com.throrinstudio.android.common.libs.validator.AbstractValidator;

public class NotEmptyValidator extends AbstractValidator {

    public NotEmptyValidator(Context context, int errorMessage) {
        super(context, errorMessage);
    }

    @Override
    public boolean isValid(String value) {
        return value.trim().length() > 0;
    }
}
