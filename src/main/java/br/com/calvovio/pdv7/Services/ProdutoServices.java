/*
 * Downloads the product catalogue in pages of limit (300) rows, writes each page to the local
 * database, then resumes LoadServices. LoadAsync resets the paging state in static fields and
 * starts the first request. Then stores a page off the main thread and either asks for the next
 * page or, after a short page, loads images and calls LoadServices.Continue. On a failure Catch
 * only sets LoadServices.LoadStatus, so Continue is not reached.
 */
package br.com.calvovio.pdv7.Services;

import android.content.Context;
import android.os.AsyncTask;

import br.com.calvovio.pdv7.WS2.API;
import br.com.calvovio.pdv7.WS2.Model.Produto;
import br.com.calvovio.pdv7.WS2.Promise;
import br.com.calvovio.pdv7.WS2.PromiseThen;
import br.com.calvovio.pdv7.data.Produtos;

import java.util.Date;

import lib.Util;

public class ProdutoServices extends BaseServices implements PromiseThen<Produto[]> {
    public static String stateLoad;
    /**
     * One Promise serves every page request; Only200ok false lets the server's ErroResult message
     * reach Catch.
     */
    private Promise<Produto[]> finalResult = new Promise<>(this, this, false);
    private static Date dtStart;
    private static int top;
    private static String date;
    private static int limit = 300;

    public static void LoadAsync(Context context) {
        Date dtModificacao = Produtos.ultimaAlteracao(context);
        if (dtModificacao.equals(new Date(0)))
            LoadServices.LoadStatus = "Carregando todos produtos ....";
        else
            LoadServices.LoadStatus = "Carregando produtos a partir de " + Util.GetDateString(dtModificacao, Util.dateformatBR) + ".";
        stateLoad = "";
        top = 0;
        // Sent as whole seconds since the epoch: a change at 1500000000500 ms gives "1500000000",
        // and the epoch default gives "0".
        date = String.valueOf(dtModificacao.getTime() / 1000);
        new ProdutoServices(context).CarregaProdutos();
    }

    public ProdutoServices(Context context) {
        super(context);
    }

    private void CarregaProdutos() {
        try {
            dtStart = new Date();
            stateLoad = "Carregando...";
            // A null API.Service after a failed Configure throws here, and Reject turns it into a
            // Catch call.
            API.Service.Produto(0, date, 0, 0, "all", "all", 1, top, limit).enqueue(finalResult);
        } catch (Exception e) {
            finalResult.Reject(e.getMessage());
        }
    }

    @Override
    public void Then(final Produto[] modelData) {
        try {
            long diff = new Date().getTime() - dtStart.getTime();
            stateLoad = "OK " + (diff / 1000.0) + "ms";
            // Then runs on the main thread, where API posts callbacks, so the database write and
            // the follow-up request move to a background executor.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Produtos.fill(context, modelData);
                    // For 650 products, pages of 300 at top 0 and 300 are followed by 50 at top
                    // 600, which ends the loop; with exactly 600, a third empty page ends it.
                    if (modelData.length == limit) {
                        top += limit;
                        LoadServices.LoadStatus = "Carregando produtos a partir de " + top + "...";
                        CarregaProdutos();
                    } else {
                        Produtos.LoadImages(context);
                        LoadServices.LoadStatus = "Continuando...";
                        LoadServices.Continue(context);
                    }
                }
            });
        } catch (Exception ex) {
            Catch(ex.getMessage());
        }
    }

    @Override
    public void Catch(String message) {
        LoadServices.LoadStatus = "Erro ao carregar produtos: " + message;
    }
}
