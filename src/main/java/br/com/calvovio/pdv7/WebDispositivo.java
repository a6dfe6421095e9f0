/*
 * Holds the device's session state in static fields and calls the server's SOAP services to
 * register the terminal, authenticate users and fetch the menu layout. PDV validates the hardware
 * and fills idPDV and pdvNome. Acesso needs a positive idPDV before it asks the server, and
 * CarregarTemaXML sends idPDV when it fetches the layout. CarregarTemaXML sets ForceLoadImages,
 * which CarregarTemaImages then reads to decide whether images are reloaded. PDV and Acesso report
 * their outcome as a returned string: "OK" or a keyword on success, a message otherwise.
 */
package br.com.calvovio.pdv7;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;

import lib.CustomLayout;
import lib.Util;
import lib.WebServiceKSoap2;

public abstract class WebDispositivo {

    /**
     * Context used to persist dataLayout in shared preferences; while it is null the date is kept
     * only in memory.
     */
    public static Context spContext = null;

    public static String senhaConfigurada;
    public static String pdvNome;

    public static Integer idPDV;
    public static Integer idUsuario;
    public static String nomeUsuario;
    public static String senhaUsuario = null;
    public static TipoPDV tipoPdv = TipoPDV.NENHUM;

    /**
     * Server change date of the cached layout, in the SOAP date format, sent as the last-check
     * date.
     */
    public static String dataLayout;

    /**
     * When false, CarregarTemaXML skips the server and uses the cached layout.xml.
     */
    public static boolean checkOnline = true;

    /**
     * True only after CarregarTemaXML downloaded a new layout; passed to
     * CustomLayout.loadImageList.
     */
    public static boolean ForceLoadImages = false;

