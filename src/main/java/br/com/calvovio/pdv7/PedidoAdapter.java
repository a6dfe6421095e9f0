/*
 * Keeps the current order as a static list of Pedido lines, shared by every PedidoAdapter and
 * shown in a ListView through lib.AdapterList. PedidoStart must run first: it creates the list,
 * resets the flags and registers the per-product quantity counter. The static add methods append
 * lines or raise quantities. When a product needs it they open a modification dialog, the wizard
 * or a price prompt, and they call the ParentRefresh afterwards. Tapping a row lowers its
 * quantity. Several methods replace itens with a new list, so Refresh must be called to point the
 * adapter at the current one.
 */
package br.com.calvovio.pdv7;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calvovio.pdv7.data.Areas;
import br.com.calvovio.pdv7.data.Pedido;
import br.com.calvovio.pdv7.data.PedidoProduto;
import br.com.calvovio.pdv7.data.Produtos;

import java.util.ArrayList;
import java.util.List;

import lib.AdapterList;
import lib.ParentRefresh;
import lib.Util;

public class PedidoAdapter extends lib.AdapterList<Pedido> implements AdapterList.AdapterListenerClick  {

	private ParentRefresh pr;
	public static boolean MainMenos = false;
	public static boolean Viagem;
	/**
	 * Running id for new Pedido lines. PedidoStart does not reset it, so ids keep increasing
	 * across orders.
	 */
	private static int ids;
	private static List<Pedido> itens;
	/**
	 * Once this is true, desagruparQuantidades splits added lines into single units; only
	 * PedidoStart clears it.
	 */
	private static boolean Desagrupar;

	public PedidoAdapter(ListView list, int rowList, ParentRefresh _pr) {
		// itens is passed as it stands, so PedidoStart must have run before any adapter is built.
		super(list, rowList, itens);

		// Alpha 255 combined with RGB EBEFF0 gives the opaque color 0xFFEBEFF0.
		alterColor = (255 << 24) ^ 0xEBEFF0;
		pr = _pr;
		// In ungrouped mode, building a new adapter resets every line to not viagem.
		if (Desagrupar) {
			for (int i = 0; i < itens.size(); i++)
				itens.get(i).viagem = false;
		}
		setAdapterListenerClick(this);
	}

	public static int PedidoCount() {

		if(itens == null) return 0;

		return itens.size();
	}

	public static int PedidoCountTotal() {

		if(itens == null) return 0;

		double count = 0;
		for (Pedido pedido : itens) {
			// Summed as double and truncated once: 1 + 0.5 + 0.5 gives 2.
			count += pedido.qtd;
		}
		return (int) count;
	}

	public static double PedidoValorTotal() {

		return Pedido.ValorTotal(itens);

	}

	public static void PedidoStart() {
		Viagem = false;
		Desagrupar = false;
		itens = new ArrayList<Pedido>();

		ProdutoCountStart();
	}

	private static void ProdutoCountStart() {

		// The count reads itens at call time, so it follows the list after it is replaced. The +=
		// into an int truncates at each step: two lines of qtd 0.5 give (int)0.5 = 0 twice, so the
		// result is 0 rather than 1.
		Produtos.setItemCountProdListiner(new Produtos.ProdutoQTDListener() {
			@Override
			public int getProdutoQTD(int idProduto) {

				if(itens == null) return 0;

				int ProdutoCountNow = 0;

				for (Pedido item : itens) {
					if (item.idProduto == idProduto)
						ProdutoCountNow += item.qtd;
				}

				return ProdutoCountNow;
			}
		});
	}

	public static void add(Context c, Produtos Produto,
			List<Integer> listModificacoes, int qtd, String obs) {

		Pedido pedido = new Pedido(c, ++ids, Produto, listModificacoes, qtd,	obs);
		itens.add(pedido);

		if (Desagrupar)
			desagruparQuantidades();
	}

