/*
 * Expandable-list adapter whose groups are modifier panels and whose children are the options
 * inside each panel; each option's selection lives in its SelecionadoItem flag. It is built either
 * from a ready panel list or by loading the product's panels from SQLite. The query methods read
 * those flags to return the chosen product ids, their total price, per-group counts and the panels
 * below their minimum. Child rows show each option's product name and price, looked up once per
 * product id and cached.
 */
package br.com.calvovio.pdv7;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import br.com.calvovio.pdv7.data.PainelModificacao;
import br.com.calvovio.pdv7.data.ProdutoModificacao;
import br.com.calvovio.pdv7.data.Produtos;
import br.com.calvovio.pdv7.data.SQLiteData;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ModificacoesAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<PainelModificacao> _listDataHeader;
    private Produtos _prod;

    /**
     * Name and price per product id, filled lazily by getChildView and never cleared, so rows keep
     * the first values looked up for the adapter's lifetime.
     */
    private final SparseArray<ProdutoHolder> _produtos;
    private final LayoutInflater _layoutInflater;

    /**
     * Uses the given panels as they are, without touching their selection flags.
     */
    public ModificacoesAdapter(Context context, Produtos prod, List<PainelModificacao> painelList){
        this._context = context;
        this._prod = prod;
        this._listDataHeader = painelList;
        this._layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _produtos = new SparseArray<>();
    }

    public ModificacoesAdapter(Context context, Produtos prod) {
        this._context = context;
        this._prod = prod;
        this._layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        _listDataHeader = new ArrayList<>();
        SQLiteData sqLiteData = SQLiteData.getInstance(context);

        // Panels whose load fails are skipped, so group positions need not match the product's
        // panel list.
        for (Integer pm: prod.getPaineisModificacoes()) {
            PainelModificacao painel = new PainelModificacao();
            painel.connect(sqLiteData);

            if (painel.load(pm)) {
                painel.fillProdutoModificacao(this._context);
                for (ProdutoModificacao produto : painel.produtoModificacaoList) {
                    // Each option starts selected when its default value is positive, overwriting
                    // whatever flag it had.
                    produto.SelecionadoItem = produto.SelecionadoPadrao > 0;
                }
                _listDataHeader.add(painel);
            }
        }
        _produtos = new SparseArray<>();
    }

    public Produtos getProduto() {
        return _prod;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataHeader.get(groupPosition).produtoModificacaoList.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions and are unique only within a group, which is why hasStableIds returns
        // false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        if (convertView == null) {
            convertView = _layoutInflater.inflate(R.layout.item_modificacao_item, null);
            viewHolder = new ViewHolder();
            viewHolder.txtListChild = (TextView) convertView.findViewById(R.id.tvModificacao);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ProdutoModificacao produto = (ProdutoModificacao) getChild(groupPosition, childPosition);
        // A gray background marks a selected option; it is set on every bind because rows are
        // recycled.
        viewHolder.txtListChild.setBackgroundColor(produto.SelecionadoItem ? 0xffaaaaaa : 0x00000000);

        ProdutoHolder ph;
        // Only the first product id of an option is used, here and in every selection query.
        int idProduto = produto.getProdutos().get(0);

        if (_produtos.indexOfKey(idProduto) < 0) {
            Object[] vlr = Produtos.getProdutoValor(_context, idProduto);
            String prod = String.valueOf(vlr[0]);
            double valor = (Double) vlr[1];

            ph = new ProdutoHolder();
            ph.produto = prod;
            ph.valor = valor;
            _produtos.append(idProduto, ph);

        } else {
            ph = _produtos.get(idProduto);
        }

        viewHolder.txtListChild.setText(ph.produto);

        // A positive price is formatted with the default locale, so 2.5 shows as " +R$ 2.50", or
        // as " +R$ 2,50" under a comma-decimal locale.
        if (ph.valor > 0)
            viewHolder.txtListChild.setText(viewHolder.txtListChild.getText().toString() + String.format(" +R$ %.2f", ph.valor));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataHeader.get(groupPosition).produtoModificacaoList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_modificacao_group, null);
        }

        PainelModificacao pm = (PainelModificacao) getGroup(groupPosition);

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblModificacaoGroup);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(pm.Titulo);
        // With Minimo 1 and Maximo 3 the header reads "Title (Min: 1/Max 3)"; a panel with no
        // minimum shows only its title.
        if (pm.Minimo > 0)
            lblListHeader.setText(lblListHeader.getText().toString() + MessageFormat.format(" (Min: {0}/Max {1})", pm.Minimo, pm.Maximo));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Returns one id per selected option, in panel order and then option order.
     */
    public java.util.List<Integer> getSelecionados() {
        java.util.List<Integer> selecionados = new java.util.ArrayList<>();

        for (PainelModificacao painel: this._listDataHeader) {
            for (ProdutoModificacao produto: painel.produtoModificacaoList) {
                if (produto.SelecionadoItem) {
                    int idProduto = produto.getProdutos().get(0);
                    selecionados.add(idProduto);
                }
            }
        }

        return selecionados;
    }

    public double getValorSelecionados() {
        double valor = 0;

        for (PainelModificacao painel: this._listDataHeader) {
            for (ProdutoModificacao produto: painel.produtoModificacaoList) {
                if (produto.SelecionadoItem) {
                    int idProduto = produto.getProdutos().get(0);
                    // Prices come from a fresh Produtos.getByID lookup for each option, not from
                    // the row cache.
                    valor += Produtos.getByID(_context, idProduto).valor;
                }
            }
        }

        return valor;
    }

    /**
     * Counts the selected options in a single group.
     */
    public int getSelecionados(int groupPosition) {
        int count = 0;
        for (ProdutoModificacao produto: this._listDataHeader.get(groupPosition).produtoModificacaoList) {
            if (produto.SelecionadoItem) {
                count++;
            }
        }
        return count;
    }

    /**
     * A panel is invalid when fewer options are selected than its Minimo, for example Minimo 2
     * with one option selected. Maximo is not checked here.
     */
    public List<PainelModificacao> getPaineisInvalidos() {
        List<PainelModificacao> invalidos = new ArrayList<>();

        for (PainelModificacao pm: _listDataHeader) {
            int selecionados = 0;

            for (ProdutoModificacao cm: pm.produtoModificacaoList) {
                if (cm.SelecionadoItem) {
                    selecionados++;
                }
            }

            if (selecionados < pm.Minimo) {
                invalidos.add(pm);
            }
        }

        return invalidos;
    }

    static class ProdutoHolder {
        String produto;
        double valor;
    }

    static class ViewHolder {
        TextView txtListChild;
    }
}
