// Small replacement for the rilixtech CountryCodePicker (not served by any registry here): a text view showing the
// selected country's dialling code ("+91"); a tap opens a list of the countries to pick another, and the change
// listener hears of each selection.
package com.rilixtech.widget.countrycodepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends AppCompatTextView {

    public interface OnCountryChangeListener {
        void onCountrySelected(Country selectedCountry);
    }

    private final List<Country> countries = Country.getAllCountries();
    private Country selectedCountry;
    private OnCountryChangeListener onCountryChangeListener;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCountryForNameCode(Locale.getDefault().getCountry());
        if (selectedCountry == null) {
            setCountryForNameCode("US");
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryList();
            }
        });
    }

    /** Selects the country of this ISO code ("IN"); an unknown code changes nothing. */
    public void setCountryForNameCode(String nameCode) {
        for (Country country : countries) {
            if (country.getIso().equalsIgnoreCase(nameCode)) {
                setSelectedCountry(country);
                return;
            }
        }
    }

    public void setOnCountryChangeListener(OnCountryChangeListener onCountryChangeListener) {
        this.onCountryChangeListener = onCountryChangeListener;
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + selectedCountry.getPhoneCode();
    }

    private void setSelectedCountry(Country country) {
        selectedCountry = country;
        setText("+" + country.getPhoneCode());
        if (onCountryChangeListener != null) {
            onCountryChangeListener.onCountrySelected(country);
        }
    }

    private void showCountryList() {
        String[] names = new String[countries.size()];
        for (int i = 0; i < countries.size(); i++) {
            names[i] = countries.get(i).getName() + " (+" + countries.get(i).getPhoneCode() + ")";
        }
        new AlertDialog.Builder(getContext())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setSelectedCountry(countries.get(which));
                    }
                })
                .show();
    }
}
