/*
 * A numeric password field capped at six characters by a length filter. A text watcher hands the
 * whole text to the listener each time it reaches exactly six characters, so deleting and
 * re-entering a digit fires it again.
 */
package com.chat.base.views.pwdview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A six-digit PIN input; the listener hears the PIN once its sixth digit is entered.
 */
public class NumPwdView extends AppCompatEditText {
    public static final int LENGTH = 6;
    private IInputFinish listener;

    public NumPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // LengthFilter drops anything past the sixth character, including pasted text, so the text
        // never exceeds LENGTH.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked after each edit. With no listener set, six digits are ignored, and a
                // listener set later does not hear an entry that is already complete.
                if (s.length() == LENGTH && listener != null) listener.onFinish(s.toString());
            }
        });
    }

    public void setOnInputFinish(IInputFinish listener) {
        this.listener = listener;
    }

    public interface IInputFinish {
        void onFinish(String pwd);
    }
}
