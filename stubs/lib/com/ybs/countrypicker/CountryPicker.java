// Small replacement for com.ybs.countrypicker (not served by any registry here; the original is a pre-AndroidX
// dialog): an androidx DialogFragment listing the countries by name (java.util.Locale, in English) with their
// dialling codes (libphonenumber). A tap hands the country to the listener; there are no flag images, so the
// flag resource id is 0.
package com.ybs.countrypicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CountryPicker extends DialogFragment {

    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle bundle = new Bundle();
        bundle.putString("dialogTitle", dialogTitle);
        picker.setArguments(bundle);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<String[]> countries = countries();
        String[] names = new String[countries.size()];
        for (int i = 0; i < countries.size(); i++) {
            names[i] = countries.get(i)[0] + " (" + countries.get(i)[2] + ")";
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(getArguments() == null ? null : getArguments().getString("dialogTitle"))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            String[] country = countries.get(which);
                            listener.onSelectCountry(country[0], country[1], country[2], 0);
                        }
                    }
                })
                .create();
    }

    /** Every ISO country with a dialling code, sorted by name: {name, code, dialCode}. */
    private static List<String[]> countries() {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Map<String, Integer> dialCodes = new HashMap<>();
        for (int dialCode : phoneNumberUtil.getSupportedCallingCodes()) {
            for (String region : phoneNumberUtil.getRegionCodesForCountryCode(dialCode)) {
                dialCodes.put(region, dialCode);
            }
        }
        List<String[]> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            Integer dialCode = dialCodes.get(code);
            if (dialCode != null) {
                countries.add(new String[]{new Locale("", code).getDisplayCountry(Locale.ENGLISH), code, "+" + dialCode});
            }
        }
        final Collator collator = Collator.getInstance(Locale.ENGLISH);
        Collections.sort(countries, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return collator.compare(a[0], b[0]);
            }
        });
        return countries;
    }
}