	/**
	 * Unavailable products are refused with a toast. Products with modification panels, or any
	 * product when showOBS is set, go to a dialog whose callback adds the line later. Other
	 * products are merged or added at once, unless their price is 0 and the terminal asks for
	 * prices.
	 */
	public static void add(final Context c, final Produtos Produto, boolean showOBS, String OBS, final ParentRefresh pr) {

		if (!Produto.disponivel) {

			Toast.makeText(c, "produto indisponível", Toast.LENGTH_LONG).show();
			return;
		}

		Log.i(Util.APP, "PedidoAdapter.add() "+Produto.idProduto + " :" + Produto.getProduto(c,WebTerminal.idiomaAtual));

		if(Produto.getPaineisModificacoes().size() > 0 || showOBS){

			if(Produto.AssistenteModificacoes){

				DialogProdutoModificacaoAssistente dialogProdutoModificacao = new DialogProdutoModificacaoAssistente(c, Produto);
				dialogProdutoModificacao.showDialog();

				dialogProdutoModificacao.setModificacaoConfirm(new DialogProdutoModificacaoAssistente.DialogProdutoModificacaoAssistenteListener() {
					@Override
					public void onProdutoModificacaoAssistenteClick(PedidoProduto pedidoProduto) {

						// The line takes its product's catalog price before PrecoAssistente
						// finishes the price.
						pedidoProduto.valor = pedidoProduto.produto.prod.valor;

						// finaliza o preco
						PrecoAssistente.Finaliza(c, pedidoProduto);

						// This path adds the line exactly as the wizard built it and does not
						// split it, even in ungrouped mode.
						itens.add(new Pedido(++ids, pedidoProduto, OBS));

						Log.i(Util.APP, "PedidoAdapterAssistente.onParentRefresh() 1");
						pr.onParentRefresh();
					}
				});

			}else {

				DialogProdutoModificacao dialogProdutoModificacao = new DialogProdutoModificacao(c, Produto, OBS);
				dialogProdutoModificacao.showDialog();

				dialogProdutoModificacao.setModificacaoConfirm(new DialogProdutoModificacao.DialogProdutoModificacaoListener() {
					@Override
					public void onProdutoModificacaoClick(List<Integer> idModificacaoList, double qtd, String comentario) {

						itens.add(new Pedido(c, ++ids, Produto, idModificacaoList, qtd, comentario));
						// The item exists only now, so it is split here in ungrouped mode.
						if (Desagrupar)
							desagruparQuantidades();

						Log.i(Util.APP, "PedidoAdapter.onParentRefresh() 1");
						pr.onParentRefresh();
					}
				});
			}

		}
		else {

			if (Produto.valor != 0 || !WebTerminal.askprice) {

				Boolean itemAdded = false;

				// A plain add joins the first line with the same product, the same price, no
				// observations and not viagem, so adding a product twice gives one line of qtd 2.
				for (int i = 0; i < itens.size(); i++) {

					Pedido pedido = itens.get(i);

					if (	pedido.idProduto == Produto.idProduto  &&
							pedido.observacoes.length() == 0 &&
							pedido.valor == Produto.valor &&
							pedido.viagem == false) {

						itemAdded = true;
						pedido.qtd++;
						break;
					}
				}

				if (!itemAdded) {

					Pedido pedido = new Pedido(c, ++ids, Produto, null, 1, OBS);
					itens.add(pedido);

				}

			} else {
				LayoutInflater layoutInflaterAndroid = LayoutInflater.from(c);
				View mView = layoutInflaterAndroid.inflate(R.layout.dialog_preco, null);

				mPreco = (EditText) mView.findViewById(R.id.preco_preco);
				mDescricao = (EditText) mView.findViewById(R.id.preco_descricao);

				mDescricao.setText(OBS);

				final AlertDialog preco = new AlertDialog.Builder(c)
						.setTitle("Definir Preço")
						.setView(mView)
						.setIconAttribute(android.R.attr.dialogIcon)
						.setPositiveButton("OK", null)
						.setNegativeButton("Cancelar", null)
						.create();
				preco.show();

				// The OK handler is set on the button after show() rather than through the
				// builder. That way an invalid entry keeps the dialog open instead of closing it.
				Button ok = preco.getButton(AlertDialog.BUTTON_POSITIVE);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Double precoX = 0.0;
						try {
							precoX = Double.valueOf(mPreco.getText().toString());
						} catch (Exception e) {
							(new AlertDialog.Builder(
									new ContextThemeWrapper(c,
											android.R.style.Theme_Holo_Light_Dialog)))
									.setTitle("Preço inválido")
									.setMessage("Por favor insira um preço válido")
									.setPositiveButton("OK", null).show();
							return;
						}
						// The entered price is written into the shared Produtos object, and add is
						// called again. An entry of 0 leaves valor at 0, so the prompt opens
						// again; any other number adds the line with the description as its
						// observation.
						Produto.valor = precoX;
						String descricao = mDescricao.getText().toString();
						preco.dismiss();

						add(c, Produto, false, descricao, pr);

					}
				});

				Button cancelar = preco.getButton(AlertDialog.BUTTON_NEGATIVE);
				cancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Util.HideKeyboard(preco.getCurrentFocus());

