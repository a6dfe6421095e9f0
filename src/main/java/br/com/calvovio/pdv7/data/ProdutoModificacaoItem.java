/*
 * Holds one row of a modification list for an adapter: a product's id, name and extra price, plus
 * a selection flag that picks the row's background colour.
 */
package br.com.calvovio.pdv7.data;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.calvovio.pdv7.R;

import java.util.ArrayList;
import java.util.List;

import lib.IAdapterItem;

public class ProdutoModificacaoItem implements IAdapterItem {

    /**
     * These colours are static, so changing NormalColor or SelectColor affects every item.
     */
    public static int NormalColor = 0;
    public static int SelectColor = 0x88000088;

    public int idProduto;
    public int idPainelModificacao;
    public List<Integer> listaIdPainelModificacao = new ArrayList<Integer>();
    public String Produto;
    public double Valor;
    public boolean Nota;
    public boolean SelecionadoItem = false;
    public Produtos prod;

    @Override
    public void bindView(Context context, View view, BaseAdapter adapter) {
        view.setBackgroundColor(this.SelecionadoItem ? SelectColor : NormalColor);

        final TextView tvProduto = (TextView)view.findViewById(R.id.tvProduto);
        tvProduto.setText(this.Produto);

        final TextView tvValor = (TextView)view.findViewById(R.id.tvValor);
        // Only positive prices are shown, formatted with the default locale: Valor 2.5 gives "+R$
        // 2.50", or a comma decimal in locales that use one. Zero or a negative price leaves the
        // text empty.
        if (this.Valor > 0)
            tvValor.setText(String.format("+R$ %.2f", this.Valor));
        else
            tvValor.setText("");
    }

    /**
     * The adapter identifies this item by its product id.
     */
    @Override
    public int getID() {
        return this.idProduto;
    }

    @Override
    public boolean isList() { return true; }
}
