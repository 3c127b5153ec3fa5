/*
 * Settings screen for language, map mode, email, phone and a notification checkbox. Everything
 * except language is stored through ShaderPreferencesUtils. Language is applied by changing the
 * application's resource configuration and restarting MainMapActivity. initComponents fills the
 * controls from stored values. Picking a language only records a pending locale. Save validates
 * and stores the contact fields, stores the map mode, reloads geozones on the map fragment,
 * confirms with a toast, and finally applies any pending locale.
 */
package eu.syrario.android.ui.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import eu.syrario.android.R;
import eu.syrario.android.application.WialonApplication;
import eu.syrario.android.ui.activities.MainMapActivity;
import eu.syrario.android.ui.fragments.adapters.SpinnerStringAdapter;
import eu.syrario.android.utils.ShaderPreferencesUtils;

import java.util.Arrays;
import java.util.Locale;

public class SettingFragment extends Fragment {

    /**
     * These are the stored map mode values. Any stored value other than WEB_GIS_MODE is shown as
     * hybrid.
     */
    public static final int HYBRID_MODE = 0;
    public static final int WEB_GIS_MODE = 1;

    private Spinner mSpinner;
    /**
     * This starts as the current configuration locale and is replaced by a spinner choice.
     * setLocale applies whatever it holds.
     */
    private Locale mLocale;
    private RadioGroup mMapModeRadioGroup;
    private View mView;
    /**
     * Set only when the spinner picks a language, and read on save to decide whether to restart.
     */
    private boolean isLocaleChanged = false;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The locale is read before the views are built, because initComponents uses
        // getCurrentLocaleId.
        mLocale = (getResources().getConfiguration().locale);
        mView = inflater.inflate(R.layout.fragment_settings, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponents(view);
    }

    private void initComponents(View view) {
        String[] languages = getResources().getStringArray(R.array.languages);

        mSpinner = (Spinner) view.findViewById(R.id.settings_language_spinner);
        SpinnerStringAdapter adapter = new SpinnerStringAdapter(
                getActivity(),
                Arrays.asList(languages));

        mSpinner.setAdapter(adapter);
        // A language that does not appear in the spinner (id -1) falls back to the first entry.
        mSpinner.setSelection(getCurrentLocaleId() == -1 ? 0 : getCurrentLocaleId());

        // The non-null tag marks the selection callback the spinner fires for its initial
        // selection. The listener skips that one call and clears the tag.
        mSpinner.setTag(new Object());
        mSpinner.setOnItemSelectedListener(new OnSelectLanguageClickListener());

        view.findViewById(R.id.settings_save_btn).setOnClickListener(new OnSaveButtonClickListener());
        mMapModeRadioGroup = ((RadioGroup) view.findViewById(R.id.mapModeRadioButton));

        mMapModeRadioGroup.check(ShaderPreferencesUtils.getMapMode()== WEB_GIS_MODE ? R.id.webGisMode : R.id.hybridMode);

        ((EditText) view.findViewById(R.id.editEmail)).setText(ShaderPreferencesUtils.getMail());
        ((EditText) view.findViewById(R.id.editPhone)).setText(ShaderPreferencesUtils.getPhone());

        // A stored flag of 0 means the box is checked. validateFields writes 0 when the box is
        // checked and 2 when it is not.
        if (ShaderPreferencesUtils.getNotificationFlag() == 0) {
            ((CheckBox) mView.findViewById(R.id.checkBoxNotification)).setChecked(true);
        } else {
            ((CheckBox) mView.findViewById(R.id.checkBoxNotification)).setChecked(false);
        }

    }

    /**
     * Maps the language of mLocale to a spinner position: "en" gives 0, "ru" gives 1, "az" gives
     * 2, and anything else gives -1. The order of R.array.languages has to match this, as does the
     * switch in onItemSelected.
     */
    private int getCurrentLocaleId() {
        String locale = mLocale.getLanguage();
        return locale.equals(Locale.ENGLISH.getLanguage()) ? 0 :
                locale.equals("ru") ? 1 :
                        locale.equals("az") ? 2 : -1;
    }

