// Stand-in for the country code picker (com.hbb20 ccp, whose served versions need AndroidX). It
// keeps one country code and joins it with the digits of the registered number field.
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

public class CountryCodePicker extends TextView {
    /**
     * The country is fixed here, whereas the library's picker lets the user choose it.
     */
    private final String countryCode = "249";
    private EditText numberField;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+" + countryCode);
    }

    /** Registers the field that holds the number. */
    public void a(EditText numberField) {
        this.numberField = numberField;
    }

    /** The full number, or "" while the field holds no digits. */
    public String getFullNumberWithPlus() {
        String digits = numberField.getText().toString().replaceAll("[^0-9]", "").replaceFirst("^0", "");
        return digits.isEmpty() ? "" : "+" + countryCode + digits;
    }
}
