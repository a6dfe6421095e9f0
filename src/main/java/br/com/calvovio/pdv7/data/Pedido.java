/*
 * Holds one line of an order and shows it in a list row. An item is built from a chosen product
 * and modification ids, from a PedidoProduto made by the assistant, as a copy of another item, or
 * from XML nodes, the last of which are locked against editing. Prices combine the unit value with
 * modification values, each scaled by quantity, in ValorTotal and getValor. bindView fills the
 * row, sends delete clicks to the adapter, edits quantity and the viagem flag in place, and
 * flattens nested modifications through AddModificacoes. Equality compares product, modification
 * list and notes only.
 */
package br.com.calvovio.pdv7.data;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calvovio.pdv7.PedidoAdapter;
import br.com.calvovio.pdv7.PedidoModificacao;
import br.com.calvovio.pdv7.R;
import br.com.calvovio.pdv7.WebTerminal;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lib.AdapterList;
import lib.IAdapterItem;
import lib.Util;

import org.apache.commons.lang3.LocaleUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents the order item.
 *
 */

public class Pedido implements IAdapterItem {
    public int idItem;
    public int idProduto;
    public String produto;
    public double valor;
    public Boolean viagem;
    /**
     * Null when the item has no modifications; each entry may hold its own nested
     * listaModificacao, which bindView shows indented.
     */
    public List<PedidoProduto> listaModificacao;
    /**
     * Fractional amounts are allowed; bindView shows whole values without decimals.
     */
    public double qtd;
    public String observacoes;
    public int idArea;
    /**
     * When true, bindView hides the delete and quantity controls.
     */
    public boolean lock;

    /**
     * Create a {@link Pedido} from a product.
     *
     * @param Context Context
     * @param idItem id of this item
     * @param P an valid instance of {@link Produtos} class
     * @param ListaModificacao {@link List} with the ids of the modification products, or null
     * @param qtd item count
     * @param observacoes {@link String} with the comments of this item
     */
    public Pedido(Context Context, int idItem, Produtos P, List<Integer> ListaModificacao, double qtd, String observacoes) {
        this.idItem = idItem;
        this.idProduto = P.idProduto;
        // The name is taken in the current terminal language.
        this.produto = P.getProduto(Context, WebTerminal.idiomaAtual);
        this.valor = P.valor;
        this.qtd = qtd;
        this.viagem = false;
        if (ListaModificacao != null) {
            listaModificacao = new ArrayList<>();
            for (Integer ID : ListaModificacao) {
                // Each id is looked up only for its price; the entry's quantity stays 1 from the
                // PedidoProduto constructor, and each entry takes a new negative idPedidoProduto.
                Produtos Modificacao = Produtos.getByID(Context, ID);

                PedidoProduto PP = new PedidoProduto();
                PP.produto = new ProdutoModificacaoItem();
                PP.valor = Modificacao.valor;
                PP.produto.idProduto = ID;

                listaModificacao.add(PP);
            }
        } else {
            listaModificacao = null;
        }
        this.observacoes = observacoes;
        this.idArea = 0;
        this.lock = false;

        Log.i(Util.APP, "new Pedido() P " + idProduto + " x " + this.qtd + " = $" + this.qtd);
    }

    /**
     * Create a {@link Pedido} of the assistant type.
     *
     * @param idItem id of this item
     * @param PP an instance of {@link PedidoProduto} class with information from this order item
     * @param observacoes {@link String} with the comments of this item
     */
    public Pedido(int idItem, PedidoProduto PP, String observacoes) {
        this.idItem = idItem;
        this.idProduto = PP.produto.prod.idProduto;
        this.produto = PP.produto.prod.produto;
        this.valor = PP.valor;
        this.viagem = PP.viagem;
        // An assistant item always starts at one unit; the PedidoProduto's own quantidade is not
        // used here.
        this.qtd = 1;
        // The modification list is the same object as in PP, so later changes through either are
        // seen by both.
        this.listaModificacao = PP.listaModificacao;
        this.observacoes = observacoes;
        this.idArea = 0;
        this.lock = false;

        Log.i(Util.APP, "new Pedido() Assistente P " + idProduto + " x " + this.qtd + " = $" + this.qtd);
    }

