/*
 * Base preference activity that runs in one of two layouts. On pre-Honeycomb devices or on any
 * screen smaller than extra-large, it loads an empty screen and lets the subclass fill it in
 * setupScreen. On extra-large screens from Honeycomb on, it shows two panes of headers loaded from
 * the resource that setupHeaders returns. onBuildHeaders also records each header's fragment class
 * name, and isValidFragment checks names against that list. bindPreferenceSummaryToValue attaches
 * a listener that keeps a preference's summary in step with its value and forwards later changes
 * to an optional ChangePreference callback.
 */
package lib;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.InputType;
import android.util.Log;

import br.com.daldelix.lib.R;

import java.util.ArrayList;
import java.util.List;

import static lib.Util.APP;

public abstract class PreferencesConfig extends PreferenceActivity {
    /**
     * Left false, so the mode depends only on API level and screen size.
     */
    private static final boolean ALWAYS_SIMPLE_PREFS = false;
    public static final String PDV_IDENTIFICADOR = "PDV7Identificador";
    /**
     * Static, so every instance shares it; it stays empty until onBuildHeaders runs, and until
     * then isValidFragment rejects every name.
     */
    private static List<String> fragments = new ArrayList<>();

    private static boolean isXLargeTablet(Context context) {
        // Masks out the screen-size bits of screenLayout and compares them with the extra-large
        // size constant.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private static boolean isSimplePreferences(Context context) {
        return ALWAYS_SIMPLE_PREFS
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                || !isXLargeTablet(context);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.i(APP, "onPostCreate() init");
        if (isSimplePreferences(this)) {
            Log.i(APP, "onPostCreate() setupScreen(0)");
            // Loads an empty screen first so that getPreferenceScreen returns a screen the
            // subclass can add to.
            addPreferencesFromResource(R.xml.pref_empty);
            setupScreen(getPreferenceScreen(),0);
        }
        Log.i(APP, "onPostCreate() end");
    }

    protected abstract int setupHeaders();

    /**
     * Needs a preference screen to exist already, as onPostCreate sets one up in simple mode. The
     * category goes onto that screen first, and the resource's preferences are added after it, so
     * they show under its title.
     */
    protected PreferenceScreen addPreferenceCategory(int idTitle, int idResource) {
        Log.i(APP, "addPreferenceCategory() init");
        PreferenceCategory cat = new PreferenceCategory(this);
        cat.setTitle(idTitle);
        PreferenceScreen prefs = getPreferenceScreen();
        prefs.addPreference(cat);
        addPreferencesFromResource(idResource);
        Log.i(APP, "addPreferenceCategory() end");
        return prefs;
    }

    @Override
    public boolean onIsMultiPane() {
        // Simple mode covers every screen below extra-large, so this is true only on extra-large
        // screens from Honeycomb on.
        return isXLargeTablet(this) && !isSimplePreferences(this);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        Log.i(APP, "isValidFragment:"+fragmentName);
        return fragments.contains(fragmentName);
    }

    public abstract void setupScreen(PreferenceScreen prefs, int position);

    public void setupBuildHeaders(List<PreferenceActivity.Header> target){}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        if (!isSimplePreferences(this)) {
            Log.i(APP, "onBuildHeaders() init");
            loadHeadersFromResource(setupHeaders(), target);
            setupBuildHeaders(target);
            // The list is rebuilt from scratch on each call, after setupBuildHeaders has had the
            // chance to edit the headers.
            fragments.clear();
            for (Header header : target) {
                fragments.add(header.fragment);
            }
            Log.i(APP, "onBuildHeaders() end");
        }
    }

    private class myPreferenceChangeListener implements Preference.OnPreferenceChangeListener{

        /**
         * True until the first call, which is the priming call from bindPreferenceSummaryToValue;
         * that call sets the summary but does not notify refresh.
         */
        private boolean lStart;
        private ChangePreference refresh;

        public myPreferenceChangeListener(ChangePreference refresh){
            this.refresh = refresh;
            this.lStart = true;
        }
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            Log.i(APP, "onPreferenceChange("+preference.getKey()+")"+stringValue);
            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue gives -1 when the value is not among the entry values, and the
                // summary is then cleared to null.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index].toString()
                                : null);

            } else if (preference instanceof SwitchPreference) {
                preference.setSummary(stringValue.equals("true") ? "Sim" : "Não");

            } else if (preference instanceof EditTextPreference){
                final int type = ((EditTextPreference) preference).getEditText().getInputType();
                // Any input type with the password variation bit set shows a fixed mask instead of
                // the stored text.
                if ((type & InputType.TYPE_TEXT_VARIATION_PASSWORD) > 0) {
                    preference.setSummary("*****");
                } else {
                    preference.setSummary(stringValue);
                }
            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            if(!lStart && refresh != null) {
                Log.i(APP, "onPreferenceChange() refresh");
                refresh.onChange(preference, value);
            }
            lStart=false;
            // Returning true lets the new value be stored.
            return true;
        }
    }
    public interface ChangePreference{
        void onChange(Preference preference, Object value);
    }

    /**
     * Binds the listener and primes it once with the stored value. Switches read a boolean that
     * defaults to false, which reaches the listener as "true" or "false"; every other kind reads a
     * string that defaults to empty. The change callback may be null, and then only the summary is
     * kept up to date.
     */
    public void bindPreferenceSummaryToValue(Preference preference, ChangePreference change) {
        Log.i(APP, "bindPreferenceSummaryToValue("+preference.getKey()+")");
        // Set the listener to watch for value changes.

        final myPreferenceChangeListener listener = new myPreferenceChangeListener(change);
        preference.setOnPreferenceChangeListener(listener);

        Log.i(APP, "bindPreferenceSummaryToValue() defaults");
        // Trigger the listener immediately with the preference's
        // current value.
        if (preference instanceof SwitchPreference) {
            listener.onPreferenceChange(preference,
                    PreferenceManager
                            .getDefaultSharedPreferences(preference.getContext())
                            .getBoolean(preference.getKey(), false));
        } else {
            listener.onPreferenceChange(preference,
                    PreferenceManager
                            .getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), ""));
        }
    }
}
