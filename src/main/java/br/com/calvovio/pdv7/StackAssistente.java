/*
 * Steps through the modification panels of one ordered product, recording each chosen option as a
 * child PedidoProduto in that product's listaModificacao. A panel index picks the current panel
 * from the product's lazily loaded panel list. Avancar and Voltar move that index, and selection,
 * clearing and observation calls act only on entries whose panel id equals the current panel's. Up
 * exposes the last option chosen in the current panel as Open when that option has panels of its
 * own, so a nested assistant can run on it.
 */
package br.com.calvovio.pdv7;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.calvovio.pdv7.data.PainelModificacao;
import br.com.calvovio.pdv7.data.PedidoProduto;
import br.com.calvovio.pdv7.data.ProdutoModificacaoItem;
import br.com.calvovio.pdv7.data.Produtos;

import java.util.ArrayList;
import java.util.List;

import lib.Util;

public class StackAssistente {
    private Context context;
    public PedidoProduto Open;
    /**
     * Zero-based index into listaPainelModificacoes(); Avancar and Voltar keep it between 0 and
     * the last panel.
     */
    private int painelAtual;

    private PedidoProduto pedidoProdutoBase;

    public StackAssistente(PedidoProduto pedido, Context applicationContext) {
        context = applicationContext;
        painelAtual = 0;

        pedidoProdutoBase = pedido;
    }


    /**
     * Builds the child with quantity 1, the option's price, the given panel and observation, and
     * an empty child list of its own, then appends it to the parent's list.
     */
    static public void IncluiProduto(PedidoProduto pedido, ProdutoModificacaoItem produto, PainelModificacao painel, String obs) {
        PedidoProduto mod = new PedidoProduto();
        mod.produto = produto;
        mod.PedidoProdutoPai = pedido;
        mod.valor = produto.Valor;
        mod.quantidade = 1;
        mod.observacoes = obs;
        mod.painelModificacao = painel;
        mod.listaModificacao = new ArrayList<PedidoProduto>();
        pedido.listaModificacao.add(mod);
    }


    public PainelModificacao PainelAtual() {
        return listaPainelModificacoes().get(painelAtual);
    }


    public List<PedidoProduto> produtosSelecionados() {
        List<PedidoProduto> selec = new ArrayList<PedidoProduto>();
        for (PedidoProduto p : pedidoProdutoBase.listaModificacao) {
            if (p.painelModificacao.idPainelModificacao == PainelAtual().idPainelModificacao)
                selec.add(p);
        }
        return selec;
    }

    /**
     * The panels are extracted once and stored on the product object, so later calls, and any
     * other assistant holding the same product, reuse that list.
     */
    public List<PainelModificacao> listaPainelModificacoes() {
        if (pedidoProdutoBase.produto.prod.listaPainelModificacaoObj == null)
            pedidoProdutoBase.produto.prod.listaPainelModificacaoObj = Produtos.extractPaineis(context, pedidoProdutoBase.produto.prod);
        return pedidoProdutoBase.produto.prod.listaPainelModificacaoObj;
    }

    public boolean Up() {
        Open = null;
        PedidoProduto abrir = produtosSelecionados().get(produtosSelecionados().size() - 1);
        if (abrir != null && abrir.produto != null && abrir.produto.listaIdPainelModificacao.size() > 0) {
            Open = abrir;
            // Links the chosen item back to this level's product so a nested level can walk up the
            // chain.
            Open.PedidoProdutoPai = pedidoProdutoBase;
            return true;
        }
        return false;
    }

    public boolean Avancar() {
        if (painelAtual < listaPainelModificacoes().size() - 1) {
            painelAtual++;
            return true;
        }
        return false;
    }

    public boolean Voltar() {
        if (painelAtual > 0) {
            painelAtual--;
            return true;
        }
        return false;
    }

