/*
 * Builds the settings screens for the server and program sections, either together on one screen
 * (Header 0) or one per fragment (Header 1 or 2). Changing the server setting points the API at
 * the new address and asks the web service to validate this PDV; the reply updates the shared
 * static state in WebTerminal and WebDispositivo and the identification summary. Subclasses supply
 * Init, which runs after automatic device identification and before the server preferences are
 * bound. The "clear" option wipes images and SQLite data after a confirmation, and finishing the
 * activity ends the whole process.
 */
package br.com.calvovio.pdv7;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

import br.com.calvovio.pdv7.Services.ConfiguracaoServices;
import br.com.calvovio.pdv7.WS2.API;
import br.com.calvovio.pdv7.WS2.Model.PdvRequest;
import br.com.calvovio.pdv7.WS2.Model.PdvResult;
import br.com.calvovio.pdv7.WS2.Promise;
import br.com.calvovio.pdv7.WS2.PromiseCatch;
import br.com.calvovio.pdv7.WS2.PromiseThen;
import br.com.calvovio.pdv7.data.SQLiteData;

import lib.PreferencesConfig;
import lib.Util;

public abstract class Config extends PreferencesConfig {
    /**
     * Set only while the program section is built (Header 0 or 2); the server-change callbacks
     * read it later and check it for null, because a screen built with Header 1 alone may never
     * assign it.
     */
    Preference prefIdentificacao = null;

    @Override
    protected int setupHeaders() {
        return R.xml.pref_headers;
    }

