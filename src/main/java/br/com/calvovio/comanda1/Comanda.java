/*
 * Order screen with three tabs backed by a ViewPager whose pages come from ComandaPagerAdapter.
 * Tabs and pages stay in step: the adapter is the listener of every tab, and each page change
 * selects the matching tab. Fragments call the IPDV7main methods, which pass category filters and
 * refreshes to the adapter's produtos page and chosen products to its pedido page. Menu items are
 * shown or hidden from flags in WebTerminal and WebPedido. On creation it dismisses and clears any
 * progress dialog left open by MesaComandaActivity.
 */
package br.com.calvovio.comanda1;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;

import br.com.calvovio.pdv7.IPDV7main;
import br.com.calvovio.pdv7.WebPedido;
import br.com.calvovio.pdv7.WebTerminal;
import br.com.calvovio.pdv7.data.Produtos;

import lib.Util;

public class Comanda extends Principal implements IPDV7main {

    ComandaPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_referencia).setVisible(WebTerminal.solicitarRef);
        menu.findItem(R.id.action_listaProdutos).setVisible(WebTerminal.mostrarLista);
        // Close is offered when the order has a table (idMesa above 0) or when the terminal flag
        // asks for it.
        menu.findItem(R.id.action_fechar).setVisible(WebPedido.idMesa > 0 || WebTerminal.MostrarFecharConta);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the page-change listener below can use it.
        final ActionBar actionBar;
        // The static dialog is set to null after dismissal, so a later screen does not dismiss it
        // again.
        if (MesaComandaActivity.pDialog != null) {
            MesaComandaActivity.pDialog.dismiss();
            MesaComandaActivity.pDialog = null;
        }
        Log.i(Util.APP, "COMANDA onCreate() init");
        setContentView(R.layout.activity_comanda);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        Log.i(Util.APP, "COMANDA onCreate() ComandaPagerAdapter() init");
        mSectionsPagerAdapter = new ComandaPagerAdapter(getFragmentManager(), mViewPager);

        Log.i(Util.APP, "COMANDA onCreate() mViewPager.setAdapter");
        mViewPager.setAdapter(mSectionsPagerAdapter);

        actionBar = getActionBar();
        Log.i(Util.APP, "COMANDA onCreate() actionBar CONFIG");
        if (actionBar != null) {
            actionBar.setTitle("PEDIDO");
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            actionBar.addTab(actionBar.newTab()
                    .setText(getString(R.string.pedido_section1))
                    .setTabListener(mSectionsPagerAdapter));
            actionBar.addTab(actionBar.newTab()
                    .setText(getString(R.string.pedido_section2))
                    .setTabListener(mSectionsPagerAdapter));
            actionBar.addTab(actionBar.newTab()
                    .setText(getString(R.string.pedido_section3))
                    .setTabListener(mSectionsPagerAdapter));

            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // A swipe selects the matching tab; a tab tap reaches the pager through the adapter set as
        // tab listener.
        mViewPager
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        Log.i(Util.APP, "COMANDA onPageSelected(" + position + ")");
                        actionBar.setSelectedNavigationItem(position);
                    }
                });
    }

    @Override
    public void FiltraProdutos(Integer categoria, String Filtro, boolean lStart) {
        mSectionsPagerAdapter.produtos.setFilter(categoria, Filtro);
        // During the automatic first category pick lStart is true and the pager stays where it is;
        // a user pick moves to index 1, the second page.
        if (!lStart) mViewPager.setCurrentItem(1);
    }

    @Override
    public void SelectProduto(Produtos produto, boolean showOBS) {
        // showOBS is passed on unchanged to the order page.
        mSectionsPagerAdapter.pedido.addItem(produto, showOBS);
    }

    @Override
    public void ProdutosRefresh() {
        mSectionsPagerAdapter.produtos.Refresh();
    }
}