						preco.dismiss();
					}
				});
			}

			Log.i(Util.APP, "PedidoAdapter.onParentRefresh() 2");
			// Runs at once, even while the price prompt is still open; the repeated add refreshes
			// again after OK.
			pr.onParentRefresh();
		}

		// Only lines already in itens are split here. Lines from the dialogs are added later, in
		// their callbacks.
		if (Desagrupar)
			desagruparQuantidades();
	}

	/**
	 * Whole quantities above 1 become that many list entries with qtd 1, each its own Pedido (the
	 * others are copies), so one line can be removed or marked viagem alone. For example, qtd 3
	 * gives three lines. Fractional quantities are kept as they are, and qtd 0 drops the item.
	 */
	public static void desagruparQuantidades() {
		// Setting the flag here keeps later adds split as well.
		Desagrupar = true;
		List<Pedido> itens2 = new ArrayList<Pedido>();
		for (int i = 0; i < itens.size(); i++) {
			Pedido Pedido = itens.get(i);
			if (Pedido.qtd == 1 || Pedido.qtd != (int) Pedido.qtd)
				itens2.add(Pedido);
			else {
				int num = (int) Pedido.qtd;
				Pedido.qtd = 1;
				for (int j = 0; j < num; j++) {
					itens2.add(j == 0 ? Pedido : new Pedido(++ids, Pedido));
				}
			}
		}
		// itens now refers to a new list, so an adapter still showing the old one needs Refresh.
		itens = itens2;
	}

	/**
	 * ID is a row position. It is used both to read the line through getObjectByPosition and as
	 * the line's index in itens, so the adapter's data must match itens. A line is removed when
	 * its qtd falls to 0 or below: qtd 2 becomes 1 and stays, while qtd 1 or 0.5 is removed. A
	 * negative ID removes nothing but still refreshes.
	 */
	@Override
	public void onAdapterListenerClick(int ID) {

		int ZeroID = -1;

		if (ID >= 0) {
			final Pedido Pedido = getObjectByPosition(ID);

			// com MainMenos o item e removido sem alterar a quantidade
			if (MainMenos || --Pedido.qtd <= 0) {
				ZeroID = ID;
			}
		}

		if (ZeroID != -1) {

			List<Pedido> itens2 = new ArrayList<Pedido>();
			for (int i = 0; i < itens.size(); i++) {
				if (i != ZeroID)
					itens2.add(itens.get(i));
			}

			itens = itens2;
		}

		notifyDataSetInvalidated();
		pr.onParentRefresh();
	}

	public void addItem(Produtos Produto, boolean showOBS) {
		PedidoAdapter.add(getContext(), Produto, showOBS, "", pr);
	}

	public void Refresh() {
		// fill re-points the adapter at the current static list, which add, desagruparQuantidades
		// and row taps may have replaced.
		fill(itens);
		notifyDataSetChanged();
	}

	public String ValidaPedido(Context c, int idMesa) {
		return WebPedido.preparaPedido(c, PedidoAdapter.itens, idMesa);
	}

	public interface AreaResult {
		public void onSelectArea(int idArea);
	}


	/**
	 * Offers the production areas of the products on lines that have no area yet, listing each
	 * area once. Area ids and names are appended together, so the index of the picked row maps to
	 * the matching id. Returns false when there is no area to offer. Otherwise it shows the dialog
	 * and returns true, and the chosen id arrives later through onSelectArea.
	 */
	public boolean SelectArea(Context con, AreaResult onSelectArea) {

		List<Integer> areaIdSelect = new ArrayList<Integer>();
		List<String> nomesAreas = new ArrayList<String>();
		String ProdutosNomes = "";

		for (Pedido item : itens) {

			if(item.idArea != 0) continue;

			Produtos produtos = Produtos.getByID(con, item.idProduto);

			List<Integer> idsArea = produtos.getAreas();

			if(idsArea.size() > 0){

				ProdutosNomes += produtos.getProduto(con, WebTerminal.idiomaAtual) + ", ";

				for (int idArea : idsArea){

					if(!areaIdSelect.contains(idArea)){

						Areas area = Areas.getByID(con, idArea);

						if(area != null) {

							areaIdSelect.add(area.idArea);
							nomesAreas.add(area.Nome);
						}
					}
				}
			}
		}

		if(areaIdSelect.size() == 0) return false;


		CharSequence[] cs = new CharSequence[nomesAreas.size()];
		nomesAreas.toArray(cs);

		// Drops the trailing comma and space left by the loop.
		if(ProdutosNomes.length() > 0) ProdutosNomes = ProdutosNomes.substring(0, ProdutosNomes.length() - 2);

		LinearLayout llTitle = new LinearLayout(getContext());
		llTitle.setOrientation(LinearLayout.VERTICAL);
		llTitle.setPadding(10, 10, 10, 10);

		TextView tvTitle = new TextView(getContext());

		SpannableString ss2=  new SpannableString("Informe a Área de Produção:");
		StyleSpan bss = new StyleSpan(Typeface.BOLD);
		ss2.setSpan(bss, 0, ss2.length(), 0);

		tvTitle.setText(ss2);

		tvTitle.setTextColor(Color.parseColor("#FF0000"));
		tvTitle.setTextSize(20);
		llTitle.addView(tvTitle);

		TextView tvText = new TextView(getContext());
		tvText.setText(ProdutosNomes);
		tvText.setTextColor(Color.parseColor("#222222"));
		tvText.setTextSize(16);
		llTitle.addView(tvText);

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setCustomTitle(llTitle);

        builder.setItems(cs, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {

                onSelectArea.onSelectArea(areaIdSelect.get(item));
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();

        dialog.show();

        // The title divider is looked up by its framework name; some themes have none, so a null
        // view is skipped.
        int dividerId = dialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
        View divider = dialog.getWindow().getDecorView().findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.parseColor("#FF0000"));
        }

		return true;
    }


	private static EditText mPreco;
	private static EditText mDescricao;
}
