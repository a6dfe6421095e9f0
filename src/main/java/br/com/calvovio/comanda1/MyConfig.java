/*
 * Customises the shared Config settings screen for this app: Init does nothing, and screens 0 and
 * 1 lose their "mesa" preference after the base setup.
 */
package br.com.calvovio.comanda1;

import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;

import br.com.calvovio.pdv7.Config;

import lib.Util;

public class MyConfig extends Config {

    @Override
    public void Init() {

    }

    @Override public void setupScreen(PreferenceScreen screen, int screenNo) {
        super.setupScreen(screen, screenNo);

        //Esconder o item mesa
        if (screenNo==0 || screenNo ==1) {
            try {
                // A failed lookup or removal is only logged, so the screen still opens.
                Preference p = screen.findPreference("mesa");

                screen.removePreference(p);
            }
            catch(Exception ex) {
                Log.e(Util.APP, ex.getLocalizedMessage(), ex);
            }
        }
    }
}