    /**
     * Builds the identification summary from shared static state: the hardware id, a label for
     * tipoPdv, and the PDV id, or "?" when it is null. Any other tipoPdv, including null, matches
     * none of the == tests and gives "NÃO IDENTIFICADO"; for example COMANDA with idPDV 5 gives
     * "Hardware: <id>\nCOMANDA - ID PDV: 5".
     */
    private String InfoPDV(){
        String ret = "Hardware: " + WebTerminal.identificacao;
        if (WebDispositivo.tipoPdv == TipoPDV.CARDAPIO)
            ret += "\nCARDAPIO";
        else if (WebDispositivo.tipoPdv == TipoPDV.COMANDA)
            ret += "\nCOMANDA";
        else if (WebDispositivo.tipoPdv == TipoPDV.TERMINAL)
            ret += "\nTERMINAL TAB";
        else
            ret += "\nNÃO IDENTIFICADO";
        ret += " - ID PDV: " + (WebDispositivo.idPDV == null ? "?" : WebDispositivo.idPDV.toString());
        return ret;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setupScreen(PreferenceScreen prefRoot, int Header) {
        Log.i(Util.APP, "setupScreen(" + Header + ") init");
        PreferenceScreen prefScreen;

        // Header 0 builds both sections into one screen; 1 and 2 come from the fragments below,
        // which have already inflated their own XML into prefRoot.
        if (Header == 0 || Header == 1) {
            //identificacao automatica de acordo com o dispositivo utilizado
            new Identificacao(this).identificar();
            // Runs after the automatic identification and before any server preference is bound.
            Init();

            // With Header 0 the server XML is added as a new category; otherwise prefRoot already
            // holds it.
            prefScreen = (Header == 0 ? addPreferenceCategory(R.string.pref_header_server, R.xml.pref_server) : prefRoot);
            // Each change stores the server, reconfigures the API and enqueues ValidarPDV for the
            // current tipoPdv; the reply is handled asynchronously in Then or Catch.
            bindPreferenceSummaryToValue(prefScreen.findPreference(WebTerminal.prefServer), new ChangePreference() {
                @Override
                public void onChange(Preference preference, Object newValue) {
                    try {
                        WebTerminal.server = newValue.toString();
                        API.Configure("http://" + WebTerminal.server);
                        PdvRequest request = new PdvRequest(WebDispositivo.tipoPdv);
                        API.Service.ValidarPDV(request).enqueue(new Promise<PdvResult>(new PromiseThen<PdvResult>() {
                            @Override
                            public void Then(PdvResult data) {
                                if (data.versaoWS != null)
                                    WebTerminal.VersaoWS = data.versaoWS;
                                // A positive idPDV means the server accepted this device;
                                // otherwise Mensagem explains why. On failure the toast appears
                                // only when the identification preference exists.
                                if (data.idPDV > 0) {
                                    WebDispositivo.idPDV = data.idPDV;
                                    WebDispositivo.pdvNome = data.nome;
                                    if (prefIdentificacao != null)
                                        prefIdentificacao.setSummary(InfoPDV());
                                    Toast.makeText(getApplicationContext(), "SERVIDOR VÁLIDO\n" + WebDispositivo.pdvNome, Toast.LENGTH_LONG).show();
                                } else if (prefIdentificacao != null) {
                                    Toast.makeText(getApplicationContext(), "ERRO: " + data.Mensagem, Toast.LENGTH_LONG).show();
                                    prefIdentificacao.setSummary(data.Mensagem + "\n" + InfoPDV());
                                }
                            }
                        }, new PromiseCatch() {
                            @Override
                            public void Catch(String message) {
                                Toast.makeText(getApplicationContext(), "ERRO: " + message, Toast.LENGTH_LONG).show();
                                if (prefIdentificacao != null)
                                    prefIdentificacao.setSummary(message + "\n" + InfoPDV());
                            }
                        }, false));
                    } catch (Exception e) {
                        // Exceptions raised while configuring the API or enqueuing the request
                        // land here; a failed request is reported through Catch instead.
                        Log.e(Util.APP, "ERRO: config server", e);
                        Toast.makeText(getApplicationContext(), "ERRO: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Wipes local data only after the user confirms in a Sim/Não dialog.
            prefScreen.findPreference("clear").setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference p) {
                            new AlertDialog.Builder(p.getContext())
                                    .setTitle("Limpar")
                                    .setMessage(R.string.pref_clearinfo)
                                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() { // do something when the OK button is clicked
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            //força reset da versão layout, para forçar atualização do mesmo
                                            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(Config.this).edit();
                                            edit.putString("dataLayoutCardapio", "");
                                            edit.apply();

                                            clear();
                                        }
                                    })
                                    .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();

                            return true;
                        }
                    });

            // The table number must parse as an integer; a non-numeric value throws, shows a toast
            // and leaves WebPedido.idMesa unchanged.
            bindPreferenceSummaryToValue(prefScreen.findPreference("mesa"), new ChangePreference() {
                @Override
                public void onChange(Preference preference, Object newValue) {
                    try {
                        WebPedido.idMesa = Integer.parseInt(newValue.toString());

                        // Writes back the normalized integer text, so "007" is stored as "7".
                        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                        edit.putString("mesa", WebPedido.idMesa.toString());
                        edit.apply();
                    } catch (Exception e) {
                        Log.e(Util.APP, "ERRO: config server", e);
                        Toast.makeText(getApplicationContext(), "ERRO: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        if (Header == 0 || Header == 2) {

            prefScreen = (Header == 0 ? addPreferenceCategory(R.string.pref_header_prog, R.xml.pref_prog) : prefRoot);
            // findPreference results are used without null checks, so pref_prog must define both
            // "identificacao" and "info".
            prefIdentificacao = prefScreen.findPreference("identificacao");
            prefIdentificacao.setSummary(InfoPDV());

            Log.i(Util.APP, "Config info!");
            Preference prefInfo = prefScreen.findPreference("info");
            // The versions are read once, when the screen is built, so a VersaoWS received later
            // through validation is not shown until the screen is rebuilt.
            prefInfo.setSummary(Util.APP + "\n" +
                            "Versão APP: " + WebTerminal.VersaoAPP + "\n" +
                            "Versão WS: " + WebTerminal.VersaoWS
            );

            prefInfo.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Shows the raw ConfiguracaoServices.ConfigLoad text as the dialog
                            // message.
                            new AlertDialog.Builder(preference.getContext())
                                    .setTitle("Configurações Recebidas")
                                    .setMessage(ConfiguracaoServices.ConfigLoad)
                                    .create()
                                    .show();
                            return true;
                        }
                    });
        }

        Log.i(Util.APP, "setupScreen(" + Header + ") end");
    }

    /**
     * Deletes the images first, then the SQLite data. If the first step throws, the second is
     * skipped and the single catch shows one generic error toast.
     */
    public void clear() {
        try {
            Log.i(Util.APP, "Config clear()");
            Util.deleteDirectory(null,true);
            Toast.makeText(this, "Imagens excluidas", Toast.LENGTH_LONG).show();
            SQLiteData.getInstance(getApplicationContext()).Clear();
            Toast.makeText(this, "Dados Excluidos", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(Util.APP, "ERRO: clear()", e);
            Toast.makeText(this, "Erro ao dados", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Exiting after finish ends the process, so all static state, such as WebTerminal and
        // WebDispositivo, starts fresh on the next launch.
        System.exit(0);
    }

    /**
     * Inflates pref_server and then calls setupScreen with 1, so the hosting activity must be a
     * PreferencesConfig.
     */
    public static class ServerPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Log.i(Util.APP, "Config ServerPreferenceFragment() init");
            addPreferencesFromResource(R.xml.pref_server);

            ((PreferencesConfig) getActivity()).setupScreen(getPreferenceScreen(), 1);
            Log.i(Util.APP, "Config ServerPreferenceFragment() end");
        }
    }

    /**
     * Inflates pref_prog and then calls setupScreen with 2, filling only the program section.
     */
    public static class ProgPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Log.i(Util.APP, "Config ProgPreferenceFragment() init");
            addPreferencesFromResource(R.xml.pref_prog);

            ((PreferencesConfig) getActivity()).setupScreen(getPreferenceScreen(), 2);

            Log.i(Util.APP, "Config ProgPreferenceFragment() end");
        }
    }

    /**
     * Subclass hook, called from setupScreen for Header 0 and 1 right after identification.
     */
    public abstract void Init();

    /**
     * Plain holder of a success flag and a message, with bean-style accessors.
     */
    public static class Result {
        boolean sucesso;
        String mensagem;

        public Result(){}

        public Result(boolean s, String m){
            sucesso = s;
            mensagem = m;
        }

        public boolean isSucesso() {
            return sucesso;
        }

        public void setSucesso(boolean sucesso) {
            this.sucesso = sucesso;
        }

        public String getMensagem() {
            return mensagem;
        }

        public void setMensagem(String mensagem) {
            this.mensagem = mensagem;
        }
    }
}