    public static String CarregarTemaXML() {
        if (WebTerminal.server == null || WebTerminal.server.length() == 0)
            return "ERRO Servidor no definido";


        try {
            Date verificarDataLayout;
            // Without a cached file the epoch is sent, so any server change date counts as newer
            // and the full layout is downloaded.
            if (Util.Exist("layout.xml"))
                verificarDataLayout = Util.getDate(dataLayout, new Date(0));
            else
                verificarDataLayout = new Date(0);

            String URL = "http://" + WebTerminal.server + "/CardapioDigital.asmx";
            WebServiceKSoap2 request = new WebServiceKSoap2(URL);

            Dictionary<String, Object> params = new Hashtable<String, Object>();
            params.put("IDPDV", idPDV);
            params.put("dtUltimaVerificacao", Util.GetDateString(verificarDataLayout, Util.dateformatSOAP));

            String xmlLayout;

            Log.i(Util.APP, "CarregarTema(" + idPDV + ") " + dataLayout);

            // Reset before each fetch so a flag left from an earlier download does not force
            // images again.
            ForceLoadImages = false;

            // Offline mode or a failed call falls back to the cached layout. The service error is
            // returned only when that file can't be read.
            if (!checkOnline || !request.Invoque("CarregarTema", params)) {
                xmlLayout = Util.LoadText("layout.xml");
                if (xmlLayout == null) {
                    Log.d(Util.APP, Error.WT4 + request.getError());
                    return request.getError();
                }
            } else {
                String status = request.getResponseXMLvalue("status");
                if (status.equals("1")) {

                    String stringDataUltimaAlteracao = request.getResponseXMLvalue("dtUltimaAlteracao");

                    Date dataUltimaAlteracao = Util.getDate(stringDataUltimaAlteracao, new Date(0));

                    // The layout is replaced only when the server's date is strictly later than
                    // the date sent; an equal date keeps the cache.
                    if (dataUltimaAlteracao.after(verificarDataLayout)) {
                        dataLayout = stringDataUltimaAlteracao;

                        //  GRAVA A DATA DO ÚLTIMO LAYOUT
                        if (spContext != null) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(spContext);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("dataLayoutCardapio", dataLayout);
                            // commit() writes synchronously, so the date is stored before the
                            // layout file is written.
                            editor.commit();
                        }

                        xmlLayout = request.getResponseString();

                        ForceLoadImages = true;
                        Util.TryWriteText("layout.xml", xmlLayout, null);
                    } else {
                        // The server reports no change but the cache can't be read. The response
                        // is then used instead and stamped with the current time, so the next
                        // check compares against now.
                        xmlLayout = Util.LoadText("layout.xml");
                        if (xmlLayout == null) {
                            //  LE O XML NOVO DE NOVO
                            dataLayout = Util.GetDateString(Calendar.getInstance().getTime(), Util.dateformatSOAP);

                            //  GRAVA A DATA DO ÚLTIMO LAYOUT
                            if (spContext != null) {
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(spContext);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("dataLayoutCardapio", dataLayout);
                                editor.commit();
                            }

                            xmlLayout = request.getResponseString();

                            ForceLoadImages = true;
                            Util.TryWriteText("layout.xml", xmlLayout, null);
                        }
                    }
                } else {
                    // Any status other than "1" returns the server's error description instead of
                    // a layout.
                    return request.getResponseXMLvalue("descricaoErro");
                }
            }

            return CustomLayout.loadXML(xmlLayout, CustomLayout.idioma);

        } catch (Exception e) {
            Log.e(Util.APP, "CarregarTemaXML() ERRO", e);
            return e.getMessage() == null ? e.toString() : e.getMessage();
        }
    }

    public static void CarregarTemaImages(Context activity) {
        if (WebTerminal.server == null || WebTerminal.server.length() == 0)
            return;

        try {
            String URLimages = "http://" + WebTerminal.server + "/";


            CustomLayout.loadImageList(activity, URLimages, ForceLoadImages);
        } catch (Exception e) {
            Log.e(Util.APP, "CarregarTemaImages() ERRO", e);
        }
    }

    /**
     * Registers the device with its hardware key, name, type id and clock. On success it stores
     * the server's id and name in the static fields and preferences and returns "OK"; otherwise it
     * returns a message tagged with a WT code.
     */
    public static String PDV(Context context, String server, TipoPDV tipoPDV) {
        if (server == null || server.length() == 0)
            return "[WT1] Aplicativo não configurado\nVerifique o endereço do servidor";

        try {

            String URL = "http://" + server + "/Autenticacao.asmx";
            WebServiceKSoap2 request = new WebServiceKSoap2(URL);

            Dictionary<String, Object> params = new Hashtable<String, Object>();
            params.put("idTipoPDV", String.valueOf(tipoPDV.getIdTipoPdv()));
            params.put("chaveHardware", WebTerminal.identificacao);
            params.put("nome", pdvNome);
            params.put("horaAtual", Util.GetDateString(new Date(), Util.dateformatSOAP));
            Log.i(Util.APP, "PDV() " + pdvNome + ": " + tipoPDV + " HW " + WebTerminal.identificacao);
            if (request.Invoque("ValidarPDV", params)) {
                String XMLresult = request.getResponseString();
                Log.d(Util.APP, "PDV() " + XMLresult);
                if (XMLresult != null) {
                    String status = request.getResponseXMLvalue("status");
                    if (status.equals("1")) {
                        //  OK IDENTIFICADO
                        idPDV = Util.getInt(request.getResponseXMLvalue("idPdv"));
                        pdvNome = request.getResponseXMLvalue("nome");

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("MAC", new Identificacao(context).identificar() + "\r\n" + pdvNome);
                        editor.putString("idCardapio", String.valueOf(idPDV));
                        // apply() saves asynchronously, unlike the commit() calls in
                        // CarregarTemaXML.
                        editor.apply();

                        return "OK";
                    }

                    //  MANDAR MENSAGEM DE ERRO COM A DESCRIÇÃO DA FALHA RECEBIDA
                    return "[WT5] Dispositivo não autorizado: " + WebTerminal.identificacao + "\n" + request.getResponseXMLvalue("descricaoErro");
                }

                return "[WT2] XML no recebido";
            }

            //  MANDAR MENSAGEM DE ERRO COM A DESCRIÇÃO DA FALHA
            return "[WT4] Retorno Inválido\r\n" + request.getError();

        } catch (Exception e) {
            Log.e(Util.APP, "PDV() ERRO", e);
            return "[WT0] Erro Fatal: " + e.getMessage();
        }
    }

    /**
     * The exit and configuration passwords are checked first, so they work with no server or
     * device id and return "EXIT" or "CONFIG". The table password gives "GETMESA" only after those
     * checks pass. Any other password goes to the server, which on success sets idUsuario and
     * yields "OK".
     */
    public static String Acesso(String senha) {
        if (senha.equals(WebTerminal.senhaSaida))
            return "EXIT";

        if (senha.equals(WebTerminal.senhaConfig))
            return "CONFIG";

        if (WebTerminal.server == null || WebTerminal.server.length() == 0)
            return "[WT1] Aplicativo não configurado\nVerifique o endereço do servidor";
        if (idPDV == null || idPDV <= 0)
            return "[WT5] Dispositivo não autorizado: \nVerifique as configurações ou a licença!";

        if (WebTerminal.senhaMesa != null && senha.equals(WebTerminal.senhaMesa))
            return "GETMESA";


        String URL = "http://" + WebTerminal.server + "/Autenticacao.asmx";
        WebServiceKSoap2 request = new WebServiceKSoap2(URL);

        Dictionary<String, Object> params = new Hashtable<String, Object>();
        params.put("senha", senha);
        Log.i(Util.APP, "Acesso()");
        if (request.Invoque("Autenticar", params)) {
            try {
                String XMLresult = request.getResponseString();
                Log.d(Util.APP, "Acesso() " + XMLresult);
                if (XMLresult != null) {
                    String status = request.getResponseXMLvalue("status");
                    if (status.equals("1")) {
                        idUsuario = Util.getInt(request.getResponseXMLvalue("idUsuario"));

                        return "OK";
                    }

                    return request.getResponseXMLvalue("descricaoErro");
                }
                return "XML no recebido";
            } catch (Exception e) {
                Log.e(Util.APP, "Acesso() ERRO", e);
                return e.getMessage();
            }
        }
        // A failed call returns the web service's error text.
        return request.getError();
    }
}
