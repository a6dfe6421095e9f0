/*
 * Shows the category grid of the order screen and passes each chosen category to the Comanda
 * activity, which filters the products. When the grid first has at least two child views, the
 * scroll listener picks position 1 by itself. It passes lStart as true, so Comanda filters without
 * changing the page. A fade view, vEndEfect, is shown while the last category is not fully in
 * view. The fragment is registered with EventBus from attach to detach, and each
 * DisponibilidadeEvent refilters the category adapter on the main thread.
 */
package br.com.calvovio.comanda1;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import br.com.calvovio.pdv7.DisponibilidadeEvent;
import br.com.calvovio.pdv7.data.Categorias;

import lib.AdapterData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategoriasFragment extends Fragment implements AdapterView.OnItemClickListener {

    private GridView gvCategoria;
    private View vEndEfect;
    private TextView tvCategoria;
    private AdapterData<Categorias> catAdpt;
    private boolean lStart;
    /**
     * Guards against a second register: on newer platforms onAttach(Context) calls
     * onAttach(Activity) through super, so both overrides run, and EventBus throws when an object
     * registers twice.
     */
    private boolean listening = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categorias, container, false);

        gvCategoria = (GridView) rootView.findViewById(R.id.gvCategorias);
        gvCategoria.setOnItemClickListener(this);
        catAdpt = Categorias.getAdapter(gvCategoria, R.layout.item_categoria);
        vEndEfect = rootView.findViewById(R.id.vEndEfect);
        lStart = true;
        gvCategoria.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Example: 12 categories, first visible 8 and 4 visible add up to 12, so the last
                // one is on screen and the fade view is hidden.
                if (firstVisibleItem + visibleItemCount == totalItemCount)
                    vEndEfect.setVisibility(View.GONE);
                else
                    vEndEfect.setVisibility(View.VISIBLE);

                // Needs more than one child because child 1 is read; this runs once per created
                // view.
                if (lStart && visibleItemCount > 1) {
                    // lStart is still true during this call, so Comanda does not switch pages for
                    // the automatic pick; it is cleared only afterwards.
                    onItemClick(null, gvCategoria.getChildAt(1), 1, 0L);
                    lStart = false;
                }
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
        // Unregisters on every detach, so a later attach registers again.
        EventBus.getDefault().unregister(this);
        listening = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Assumes the host activity is a Comanda; another host would fail this cast.
        Comanda comanda = (Comanda) getActivity();
        Integer nCategoria = catAdpt.getFieldID(position);
        if (tvCategoria != null) {
            tvCategoria.setBackgroundColor(getResources().getColor(R.color.background_categoria));
        }
        tvCategoria = (TextView) view.findViewById(R.id.tvCategoria);
        tvCategoria.setBackgroundColor(getResources().getColor(R.color.background_categoriaselect));
        // A category id of 0 is sent as -1; any other id is passed through unchanged.
        Integer idCategoria = nCategoria == 0 ? -1 : nCategoria;
        comanda.FiltraProdutos(idCategoria, "", lStart);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DisponibilidadeEvent event) {
        // Registration happens at attach, before onCreateView creates the adapter, so an event
        // that arrives earlier is skipped.
        if (catAdpt != null) {
            catAdpt.Filter(0, "");
        }
    }

}
