/*
 * Drives a step-by-step modification wizard inside an AlertDialog that is already showing. A
 * RecyclerView lists the products of the current panel, and the dialog's negative and positive
 * buttons move back and forward between panels. The current level lives in variaveis, a
 * StackAssistente. Picking a product that has its own panels pushes that level onto
 * stackVariavelList and opens a child level, and finishing the child pops back to its parent. Taps
 * record choices through SelecionaProduto, and Refresh redraws the selection from variaveis. The
 * caller must set confirm and call afterShow; finishing the outermost level hands
 * variaveis.ProdutoFinal() to confirm and closes the dialog.
 */
package br.com.calvovio.pdv7;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calvovio.pdv7.data.PainelModificacao;
import br.com.calvovio.pdv7.data.PedidoProduto;
import br.com.calvovio.pdv7.data.ProdutoModificacao;
import br.com.calvovio.pdv7.data.ProdutoModificacaoItem;
import br.com.calvovio.pdv7.data.Produtos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import lib.Util;

public class ModificacoesAssistenteAdapter extends RecyclerView.Adapter {

    private final View dialog;
    private Context context;
    private RecyclerView recyclerView;
    private final AlertDialog alertDialog;
    private PainelModificacao mPainel;
    private List<ProdutoModificacaoItem> listaProdutoModificacaoItem;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * Level currently shown. It is replaced on entering or leaving a nested panel, so every
     * handler reads this field instead of keeping its own copy.
     */
    private StackAssistente variaveis;

    /**
     * Parent levels waiting to resume, newest on top; it is empty while the outermost product is
     * being edited.
     */
    private Stack stackVariavelList = new Stack();

    private final TextView tvLabelNome;
    private final TextView tvLabelMinMax;
    private EditText etOBS;
    public DialogProdutoModificacaoAssistente.DialogProdutoModificacaoAssistenteListener confirm;

    public ModificacoesAssistenteAdapter(Context c, RecyclerView recyclerView, PedidoProduto Produto, AlertDialog alertDialog, View dialog) {

        this.context = c;
        this.recyclerView = recyclerView;
        this.alertDialog = alertDialog;
        this.dialog = dialog;

        // Starts the product with an empty modification list, so choices from an earlier run of
        // the wizard are not kept.
        Produto.listaModificacao = new ArrayList<PedidoProduto>();

        variaveis = new StackAssistente(Produto,c);

        tvLabelNome = (TextView) dialog.findViewById(R.id.tv_nome_produto);
        tvLabelMinMax = (TextView) dialog.findViewById(R.id.tv_min_max);

        etOBS = (EditText) dialog.findViewById(R.id.etOBS);

        listaProdutoModificacaoItem = new ArrayList();

        // The buttons are fetched only once, here. AlertDialog.getButton returns null until the
        // dialog has been shown, so the adapter must be built after show().
        positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
    }

    private void exibirPainelAtual() {

        variaveis.FillExibirPainelAtual(tvLabelNome, tvLabelMinMax, this, negativeButton, positiveButton, etOBS);
    }

