/*
 * Shows a category grid above a product grid. Tapping a category highlights its label and filters
 * the product adapter by that category's id. The chosen position is kept in a static field, so a
 * recreated fragment picks the same category again. To do that, its scroll listener waits until
 * the grid has child views and then calls onItemClick itself. SetFilter hides the category grid
 * and filters the products by text, and Refresh shows the grid again and restores the filter for
 * the remembered category. nCategoria holds the current category id for all of these paths.
 */
package br.com.calvovio.comanda1;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import br.com.calvovio.pdv7.IPDV7main;
import br.com.calvovio.pdv7.data.Categorias;
import br.com.calvovio.pdv7.data.Produtos;

import lib.AdapterData;

public class CategoriaProdutosFragment extends Fragment implements AdapterView.OnItemClickListener {

    private GridView gvCategoria;
    private GridView gvProdutos;
    private TextView tvCategoria;
    private AdapterData<Categorias> catAdpt;
    private AdapterData<Produtos> prodAdpt;
    /**
     * Static, so the chosen position outlives the fragment and is shared by every instance; it
     * holds a grid position, not a category id.
     */
    private static int lastCategoria;
    /**
     * Category id that Refresh restores after a text search; set by a click, by SetFilter with a
     * positive id, or from lastCategoria at creation.
     */
    private Integer nCategoria;
    private boolean lStart;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categoriaprodutos, container, false);
        gvCategoria = (GridView) rootView.findViewById(R.id.gvCategorias);
        gvCategoria.setOnItemClickListener(this);
        catAdpt = Categorias.getAdapter(gvCategoria, R.layout.item_categoria);
        // Filled from the remembered position before any click, so Refresh has a category id even
        // if the automatic pick has not run yet.
        nCategoria = catAdpt.getFieldID(lastCategoria);
        // Arms the one-time automatic pick done in onScroll.
        lStart = true;
        gvCategoria.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Runs once, after the grid has child views, because onItemClick reads the label
                // from the view it is given. The children start at firstVisibleItem; a position
                // below them is scrolled to once this layout ends, and a later call picks it.
                if (lStart && visibleItemCount > 0) {
                    if (lastCategoria >= firstVisibleItem + visibleItemCount) {
                        gvCategoria.post(new Runnable() {
                            @Override
                            public void run() {
                                gvCategoria.setSelection(lastCategoria);
                            }
                        });
                        return;
                    }
                    lStart = false;
                    // Turns the adapter position into a child index: with lastCategoria 7 and
                    // firstVisibleItem 4, child 3 is passed.
                    onItemClick(null, gvCategoria.getChildAt(lastCategoria - firstVisibleItem), lastCategoria, 0L);
                }
            }
        });

        gvProdutos = (GridView) rootView.findViewById(R.id.gvProdutos);
        prodAdpt = Produtos.getAdapter(gvProdutos, R.layout.item_produto, (IPDV7main) getActivity());

        return rootView;
    }

    public void Refresh() {
        // The category filter is restored only when SetFilter has hidden the grid; otherwise only
        // the product views are redrawn, so changed item data shows without refiltering.
        if (gvCategoria.getVisibility() == View.GONE) {
            gvCategoria.setVisibility(View.VISIBLE);
            prodAdpt.Filter(nCategoria, "");
        }
        gvProdutos.invalidateViews();
    }

    public void SetFilter(Integer idCategoria, String Filter) {
        // A zero or negative id leaves nCategoria as it was, so after SetFilter(-1, "abc") a
        // Refresh goes back to the previous category.
        if (idCategoria > 0) {
            nCategoria = idCategoria;
        }
        gvCategoria.setVisibility(View.GONE);
        // The text filter is applied with category 0, not with nCategoria.
        prodAdpt.Filter(0, Filter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        nCategoria = catAdpt.getFieldID(position);
        lastCategoria = position;
        // tvCategoria is null before the first pick, so there is no earlier label to reset.
        if (tvCategoria != null) {
            tvCategoria.setBackgroundColor(getResources().getColor(R.color.background_categoria));
        }
        tvCategoria = (TextView) view.findViewById(R.id.tvCategoria);
        tvCategoria.setBackgroundColor(getResources().getColor(R.color.background_categoriaselect));
        // Redraws the tapped cell so the new background shows at once.
        view.invalidate();
        prodAdpt.Filter(nCategoria, "");
    }
}
