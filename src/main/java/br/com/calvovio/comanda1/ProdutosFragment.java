/*
 * Shows the product grid and narrows it by category or name when the host activity asks. setFilter
 * chooses the category to apply and remembers a positive one, and Refresh redraws the grid. While
 * the fragment is attached, an EventBus subscription reapplies the remembered category on each
 * DisponibilidadeEvent.
 */
package br.com.calvovio.comanda1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import br.com.calvovio.pdv7.DisponibilidadeEvent;
import br.com.calvovio.pdv7.IPDV7main;
import br.com.calvovio.pdv7.data.Produtos;

import lib.AdapterData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProdutosFragment extends Fragment {

    private GridView gvProdutos;
    private AdapterData<Produtos> prodAdpt;
    private View vEndEfect;
    private Integer nCategoria = 0;
    private boolean listening = false;

    @SuppressLint("DefaultLocale")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_produtos, container, false);

        gvProdutos = (GridView) v.findViewById(R.id.gvProdutos);

        // The host activity must implement IPDV7main, or this cast throws.
        prodAdpt = Produtos.getAdapter(gvProdutos, R.layout.item_produto, (IPDV7main) getActivity());

        vEndEfect = v.findViewById(R.id.vEndEfect);
        gvProdutos.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Hides the end marker once the last item is on screen. First 10 plus 6 visible
                // equals 16 total, so it is hidden; with 20 total it is shown.
                if (firstVisibleItem + visibleItemCount == totalItemCount)
                    vEndEfect.setVisibility(View.GONE);
                else
                    vEndEfect.setVisibility(View.VISIBLE);
            }
        });

        return v;
    }

    public void setFilter(Integer nCategoria, String sNome) {
        // Only a positive category is remembered. (5, "") filters category 5, (0, "pizza")
        // searches by name in every category, (-1, "") shows all, and (0, "") reuses the
        // remembered category.
        if (nCategoria > 0)
            this.nCategoria = nCategoria;
        else if (sNome.length() > 0) {
            nCategoria = 0;
        } else if (nCategoria < 0)
            nCategoria = 0;
        else
            nCategoria = this.nCategoria;

        prodAdpt.Filter(nCategoria, sNome);
        Refresh();
    }

    public void Refresh() {
        prodAdpt.notifyDataSetInvalidated();
        gvProdutos.invalidateViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The flag keeps registration to one when both onAttach overloads run for the same attach.
        if (!listening) {
            EventBus.getDefault().register(this);
            listening = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!listening) {
            EventBus.getDefault().register(this);
            listening = true;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
        listening = false;
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DisponibilidadeEvent event) {
        // Events that arrive before onCreateView are ignored. A search name is dropped, so only
        // the remembered category is reapplied.
        if (prodAdpt != null)
            prodAdpt.Filter(nCategoria, "");
    }
}
