// Small replacement for com.ybs.countrypicker (not served by any registry here): what CountryPicker calls when a
// country is picked.
package com.ybs.countrypicker;

public interface CountryPickerListener {

    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
