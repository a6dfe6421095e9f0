/*
 * Resets the terminal's static settings to their startup defaults before anything talks to a
 * server. It sets the local storage paths, runs device identification, clears the PDV and user
 * identifiers and passwords, gives the exit and configuration passwords fixed values and turns off
 * the customer-data requirements. Last, it reads the server address DialogServer saves under
 * WebTerminal.prefServer, or an empty string when none was saved.
 */
package br.com.calvovio.pdv7.Services;

import android.content.Context;
import android.preference.PreferenceManager;

import br.com.calvovio.pdv7.Identificacao;
import br.com.calvovio.pdv7.WebDispositivo;
import br.com.calvovio.pdv7.WebTerminal;

import java.util.ArrayList;

import lib.Util;
import lib.WebCache;

public class LocalConfigServices {
    public static void Load(Context context) {
        WebCache.Path = "/pdv7";
        Util.Path = "/pdv7";
        Identificacao ident = new Identificacao(context);
        ident.identificar();
        WebDispositivo.idPDV = 0;
        WebDispositivo.idUsuario = 0;
        WebDispositivo.senhaUsuario = "";
        WebDispositivo.senhaConfigurada = "";

        WebTerminal.autenticarSempre = false;
        WebTerminal.VersaoAPP = Util.GetVersion(context);
        WebTerminal.senhaSaida = "9999";
        WebTerminal.senhaConfig = "2606";
        WebTerminal.ClienteCPFObrigatorio = false;
        WebTerminal.ClienteRGObrigatorio = false;
        WebTerminal.ClienteDataNascimentoObrigatorio = false;
        WebTerminal.usarComanda = "NAO";
        WebTerminal.areasPadrao = new ArrayList<>();
        WebTerminal.server = PreferenceManager.getDefaultSharedPreferences(context).getString(WebTerminal.prefServer, "");
    }
}
