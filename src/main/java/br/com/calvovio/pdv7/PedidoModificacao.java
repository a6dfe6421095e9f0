/*
 * Adapts one chosen modification of an order line for list display. The constructor copies the
 * product name in the current language, plus the quantity and price from the PedidoProduto, and
 * bindView shows the name with QTD times Valor.
 */
package br.com.calvovio.pdv7;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.calvovio.pdv7.data.PedidoProduto;
import br.com.calvovio.pdv7.data.Produtos;

import lib.IAdapterItem;

public class PedidoModificacao implements IAdapterItem {

	public int idProduto;
	public String Produto;
	public double QTD;
	public double Valor;

	public PedidoModificacao(Context c, PedidoProduto pedidoProduto) {


			Produtos item = Produtos.getByID(c, pedidoProduto.produto.idProduto);

			idProduto = item.idProduto;
			Produto = item.getProduto(c,WebTerminal.idiomaAtual);
			QTD = pedidoProduto.quantidade;
			Valor = pedidoProduto.valor;
		}


	@Override
	public void bindView(Context context, View view, BaseAdapter adaper) {

		TextView produto = (TextView) view.findViewById(R.id.tvPedidoProduto);
		produto.setText(Produto);

		TextView tvPedidoValor = (TextView) view.findViewById(R.id.tvPedidoValor);

		// A price of 0 shows nothing. Otherwise, QTD 2 and Valor 1.5 show R$ 3.00, written with
		// the default locale's decimal separator.
		if(Valor == 0){
			tvPedidoValor.setText("");
		}else {
			tvPedidoValor.setText(String.format("R$ %.2f", QTD * Valor));
		}
	}


	@Override
	public int getID() {
		return idProduto;
	}

	@Override
	public boolean isList() {

			return true;
		}
}