    /**
     * Shows the first panel and installs the button handlers. These replace the dialog's default
     * listeners, so pressing a button no longer closes the dialog by itself.
     */
    public void afterShow(final AlertDialog alertDialog){


        // Inicial
        exibirPainelAtual();

        // eventos
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Util.HideKeyboard(dialog);

                // With false, no minimum or maximum is checked, so going back is never blocked;
                // the call only stores the observation text.
                if(!PainelValidar(false)) return;

                // Voltar returning false means this level has no earlier panel, so the parent
                // level is popped and asked to go back instead. The loop stops at the outermost
                // level and leaves it where it is.
                while(!variaveis.Voltar() ){

                    if(stackVariavelList.size() > 0){

                        variaveis = (StackAssistente)stackVariavelList.pop();

                    }else {
                        break;
                    }
                }

                exibirPainelAtual();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Util.HideKeyboard(dialog);

                if(!PainelValidar(true)) return;

                // Avancar returning false means the level's last panel is done. A nested level
                // then returns to its parent, while the outermost level ends the wizard.
                if(!variaveis.Avancar()){

                    if(stackVariavelList.size() > 0){
                        variaveis = (StackAssistente)stackVariavelList.pop();
                        exibirPainelAtual();
                    }else {

                        PedidoProduto Produto = variaveis.ProdutoFinal();
                        // confirm must be set by this point, because it is called directly.
                        confirm.onProdutoModificacaoAssistenteClick(Produto);

                        alertDialog.dismiss();
                        return;
                    }
                }else {

                    exibirPainelAtual();
                }
            }
        });
    }

    /**
     * Loads a panel's choices into the list. A panel that has idsCategoriasRelacionadas set and no
     * explicit products is expanded from those categories. The generated ProdutoModificacao list
     * is stored back on the panel, so showing the same panel again takes the first branch. For
     * example, "3,7" lists every product of categories 3 and 7, all unselected at first.
     */
    public void setPainel(PainelModificacao painelModificacao){

        if(painelModificacao == null) return;

        mPainel = painelModificacao;
        listaProdutoModificacaoItem.clear();

        if("".equals(mPainel.idsCategoriasRelacionadas) || (mPainel.produtoModificacaoList != null && mPainel.produtoModificacaoList.size() > 0)){

            for (ProdutoModificacao item : painelModificacao.produtoModificacaoList) {

                Produtos produtos = Produtos.getByID(context, item.getProdutoModificacaoItem().idProduto);

                listaProdutoModificacaoItem.add(produtoToItemModificacao(produtos, item.SelecionadoItem, painelModificacao));
            }

        }else {

            List<String> categorias = Arrays.asList(painelModificacao.idsCategoriasRelacionadas.split(","));

            List<ProdutoModificacao> listaProdutoModificacao = new ArrayList<>();

            for (String item : categorias){

                // produtos das categorias relacionadas
                for (Produtos produtosRelacionadas : Produtos.getByIDCategoria(context,item)) {

                    listaProdutoModificacaoItem.add(produtoToItemModificacao(produtosRelacionadas, false, painelModificacao));

                    ProdutoModificacao produtoModificacao = new ProdutoModificacao(context);
                    produtoModificacao.idPainelModificacao = painelModificacao.idPainelModificacao;
                    produtoModificacao.idsProdutos = String.valueOf(produtosRelacionadas.idProduto);
                    listaProdutoModificacao.add(produtoModificacao);
                }
            }

            painelModificacao.produtoModificacaoList = listaProdutoModificacao;

        }

        // Refresh overrides the selection flags set above with what variaveis already holds, so
        // returning to a panel shows the earlier choices.
        Refresh();
    }

    /**
     * Marks an item selected when AchaProduto finds it in the current level (any result but -1),
     * then redraws every row.
     */
    public void Refresh(){

        for (int i = 0; i < listaProdutoModificacaoItem.size(); i++) {

            ProdutoModificacaoItem item = listaProdutoModificacaoItem.get(i);

            if (variaveis.AchaProduto(item) == -1){

                item.SelecionadoItem = false;

            }else {

                item.SelecionadoItem = true;
            }
        }

        this.notifyDataSetChanged();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View itemView = inflater.inflate(R.layout.item_modificacao_assistente, parent, false);

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        ProdutoModificacaoItem prodModificacaoAssistente = listaProdutoModificacaoItem.get(position);

        itemHolder.bind(prodModificacaoAssistente);
    }

    @Override
    public int getItemCount() {
        return listaProdutoModificacaoItem.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{

        private View itemView;

        private int NormalColor = Color.TRANSPARENT;
        private int SelectColor = 0x88000088;

        private ProdutoModificacaoItem prodModificacao;

        public ItemViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
        }

        public void bind(final ProdutoModificacaoItem prodModificacao) {

            this.prodModificacao = prodModificacao;

            this.prodModificacao.bindView(context,itemView,null);

            itemView.setBackgroundColor(prodModificacao.SelecionadoItem ? Color.LTGRAY : NormalColor);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both branches pass the tap to SelecionaProduto. Only a newly selected
                    // product with its own modification panels opens a nested level. Refresh then
                    // rebuilds every flag from variaveis, so the flag cleared here lasts only for
                    // the SelecionaProduto call.
                    if(ItemViewHolder.this.prodModificacao.SelecionadoItem){

                        ItemViewHolder.this.prodModificacao.SelecionadoItem = false;
                        variaveis.SelecionaProduto(ItemViewHolder.this.prodModificacao, etOBS.getText().toString());

                    }else {

                        variaveis.SelecionaProduto(ItemViewHolder.this.prodModificacao, etOBS.getText().toString());

                        if( ItemViewHolder.this.prodModificacao.listaIdPainelModificacao != null && ItemViewHolder.this.prodModificacao.listaIdPainelModificacao.size() > 0){
                            EntrarNaModificacao();
                        }
                    }

                    Refresh();

                }
            });
        }

        /**
         * Up decides whether a nested level can be opened. If it can, the current level is saved
         * and a new one is built from its Open value; the panel is shown again in either case.
         */
        private void EntrarNaModificacao() {

            if(variaveis.Up()){

                stackVariavelList.push(variaveis);
                variaveis = new StackAssistente(variaveis.Open, context);
            }

            exibirPainelAtual();
        }

    }

    /**
     * Counts the selected rows and, when moving forward, checks the count against Minimo and
     * Maximo, where 0 means no limit. For example, with Minimo 1 and Maximo 2, three selections
     * give the maximum message and none give the minimum message. When the checks pass, the
     * observation text is saved into the current level.
     */
    private boolean PainelValidar(boolean avancar){

        int SelectCount = 0;

        for (ProdutoModificacaoItem item : listaProdutoModificacaoItem) {

            if (item.SelecionadoItem)
                SelectCount++;
        }

        if(avancar && mPainel.Maximo > 0 && SelectCount > mPainel.Maximo){

            Toast.makeText(context, "Selecione no máximo " + mPainel.Maximo, Toast.LENGTH_SHORT).show();

            return false;

        }else if(avancar && mPainel.Minimo > 0 && SelectCount < mPainel.Minimo){

            Toast.makeText(context, "Selecione no mínimo " + mPainel.Minimo, Toast.LENGTH_SHORT).show();

            return false;
        }

        variaveis.DefineObsPainel(etOBS.getText().toString());

        return true;
    }

    /**
     * Builds one row from a product. Its price comes from PrecoAssistente using the current
     * level's panel pricing, and a non-empty listaIdPainelModificacao makes tapping the row open a
     * nested level.
     */
    private ProdutoModificacaoItem produtoToItemModificacao(Produtos produtos, boolean selecionado, PainelModificacao painel){
        ProdutoModificacaoItem item = new ProdutoModificacaoItem();

        item.idPainelModificacao = mPainel.idPainelModificacao;
        item.Produto = produtos.produto;
        item.idProduto = produtos.idProduto;
        item.Valor = PrecoAssistente.ProdutoValor(produtos, variaveis.PrecoPainel());
        item.listaIdPainelModificacao = produtos.getPaineisModificacoes();
        item.prod = produtos;
        item.SelecionadoItem = selecionado;
        return item;
    }
}
