/*
 * Reads the device's Settings.Secure.ANDROID_ID once at construction and returns that same string
 * from getIdentificacao.
 */
package br.com.calvovio.pdv7.data;

import android.content.Context;
import android.provider.Settings;

public class Identificacao {
    String AndroidId;

    public Identificacao(Context context) {
        AndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getIdentificacao (){
        return AndroidId;
    }
}
