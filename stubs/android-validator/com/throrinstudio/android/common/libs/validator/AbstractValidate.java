// Stand-in for Android-Validator's AbstractValidate (throrin19): the validators of one field.
package com.throrinstudio.android.common.libs.validator;

public abstract class AbstractValidate {

    public abstract void addValidator(AbstractValidator validator);

    public abstract boolean isValid();
}
