/*
 * Shows a step-by-step dialog with Avançar and Voltar buttons for building a PedidoProduto from
 * one product. The constructor wraps the product in a new PedidoProduto. showDialog shows the
 * dialog and then gives it, its view and the order item to a ModificacoesAssistenteAdapter, which
 * fills the RecyclerView. The adapter exists only after showDialog, so setModificacaoConfirm must
 * be called after it.
 */
package br.com.calvovio.pdv7;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import br.com.calvovio.pdv7.data.PedidoProduto;
import br.com.calvovio.pdv7.data.ProdutoModificacaoItem;
import br.com.calvovio.pdv7.data.Produtos;

public class DialogProdutoModificacaoAssistente {

    private ModificacoesAssistenteAdapter rvModificacoesAdapter;
    private final RecyclerView rvModificacoes;
    private final LayoutInflater factory;
    private LinearLayoutManager linearLayoutManager;
    private PedidoProduto pedidoProduto;
    private View dialog;
    private AlertDialog alertDialog;
    private final Context context;

    @SuppressLint("InflateParams")
    public DialogProdutoModificacaoAssistente(Context context, Produtos produto) {
        this.context = context;
        this.factory = LayoutInflater.from(context);

        dialog = this.factory.inflate(R.layout.dialog_modificacoes_avancado, null);

        rvModificacoes = (RecyclerView) dialog.findViewById(R.id.rcv_modificacoes);

        pedidoProduto = new PedidoProduto();
        pedidoProduto.produto = new ProdutoModificacaoItem();
        pedidoProduto.produto.prod = produto;
    }

    public AlertDialog showDialog() {
        // creates the dialog
        alertDialog = new AlertDialog.Builder(dialog.getContext())
                .setView(dialog)
                .setTitle(pedidoProduto.produto.prod.idProduto + ": " + pedidoProduto.produto.prod.produto)
                .setIconAttribute(android.R.attr.dialogIcon)
                .setPositiveButton("Avançar", null)
                .setNegativeButton("Voltar", null)
                .create();
        // Shown before the adapter is created and afterShow is called, because an AlertDialog's
        // buttons exist only after show.
        alertDialog.show();

        rvModificacoesAdapter = new ModificacoesAssistenteAdapter(context, rvModificacoes, pedidoProduto, alertDialog, dialog);
        rvModificacoesAdapter.afterShow(alertDialog);

        linearLayoutManager = new LinearLayoutManager(context);
        // Tells RecyclerView that item changes never resize it, which skips extra layout passes.
        rvModificacoes.setHasFixedSize(true);
        rvModificacoes.setLayoutManager(linearLayoutManager);
        rvModificacoes.setAdapter(rvModificacoesAdapter);

        return alertDialog;
    }

    public void setModificacaoConfirm(DialogProdutoModificacaoAssistenteListener eventListener) {
        // Calling this before showDialog throws NullPointerException, since rvModificacoesAdapter
        // is still null.
        this.rvModificacoesAdapter.confirm = eventListener;
    }

    public interface DialogProdutoModificacaoAssistenteListener {
        void onProdutoModificacaoAssistenteClick(PedidoProduto pedidoProduto);
    }
}
