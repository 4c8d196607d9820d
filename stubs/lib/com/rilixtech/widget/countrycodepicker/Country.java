// Small replacement for the rilixtech CountryCodePicker (not served by any registry here): a country with its
// ISO code, dialling code (libphonenumber) and English name (java.util.Locale).
package com.rilixtech.widget.countrycodepicker;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Country {

    private final String iso;
    private final String phoneCode;
    private final String name;

    Country(String iso, String phoneCode, String name) {
        this.iso = iso;
        this.phoneCode = phoneCode;
        this.name = name;
    }

    /** The lower-case ISO 3166 code, e.g. "in". */
    public String getIso() {
        return iso;
    }

    /** The dialling code without "+", e.g. "91". */
    public String getPhoneCode() {
        return phoneCode;
    }

    public String getName() {
        return name;
    }

    /** Every ISO country with a dialling code, sorted by name. */
    static List<Country> getAllCountries() {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Map<String, Integer> dialCodes = new HashMap<>();
        for (int dialCode : phoneNumberUtil.getSupportedCallingCodes()) {
            for (String region : phoneNumberUtil.getRegionCodesForCountryCode(dialCode)) {
                dialCodes.put(region, dialCode);
            }
        }
        List<Country> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            Integer dialCode = dialCodes.get(code);
            if (dialCode != null) {
                countries.add(new Country(code.toLowerCase(Locale.ENGLISH), String.valueOf(dialCode),
                        new Locale("", code).getDisplayCountry(Locale.ENGLISH)));
            }
        }
        final Collator collator = Collator.getInstance(Locale.ENGLISH);
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return collator.compare(a.name, b.name);
            }
        });
        return countries;
    }
}
