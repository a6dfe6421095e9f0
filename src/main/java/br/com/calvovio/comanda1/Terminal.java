/*
 * Terminal-type order screen that pairs a category and product fragment with a PedidoFragment from
 * the same layout. Product choices reach the order fragment through SelectProduto, filtering and
 * refreshing go to the product fragment, and the menu, results and back handling come from
 * Principal.
 */
package br.com.calvovio.comanda1;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;

import br.com.calvovio.pdv7.IPDV7main;
import br.com.calvovio.pdv7.WebDispositivo;
import br.com.calvovio.pdv7.WebTerminal;
import br.com.calvovio.pdv7.data.Produtos;

public class Terminal extends Principal implements IPDV7main {

    PedidoFragment frItens;
    CategoriaProdutosFragment frProdutos;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before each display of the menu, so the reference action follows the current
        // WebTerminal.solicitarRef.
        menu.findItem(R.id.action_referencia).setVisible(WebTerminal.solicitarRef);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Closes and clears the progress dialog that MesaComandaActivity holds statically, if one
        // is set.
        if(MesaComandaActivity.pDialog != null) {
            MesaComandaActivity.pDialog.dismiss();
            MesaComandaActivity.pDialog = null;
        }

        setContentView(R.layout.activity_terminal);
        ActionBar act = getActionBar();
        if (act != null) {
            act.setTitle(WebDispositivo.pdvNome);
            act.setDisplayHomeAsUpEnabled(true);
        }

        // Both fragments are declared in activity_terminal, so they can be found once
        // setContentView returns.
        frProdutos = ((CategoriaProdutosFragment) getFragmentManager().findFragmentById(R.id.frProdutos));
        frItens = ((PedidoFragment) getFragmentManager().findFragmentById(R.id.frItens));

        frProdutos.Refresh();
    }

    @Override
    public void FiltraProdutos(Integer categoria, String nome, boolean lStart) {
        frProdutos.SetFilter(categoria, nome);
    }

    @Override
    public void SelectProduto(Produtos prod, boolean showOBS) {
        frItens.addItem(prod, showOBS);
    }

    @Override
    public void ProdutosRefresh() {
        frProdutos.Refresh();
    }
}
