// Stand-in for com.rilixtech.widget.countrycodepicker.CountryCodePicker of the CountryCodePicker
// library (com.github.joielechong:countrycodepicker, not served here). LoginActivity only finds it
// in its layout as this type and calls none of its members, so it is a plain view group, as the
// library's picker is.
package com.rilixtech.widget.countrycodepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CountryCodePicker extends RelativeLayout {

    public CountryCodePicker(Context context) {
        super(context);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
