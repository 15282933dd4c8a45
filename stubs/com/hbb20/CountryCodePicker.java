// Stand-in for the hbb20 country code picker (its served builds need AndroidX, which cannot sit beside the
// support library): shows the selected country and its calling code, opens a chooser of every region
// libphonenumber knows when tapped, picks a country from the SIM, the network or the device locale (in that
// order, among the sources turned on) with a default when none gives one, and checks and formats the number
// typed into the registered EditText through libphonenumber.
package com.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends LinearLayout {

    /** The country selected when no enabled source gives one. */
    public static final String DEFAULT_NAME_CODE = "US";

    private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    private final TextView selectedView;
    private String selectedNameCode;
    private EditText carrierNumberEditText;
    private boolean detectSim;
    private boolean detectNetwork;
    private boolean detectLocale;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The picker shows only this text of ISO code, calling code and arrow; the library's
        // picker also shows the country's flag.
        selectedView = new TextView(context);
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        selectedView.setPadding(padding, padding, padding, padding);
        addView(selectedView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooser();
            }
        });
        select(DEFAULT_NAME_CODE);
    }

    /**
     * Only keeps the field for parsing; the library also attaches a watcher that formats the
     * number while it is typed, which does not happen here.
     */
    public void registerCarrierNumberEditText(EditText editText) {
        carrierNumberEditText = editText;
    }

    public void detectSIMCountry(boolean enabled) {
        detectSim = enabled;
        detectCountry();
    }

    public void detectNetworkCountry(boolean enabled) {
        detectNetwork = enabled;
        detectCountry();
    }

    public void detectLocaleCountry(boolean enabled) {
        detectLocale = enabled;
        detectCountry();
    }

    /** Selects the country of the given ISO code (as "AE"); an unknown code changes nothing. */
    public void setCountryForNameCode(String nameCode) {
        if (isKnown(nameCode)) {
            select(nameCode);
        }
    }

    public String getSelectedCountryName() {
        return countryName(selectedNameCode);
    }

    public boolean isValidFullNumber() {
        Phonenumber.PhoneNumber number = parse();
        return number != null && phoneUtil.isValidNumberForRegion(number, selectedNameCode);
    }

    /** The typed number with the selected country's code, as "+971501234567". */
    public String getFullNumberWithPlus() {
        Phonenumber.PhoneNumber number = parse();
        if (number != null) {
            return phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
        }
        String digits = carrierNumberEditText == null ? "" : carrierNumberEditText.getText().toString().replaceAll("[^0-9]", "");
        return "+" + phoneUtil.getCountryCodeForRegion(selectedNameCode) + digits;
    }

    private Phonenumber.PhoneNumber parse() {
        if (carrierNumberEditText == null) {
            return null;
        }
        String typed = carrierNumberEditText.getText().toString().trim();
        if (typed.isEmpty()) {
            return null;
        }
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse(typed, selectedNameCode);
            // A number typed with another country's "+code" does not belong to the selected country.
            return number.getCountryCode() == phoneUtil.getCountryCodeForRegion(selectedNameCode) ? number : null;
        } catch (NumberParseException e) {
            return null;
        }
    }

    private void detectCountry() {
        String detected = null;
        TelephonyManager telephony = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (detectSim && telephony != null) {
            detected = knownOrNull(telephony.getSimCountryIso());
        }
        if (detected == null && detectNetwork && telephony != null) {
            detected = knownOrNull(telephony.getNetworkCountryIso());
        }
        if (detected == null && detectLocale) {
            detected = knownOrNull(getResources().getConfiguration().getLocales().get(0).getCountry());
        }
        select(detected != null ? detected : DEFAULT_NAME_CODE);
    }

    private String knownOrNull(String nameCode) {
        return isKnown(nameCode) ? nameCode.toUpperCase(Locale.ROOT) : null;
    }

    private boolean isKnown(String nameCode) {
        return nameCode != null && phoneUtil.getSupportedRegions().contains(nameCode.toUpperCase(Locale.ROOT));
    }

    private void select(String nameCode) {
        selectedNameCode = nameCode.toUpperCase(Locale.ROOT);
        selectedView.setText(selectedNameCode + " +" + phoneUtil.getCountryCodeForRegion(selectedNameCode) + " \u25BE");
    }

    private static String countryName(String nameCode) {
        return new Locale("", nameCode).getDisplayCountry(Locale.ENGLISH);
    }

    private void showChooser() {
        final List<String> codes = new ArrayList<>(phoneUtil.getSupportedRegions());
        Collections.sort(codes, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return countryName(a).compareToIgnoreCase(countryName(b));
            }
        });
        String[] labels = new String[codes.size()];
        for (int i = 0; i < codes.size(); i++) {
            labels[i] = countryName(codes.get(i)) + " (+" + phoneUtil.getCountryCodeForRegion(codes.get(i)) + ")";
        }
        // A plain list sorted by English name, with no flags and no search box, unlike the
        // library's chooser dialog.
        new AlertDialog.Builder(getContext())
                .setTitle("Select country")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select(codes.get(which));
                    }
                })
                .show();
    }
}
