/*
 * Does the same list display as PedidoModificacao, but is built from a product id and a quantity,
 * and takes its price from the product catalog instead of an order line.
 */
package br.com.calvovio.pdv7;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.calvovio.pdv7.data.Produtos;

import lib.IAdapterItem;

public class PedidoModificacaoAsssitente implements IAdapterItem {

	public int idProduto;
	public String Produto;
	public double Valor;
	public double QTD;

	public PedidoModificacaoAsssitente(Context c, int _idProduto, double _QTD){

		Produtos item = Produtos.getByID(c, _idProduto);

		idProduto = item.idProduto;
		Produto = item.getProduto(c,WebTerminal.idiomaAtual);
		Valor = item.valor;
		QTD = _QTD;
	}

	@Override
	public void bindView(Context context, View view, BaseAdapter adaper) {


		TextView produto = (TextView) view.findViewById(R.id.tvPedidoProduto);
		produto.setText(Produto);

		TextView tvPedidoValor = (TextView) view.findViewById(R.id.tvPedidoValor);

		// A zero catalog price leaves the value blank. Otherwise QTD times Valor is shown with two
		// decimals, so QTD 3 and Valor 2 give R$ 6.00.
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