    /**
     * Create a copy of another {@link Pedido} with its own id; the modification list is shared.
     *
     * @param idItem id of this item
     * @param outro the {@link Pedido} copied
     */
    public Pedido(int idItem, Pedido outro) {
        // Only idItem differs, so equals treats the copy as equal to outro while both keep the
        // same fields.
        this.idItem = idItem;
        this.idProduto = outro.idProduto;
        this.produto = outro.produto;
        this.valor = outro.valor;
        this.viagem = outro.viagem;
        this.qtd = outro.qtd;
        this.listaModificacao = outro.listaModificacao;
        this.observacoes = outro.observacoes;
        this.idArea = outro.idArea;
        this.lock = outro.lock;
    }

    /**
     * Create a locked {@link Pedido} from XML nodes.
     *
     * @param Context Context
     * @param idItem id of this item
     * @param Campos an {@link NodeList} with the item data
     */
    public Pedido(Context Context, int idItem, NodeList Campos) {
        this.idItem = idItem;
        // Items built from XML are locked, so bindView hides their delete and quantity controls.
        // Without a "notas" node the item has no notes.
        lock = true;
        viagem = false;
        observacoes = "";
        for (int X = 0; X < Campos.getLength(); X++) {
            Node Campo = Campos.item(X);
            String tipo = Campo.getNodeName();
            String Valor = Campo.getTextContent();

            switch (tipo) {
                case "idProduto":
                    this.idProduto = Util.getInt(Valor);
                    // Only positive ids are looked up; otherwise produto stays null.
                    if (this.idProduto > 0) {
                        Produtos Prod = Produtos.getByID(Context, this.idProduto);
                        this.produto = Prod.getProduto(Context, WebTerminal.idiomaAtual);
                    }
                    break;
                case "valorUnitario":
                    this.valor = Util.GetDouble(Valor);
                    break;
                case "qtd":
                    // Parsed with Brazilian separators, so "1,5" gives 1.5 and "1.000" gives 1000.
                    NumberFormat format = NumberFormat.getInstance(LocaleUtils.toLocale("pt_BR"));
                    try {
                        this.qtd = format.parse(Valor).doubleValue();
                    } catch (ParseException e) {
                        // If parsing fails, all separators are stripped and the digits read as
                        // hundredths, e.g. "12.34" becomes 1234 / 100 = 12.34.
                        this.qtd = Util.getInt(Valor.replace(",", "").replace(".", "")) / 100d;
                    }
                    break;
                case "notas":
                    this.observacoes = Valor;
                    break;
                case "viagem":
                    // Only the exact text "1" marks the item as viagem; anything else leaves it
                    // false.
                    this.viagem = Valor.equals("1");
                    break;
                case "listaModificacoes":
                    listaModificacao = new ArrayList<>();

                    NodeList CamposMod = Campo.getChildNodes();
                    // Entries are flat siblings: idProduto and qtd fill the pending entry, and
                    // each valorUnitario closes it and starts the next, e.g. idProduto 5, qtd 2,
                    // valorUnitario 1.5 make one entry; a trailing entry without valorUnitario is
                    // dropped.
                    PedidoProduto PP = new PedidoProduto();
                    for (int i = 0; i < CamposMod.getLength(); i++) {
                        Node CampoMod = CamposMod.item(i);
                        if (CampoMod.getNodeName().equals("idProduto")) {
                            PP.produto = new ProdutoModificacaoItem();
                            PP.produto.idProduto = Util.getInt(CampoMod.getTextContent());
                        } else
                        if (CampoMod.getNodeName().equals("qtd")) {
                            PP.quantidade = Util.GetDouble(CampoMod.getTextContent());
                        } else
                        if (CampoMod.getNodeName().equals("valorUnitario")) {
                            PP.valor = Util.GetDouble(CampoMod.getTextContent());
                            listaModificacao.add(PP);
                            PP = new PedidoProduto();
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * calculate the total value of a {@link List} with {@link Pedido} items.
     *
     * @param Valores the {@link List} with {@link Pedido} items
     * @return the total value
     */
    public static double ValorTotal(List<Pedido> Valores) {
        // A null or empty list totals 0.
        if (Valores == null || Valores.size() == 0) return 0;

        double val = 0.0d;
        for (Pedido pedido : Valores) {
            // Worked example: qtd 2, valor 10 and one modification with quantidade 1 and valor 3
            // give 2*10 + 2*1*3 = 26.
            val += (pedido.qtd * pedido.valor);

            if (pedido.listaModificacao != null && pedido.listaModificacao.size() > 0) {
                for (PedidoProduto Item : pedido.listaModificacao) {
                    // Modifications priced at 0 or less add nothing, and only the first level of
                    // the modification tree is counted.
                    if (Item.valor > 0) {
                        val += (pedido.qtd * Item.quantidade * Item.valor);
                    }
                }
            }
        }
        return val;
    }

    @Override
    public void bindView(final Context context, final View listItemView, BaseAdapter adapter) {

        // Both delete icons copy the row's content description and send clicks to the adapter,
        // which must implement View.OnClickListener or the cast fails.
        ImageView iv = listItemView.findViewById(R.id.ivDelete1);
        iv.setContentDescription(listItemView.getContentDescription());
        iv.setOnClickListener((View.OnClickListener) adapter);

        iv = listItemView.findViewById(R.id.ivDelete2);
        iv.setContentDescription(listItemView.getContentDescription());
        iv.setOnClickListener((View.OnClickListener) adapter);

        CheckBox chkViagem = listItemView.findViewById(R.id.chkViagem);
        // The viagem box appears only when the static PedidoAdapter.Viagem flag is set; ticking it
        // writes straight into this item.
        if (PedidoAdapter.Viagem) {
            chkViagem.setVisibility(View.VISIBLE);
            chkViagem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String Descricao = listItemView.getContentDescription().toString();
                    Pedido.this.viagem = isChecked;
                }
            });
            // The listener is set before syncing, so setChecked calls it with the value viagem
            // already has; the check skips that call when the box already matches.
            if (chkViagem.isChecked() != viagem) {
                chkViagem.setChecked(viagem);
            }
        } else {
            chkViagem.setVisibility(View.GONE);
        }

        ImageView ivMais = listItemView.findViewById(R.id.ivMais);
        ImageView ivMenos = listItemView.findViewById(R.id.ivMenos);
        // Locked items show no delete or quantity controls; INVISIBLE keeps the space of those
        // views, GONE removes it.
        if (lock) {
            iv = listItemView.findViewById(R.id.ivDelete1);
            iv.setVisibility(View.GONE);
            ivMais.setVisibility(View.INVISIBLE);
            ivMenos.setVisibility(View.INVISIBLE);
            iv = listItemView.findViewById(R.id.ivDelete2);
            iv.setVisibility(View.INVISIBLE);
        } else {
            // Quantity buttons appear only when the static MainMenos flag is on; otherwise the
            // second delete icon is removed as well.
            if (PedidoAdapter.MainMenos) {
                ivMais.setContentDescription(listItemView.getContentDescription());
                ivMais.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Pedido pedido = Pedido.this;
                        // The check runs before the step, so whole quantities stop at 98; the
                        // adapter must be a PedidoAdapter for the cast.
                        if (pedido.qtd < 98) {
                            pedido.qtd++;
                            ((PedidoAdapter) adapter).onAdapterListenerClick(-1);  // Redraw
                        }
                    }
                });

                ivMenos.setContentDescription(listItemView.getContentDescription());
                ivMenos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Pedido pedido = Pedido.this;
                        // Whole quantities stop at 1, so the minus button never empties the line.
                        if (pedido.qtd > 1) {
                            pedido.qtd--;
                            ((PedidoAdapter) adapter).onAdapterListenerClick(-1);  // Redraw
                        }
                    }
                });
            } else {
                iv = listItemView.findViewById(R.id.ivDelete2);
                iv.setVisibility(View.GONE);
                ivMais.setVisibility(View.GONE);
                ivMenos.setVisibility(View.GONE);
            }
        }

        TextView Prod = listItemView.findViewById(R.id.tvPedidoProduto);
        Prod.setText(this.produto);

        TextView Qtd = listItemView.findViewById(R.id.tvPedidoQTD);
        // Whole quantities show as integers, e.g. 3.0 as "3"; others get two decimals in the
        // default locale, e.g. 1.5 as "1.50" or "1,50".
        if ((int) this.qtd == this.qtd) {
            Qtd.setText(Integer.toString((int) this.qtd));
        } else {
            Qtd.setText(String.format("%.2f", this.qtd));
        }

        TextView tvValor = listItemView.findViewById(R.id.tvPedidoValor);
        // A zero unit value shows no price; otherwise the text is qtd times valor, without
        // modification prices.
        if (this.valor == 0) {
            tvValor.setText("");
        } else {
            tvValor.setText(String.format("R$ %.2f", this.qtd * this.valor));
        }

        LinearLayout llModificacoes = listItemView.findViewById(R.id.llModificacoes);
        if (listaModificacao != null && listaModificacao.size() > 0) {
            llModificacoes.setVisibility(View.VISIBLE);
            List<PedidoModificacao> ListaMod = new ArrayList<>();
            // Nested modifications are flattened into one list of rows, starting at level 0, and
            // drawn into the layout with the adapter's view configuration.
            Pedido.AddModificacoes(context, listaModificacao, ListaMod, 0);
            AdapterList.fillLinearLayout(llModificacoes, R.layout.item_pedido_modificacao, 0, 0,
                    ListaMod, ((AdapterList)adapter).getConfigureView());
        } else {
            llModificacoes.setVisibility(View.GONE);
        }

        TextView tvOBS = listItemView.findViewById(R.id.tvOBS);
        // observacoes must not be null here. The XML constructor sets "" when "notas" is absent.
        tvOBS.setVisibility(observacoes.length() > 0 ? View.VISIBLE : View.GONE);
        tvOBS.setText(observacoes);
    }

    /**
     * Converts a {@link List} with {@link PedidoProduto} items to a {@link List} with
     * {@link PedidoModificacao} items.
     *
     * @param Context Context
     * @param Items the {@link PedidoProduto} items to convert
     * @param ListaMod the list that receives the {@link PedidoModificacao} items
     * @param Nivel current level of PedidoProduto
     */
    public static void AddModificacoes(Context Context, List<PedidoProduto> Items, List<PedidoModificacao> ListaMod, int Nivel) {
        // Null and empty lists end the recursion.
        if (Items == null || Items.size() == 0) return;

        for (PedidoProduto Item : Items) {
            PedidoModificacao PM = new PedidoModificacao(Context, Item);
            // Only entries with a parent are indented, three spaces per level, e.g. level 2 gets
            // six spaces; each entry is followed directly by its own children, depth first.
            if (Item.PedidoProdutoPai != null) {
                String Indent = "";
                for (int X = 0; X < Nivel; X++) {
                    Indent += "   ";
                }
                PM.Produto = Indent + PM.Produto;
            }
            ListaMod.add(PM);
            AddModificacoes(Context, Item.listaModificacao, ListaMod, Nivel + 1);
        }
    }

    @Override
    public boolean isList() {
        return true;
    }

    @Override
    public int getID() {
        return idItem;
    }

    /**
     * Three decimals in Brazilian format, e.g. 1.5 gives "1,500".
     */
    public String getQtd() {
        return String.format(new Locale("pt", "BR"), "%.3f", this.qtd);
    }

    public String getValor() {
        // Unlike ValorTotal, every first-level modification counts whatever its sign; qtd 2, valor
        // 10 and one modification 1 x 3 give "R$ 26,00".
        double ValorMod = 0.0;
        if (listaModificacao != null && listaModificacao.size() > 0) {
            for (PedidoProduto Item : listaModificacao) {
                ValorMod += (Item.quantidade * Item.valor);
            }
        }
        return String.format(new Locale("pt", "BR"), "R$ %.2f", this.qtd * (this.valor + ValorMod));
    }
	
	/**
	 * INVISIBLE rather than GONE, so the row keeps its layout when the flag is off.
	 */
	public Integer getViagemVisible() {
		if (this.viagem) 
			return View.VISIBLE;
		else
			return View.INVISIBLE;
	}

	/**
	 * idItem, qtd, valor, viagem, idArea and lock are not compared, so two lines with the same
	 * product, modifications and notes are equal.
	 */
	@Override
	public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Pedido pedido = (Pedido) o;

        if (idProduto != pedido.idProduto) return false;
        if (listaModificacao != null ? !listaModificacao.equals(pedido.listaModificacao) : pedido.listaModificacao != null)
            return false;
        return observacoes != null ? observacoes.equals(pedido.observacoes) : pedido.observacoes == null;

    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal items hash alike.
        int result = idProduto;
        result = 31 * result + (listaModificacao != null ? listaModificacao.hashCode() : 0);
        result = 31 * result + (observacoes != null ? observacoes.hashCode() : 0);
        return result;
    }

}
