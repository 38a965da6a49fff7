// Stand-in for the maker's core library (not served): an organization's branded colours.
package com.epic.patientengagement.core.session;

import android.content.Context;

public interface IPETheme {
    enum BrandedColor {
        HEADER_COLOR,
        BACKGROUND_COLOR
    }

    int getBrandedColor(Context context, BrandedColor brandedColor);
}