    /**
     * mLocale is written into this fragment's resource configuration, which is then pushed into
     * the application's resources. MainMapActivity is started again and the current activity
     * finished, so the screens inflate with the new language.
     */
    private void setLocale() {
        Resources res = getResources();
        res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = mLocale;
        WialonApplication.get().getResources().updateConfiguration(conf, WialonApplication.get().getBaseContext().getResources().getDisplayMetrics());
        // restart this Activity
        Intent refresh = new Intent(getActivity(), MainMapActivity.class);
        startActivity(refresh);
        getActivity().finish();
    }

    private class OnSelectLanguageClickListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // The comparison uses mLocale, which may already hold an earlier pick. For example,
            // with mLocale "ru", choosing position 1 does nothing, while choosing 0 sets mLocale
            // to "en". The tag is cleared on every skipped call, so only the first tagged callback
            // is ignored.
            if (getCurrentLocaleId() == mSpinner.getSelectedItemPosition() || parent.getTag() != null) {
                parent.setTag(null);
                return;
            }

            String locale = null;
            switch (position) {
                case 0:
                    locale = "en";
                    break;
                case 1:
                    locale = "ru";
                    break;
                case 2:
                    locale = "az";
                    break;
            }

            // Positions outside 0 to 2 leave mLocale and the changed flag as they were.
            if (locale != null) {
                isLocaleChanged = true;
                mLocale = new Locale(locale);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    private class OnSaveButtonClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {

            // validateFields returns true when a field is invalid, so map mode, the geozone reload
            // and the locale are applied only when both fields are valid.
            if (!validateFields()) {

                // If neither radio button is checked, the stored map mode stays as it was.
                switch (mMapModeRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.hybridMode:
                        ShaderPreferencesUtils.saveMapMode(HYBRID_MODE);
                        break;
                    case R.id.webGisMode:
                        ShaderPreferencesUtils.saveMapMode(WEB_GIS_MODE);
                        break;

                }

                ((MainMapActivity)getActivity()).mMapFragment.getGeoZones();
                    Toast.makeText(getActivity(), R.string.save_settings_text, Toast.LENGTH_SHORT).show();

                    // The locale is applied last, because setLocale finishes the current activity.
                    if (isLocaleChanged) {
                        setLocale();
                    }
            }

        }


        /**
         * Returns true when something is invalid. The notification flag is written every time. The
         * email is saved once it passes, even if the phone then fails. The phone is checked only
         * after the email passes. For example, an empty email with the phone "abc" saves the empty
         * email, shows the phone message and returns true.
         */
        private boolean validateFields() {

            String mail = ((EditText) mView.findViewById(R.id.editEmail)).getText().toString();
            String phone = ((EditText) mView.findViewById(R.id.editPhone)).getText().toString();
            if (((CheckBox) mView.findViewById(R.id.checkBoxNotification)).isChecked()) {
                ShaderPreferencesUtils.saveNotificationFlag(0);
            } else {
                ShaderPreferencesUtils.saveNotificationFlag(2);
            }
            boolean isInvalid = false;
            if (isValidEmail(mail)) {
                ShaderPreferencesUtils.saveMail(mail);

                if (isValidPhoneNumber(phone)) {
                    ShaderPreferencesUtils.savePhone(phone);

                } else {
                    isInvalid = true;
                    Toast.makeText(getActivity(), getText(R.string.invalid_phone_number_attention), Toast.LENGTH_SHORT).show();
                }
            } else {
                isInvalid = true;
                Toast.makeText(getActivity(), getText(R.string.invalid_email_attention), Toast.LENGTH_SHORT).show();
            }

            return isInvalid;
        }


        /**
         * Empty input passes, so the field can be cleared. Otherwise the whole string must match
         * Patterns.PHONE.
         */
        private boolean isValidPhoneNumber(String target) {
            return TextUtils.isEmpty(target) || Patterns.PHONE.matcher(target).matches();
        }

        /**
         * Empty input passes. Otherwise the whole string must match Patterns.EMAIL_ADDRESS.
         */
        private boolean isValidEmail(String target) {
            return TextUtils.isEmpty(target) || Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }


    }
}