    public void FillExibirPainelAtual(TextView tituloView, TextView minmaxView, ModificacoesAssistenteAdapter lista, Button voltarBTN, Button avancarBTN, EditText observacaoView) {
        // Only the root level, which has no parent, shows "CONFIRMAR" on its last panel; nested
        // levels keep "AVANÇAR" there. The back button's text is blank only on the root's first
        // panel.
        avancarBTN.setText((pedidoProdutoBase.PedidoProdutoPai == null && painelAtual >= listaPainelModificacoes().size() - 1) ? "CONFIRMAR" : "AVANÇAR");
        voltarBTN.setText((pedidoProdutoBase.PedidoProdutoPai == null && painelAtual == 0) ? "" : "Voltar");

        tituloView.setText("");

        if (PainelAtual() != null)
            tituloView.append(PainelAtual().Titulo);

        // lists the product chain from the current item up to the root
        PedidoProduto next = pedidoProdutoBase;
        while (next != null && next.produto != null) {
            tituloView.append("\r\n" + next.produto.prod.produto);
            next = next.PedidoProdutoPai;
        }


        // Both limits at zero or below mark the panel as optional. Otherwise, Minimo 1 and Maximo
        // 3 shows "Mín: 1 / Máx: 3".
        if (PainelAtual().Minimo <= 0 && PainelAtual().Maximo <= 0)
            minmaxView.setText("Opcional");
        else
            minmaxView.setText("Mín: " + PainelAtual().Minimo + " / Máx: " + PainelAtual().Maximo);

        // DefineObsPainel gives every entry of a panel the same text, so the first entry stands
        // for the whole panel.
        if (produtosSelecionados().size() > 0)
            observacaoView.setText(produtosSelecionados().get(0).observacoes);
        else
            observacaoView.setText("");

        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        tituloView.startAnimation(fadeIn);
        minmaxView.startAnimation(fadeIn);
        fadeIn.setDuration(1500);
        fadeIn.setFillAfter(true);

        lista.setPainel(listaPainelModificacoes().get(painelAtual));
    }

    public void IncluiProduto(ProdutoModificacaoItem produto, PainelModificacao painelModificacao, String obs) {
        IncluiProduto(pedidoProdutoBase, produto, painelModificacao, obs);
    }

    /**
     * Returns the first panel whose comma-separated idsPaineisRelacionados contains the current
     * panel's id, or the current panel when none does. With current id 7, a panel listing "3,7" is
     * returned.
     */
    public PainelModificacao PrecoPainel() {
        PainelModificacao painel = listaPainelModificacoes().get(painelAtual);
        for (int i = 0; i < listaPainelModificacoes().size(); i++) {
            String idsRelacionados = listaPainelModificacoes().get(i).idsPaineisRelacionados;
            if (!"".equals(idsRelacionados)) {
                String[] ids = idsRelacionados.split(",");
                for (int k = 0; k < ids.length; k++)
                    if (painel.idPainelModificacao == Util.getInt(ids[k]))
                        return listaPainelModificacoes().get(i);
            }
        }
        return painel;
    }

    public void LimpaSelecaoPainel() {
        int i = 0;
        // The index advances only when nothing was removed, because a removal shifts the next
        // entry into position i.
        while (i < pedidoProdutoBase.listaModificacao.size()) {
            if (pedidoProdutoBase.listaModificacao.get(i).painelModificacao.idPainelModificacao == PainelAtual().idPainelModificacao) {
                pedidoProdutoBase.listaModificacao.remove(i);
            } else
                i++;
        }
    }

    /**
     * Toggles an option, adding it to the current panel when absent and removing the existing
     * entry otherwise.
     */
    public void SelecionaProduto(ProdutoModificacaoItem produto, String obsPainel) {
        int i = AchaProduto(produto);
        if (i == -1)
            IncluiProduto(produto, PainelAtual(), obsPainel);
        else
            pedidoProdutoBase.listaModificacao.remove(i);
    }

    /**
     * Matches on the product id and on the panel id stored in the item itself, not on the current
     * panel. With several matches the last index wins; with none the result is -1.
     */
    public int AchaProduto(ProdutoModificacaoItem produto) {
        int result = -1;
        for (int i = 0; i < pedidoProdutoBase.listaModificacao.size(); i++)
            if (pedidoProdutoBase.listaModificacao.get(i).produto.idProduto == produto.idProduto
                    && pedidoProdutoBase.listaModificacao.get(i).painelModificacao.idPainelModificacao == produto.idPainelModificacao)
                result = i;
        return result;
    }

    public void DefineObsPainel(String observacao) {
        int id = listaPainelModificacoes().get(painelAtual).idPainelModificacao;
        for (int i = 0; i < pedidoProdutoBase.listaModificacao.size(); i++)
            if (pedidoProdutoBase.listaModificacao.get(i).painelModificacao.idPainelModificacao == id)
                pedidoProdutoBase.listaModificacao.get(i).observacoes = observacao;
    }

    public PedidoProduto ProdutoFinal() {
        return pedidoProdutoBase;
    }
}
