// Stand-in for EasyForm's EasyTextInputLayout (com.emmasuzuki:easyform): a plain material TextInputLayout.
package com.emmasuzuki.easyform;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Keeps none of EasyForm's validation of the text it holds.
 */
public class EasyTextInputLayout extends TextInputLayout {

    public EasyTextInputLayout(Context context) {
        super(context);
    }

    public EasyTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasyTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
