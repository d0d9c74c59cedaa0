// Stand-in for Android-Validator's AbstractValidator (throrin19): one rule on a field's text, with its error message.
package com.throrinstudio.android.common.libs.validator;

import android.content.Context;

public abstract class AbstractValidator {
    private final String message;

    public AbstractValidator(Context context, int errorMessage) {
        this.message = context.getString(errorMessage);
    }

    public abstract boolean isValid(String value);

    public String getMessage() {
        return message;
    }
}
