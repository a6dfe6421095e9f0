/*
 * Syncs categories step by step: it reads the last change date kept locally, asks the API only for
 * changes since then, stores the reply on a background thread and then starts the product load.
 * Progress and errors are reported only through LoadServices.LoadStatus and never in a dialog,
 * because Catch is overridden.
 */
package br.com.calvovio.pdv7.Services;

import android.content.Context;
import android.os.AsyncTask;

import br.com.calvovio.pdv7.WS2.API;
import br.com.calvovio.pdv7.WS2.Model.Categoria;
import br.com.calvovio.pdv7.WS2.Promise;
import br.com.calvovio.pdv7.WS2.PromiseThen;
import br.com.calvovio.pdv7.data.Categorias;

import java.util.Date;

import lib.Util;

public class CategoriaServices extends BaseServices implements PromiseThen<Categoria[]> {

    /**
     * This object is both the success and the catch handler of this promise.
     */
    private Promise<Categoria[]> finalResult;

    public static void LoadAsync(Context context){
        LoadServices.LoadStatus = "Carregando categorias....";
        new CategoriaServices(context).CarregaCategorias();
    }

    public CategoriaServices(Context context){
        super(context);

        this.finalResult = new Promise<>(this, this, false);
    }

    public void CarregaCategorias () {
        try {
            Date ultimaAlteracao = Categorias.UltimaAlteracao(this.context);
            final Date zeroDate = new Date(0);

            // A date at epoch zero is treated as the first load, so the full set is prepared
            // before the request.
            if (ultimaAlteracao.equals(zeroDate)) {
                Categorias.AdicionarTodas(this.context);
                LoadServices.LoadStatus = "Carregando todos categorias ....";
            } else {
                LoadServices.LoadStatus = "Carregando categorias a partir de " +
                        Util.GetDateString(ultimaAlteracao, Util.dateformatBR) + ".";
            }

            // Milliseconds become whole seconds for the API, e.g. 5000 ms gives "5", and a first
            // load sends "0".
            String UC = String.valueOf(ultimaAlteracao.getTime() / 1000);
            API.Service.Categorias(UC).enqueue(this.finalResult);
        } catch (Exception ex) {
            // Errors raised before the request go through the same catch path as failures of the
            // request.
            this.finalResult.Reject(ex.getMessage());
        }
    }

    @Override
    public void Then(final Categoria[] categorias){
        try {
            // Storing runs off the calling thread, and the product load starts only after the
            // categories are filled, which keeps the two loads in order.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Categorias.fill(CategoriaServices.this.context, categorias);

                    ProdutoServices.LoadAsync(CategoriaServices.this.context);
                }
            });
        }
        catch (Exception ex){
            // This catches only a failure to schedule the task; errors inside run are not routed
            // here.
            this.Catch(ex.getMessage());
        }
    }

    @Override
    public void Catch(String message) {
        // Replaces the base handler: no dialog opens, and the message only becomes the load
        // status.
        LoadServices.LoadStatus = message;
    }
}
