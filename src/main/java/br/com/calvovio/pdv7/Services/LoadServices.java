/*
 * Runs the startup data load for the point-of-sale app and publishes its progress through static
 * fields that other code can poll. Start sets the first status and hands off to the category
 * loader. Continue is called later, by ProdutoServices once the last product page is stored. It
 * runs the modification sync, then the print-area sync, then creates the WebTask. LoadStatus holds
 * the current step text, and LoadError collects every non-fatal error message; a thrown exception
 * stops Continue before the WebTask is created.
 */
package br.com.calvovio.pdv7.Services;

import android.content.Context;
import android.util.Log;

import br.com.calvovio.pdv7.WebTask;
import br.com.calvovio.pdv7.WebTerminal;
import br.com.calvovio.pdv7.data.Areas;
import br.com.calvovio.pdv7.data.PainelModificacao;
import br.com.calvovio.pdv7.data.SQLiteData;

import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;

import lib.DataObject;
import lib.Util;
import lib.WebServiceKSoap2;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class LoadServices {
    public static String LoadStatus;
    public static String LoadError = null;

    public static void Start(Context context) {
        LoadStatus = "Preparando...";
        CategoriaServices.LoadAsync(context);
        // Cleared so a task from an earlier load is not seen while this one runs; Continue sets it
        // again only when both syncs return without throwing.
        task = null;
    }

    public static void Continue(Context context) {
        try {
            syncModificacao(context);
            syncAreas(context);
            task = new WebTask(context);
            LoadStatus = "OK";
        } catch (Exception e) {
            // Exceptions from either sync land here, so LoadStatus keeps the text of the step that
            // failed and task stays null.
            addErro(e.getMessage());
            Log.e(Util.APP, "load() ERRO", e);
        }
        Log.i(Util.APP, "load() END RUN");
    }

    public static WebTask task = null;

    private static void addErro(String erro) {
        // Joins messages with newlines: null then "A" gives "A", and a later "B" gives "A\nB";
        // neither Start nor Continue clears it, so messages from earlier loads stay.
        if (LoadError == null) LoadError = erro;
        else LoadError += "\n" + erro;
    }

    //region SYNC MODIFICACOES
    private static void syncModificacao(Context context) throws Exception {
        LoadStatus = "Analisando Modifi\u00e7\u00f5es...";
        // A result equal to new Date(0) is treated as having no local modifications, so the whole
        // set is requested.
        Date dtModificacao = PainelModificacao.ultimaAlteracao(context);
        if (dtModificacao.equals(new Date(0)))
            LoadStatus = "Sincronizando todas Modificações...";
        else
            LoadStatus = "Sincronizando a partir de " + Util.GetDateString(dtModificacao, Util.dateformatBR);

        String URL = "http://" + WebTerminal.server + "/produto.asmx";
        WebServiceKSoap2 ksoap = new WebServiceKSoap2(URL);

        // At most two passes. With a stored date, any painelModificacao in the reply empties both
        // local tables and sets the date to the epoch, so the second pass requests everything and,
        // with the epoch date, always takes the fill-and-break branch. Starting from the epoch,
        // the first pass fills and ends.
        do {
            Dictionary<String, Object> params;
            params = new Hashtable<>();
            params.put("dtUltimaVerificacao", Util.GetDateString(dtModificacao, Util.dateformatSOAP));
            if (ksoap.Invoque("ListarPaineisModificacoes", params)) {
                LoadStatus = "Decodificando XML de Modificações";
                Document xml = ksoap.getResponseXML();
                NodeList item = xml.getElementsByTagName("status");
                // Only a single status element whose text is "0" counts as failure; a reply with
                // no status or several status elements goes on to parsing.
                if ((item.getLength() == 1) && (item.item(0).getTextContent().equals("0")))
                    throw new Exception("Erro ao carregar modificações");

                NodeList paineis = xml.getElementsByTagName("painelModificacao");
                if ((paineis.getLength() > 0) && !dtModificacao.equals(new Date(0))) {
                    // banco local é apagado e sincronizado novamente desde o início.
                    dtModificacao = new Date(0);
                    SQLiteData dbconn = SQLiteData.getInstance(context);
                    String sql = "DELETE FROM PainelModificacao";
                    DataObject.execute(dbconn, sql, null);
                    sql = "DELETE FROM ProdutoModificacao";
                    DataObject.execute(dbconn, sql, null);
                } else {
                    if (!PainelModificacao.fill(context, paineis))
                        addErro("Não foi possivel sincronizar as modificações");
                    break;
                }
            } else {
                // A failed call is recorded, not thrown, so Continue still goes on to the area
                // sync.
                addErro("syncModificacao: " + ksoap.getError());
                break;
            }
        } while (true);
    }
    //endregion

    //region SYNC AREAS
    private static void syncAreas(Context context) throws Exception {
        LoadStatus = "Lendo Areas de Impressão";
        SQLiteData dbconn = SQLiteData.getInstance(context);
        String sql = "DELETE FROM Areas";

        String URL = "http://" + WebTerminal.server + "/AreaImpressao.asmx";
        WebServiceKSoap2 ksoap = new WebServiceKSoap2(URL);
        // If this call fails the DELETE never runs, so the areas stored before stay in place and
        // only the error is recorded.
        if (ksoap.Invoque("ListarAreaImpressao", null)) {
            LoadStatus = "Decodificando XML de Areas de Impressão";
            Document xml = ksoap.getResponseXML();
            NodeList item = xml.getElementsByTagName("status");
            if ((item.getLength() == 1) && (item.item(0).getTextContent().equals("0")))
                throw new Exception("Erro ao carregar reas");
            else {
                NodeList areas = xml.getElementsByTagName("areaImpressao");
                LoadStatus = "Memorizando Areas de Impresso";
                // The old areas are replaced only once the new ones have arrived.
                DataObject.execute(dbconn, sql, null);
                if (!Areas.Fill(context, areas))
                    addErro("no foi possivel sincronizar as reas de impresso");
            }
        } else
            addErro("syncAreas: " + ksoap.getError());
    }
    //endregion
}
