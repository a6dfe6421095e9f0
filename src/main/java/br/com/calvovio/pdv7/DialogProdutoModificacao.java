/*
 * Lets the user choose a product's modifications in an expandable list of panels, along with
 * observation and quantity fields. The constructor inflates the view and binds a
 * ModificacoesAdapter; showDialog builds and shows the AlertDialog, then replaces its button
 * handlers so the dialog stays open until the inputs are checked. Clicking a child toggles it
 * within its panel's Maximo. OK either reports the selected ids, the quantity and the observation
 * to the listener from setModificacaoConfirm, first asks for a price when the total is zero and
 * askprice is set, or shows again only the panels still needing a choice.
 */
package br.com.calvovio.pdv7;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import br.com.calvovio.pdv7.data.PainelModificacao;
import br.com.calvovio.pdv7.data.ProdutoModificacao;
import br.com.calvovio.pdv7.data.Produtos;

import java.util.List;

import lib.Util;

public class DialogProdutoModificacao {

    private final ModificacoesAdapter adptModAdapterList;
    private final ExpandableListView elvModificacoes;
    private final Produtos produto;
    private final Context context;
    private final LayoutInflater factory;
    /**
     * Holds the inflated content view, not the AlertDialog; the local of the same name in
     * showDialog shadows it, hence DialogProdutoModificacao.this.dialog.
     */
    private View dialog;
    private EditText etOBS;
    private EditText etQTD;
    /**
     * mPreco and mDescricao are assigned only when the price prompt opens.
     */
    private EditText mPreco;
    private EditText mDescricao;
    private DialogProdutoModificacaoListener confirm;

    @SuppressLint("InflateParams")
    public DialogProdutoModificacao(Context context, Produtos produto, String OBS) {
        this.produto = produto;
        this.context = context;
        this.factory = LayoutInflater.from(context);

        dialog = factory.inflate(R.layout.dialog_modificacoes, null);

        adptModAdapterList = new ModificacoesAdapter(context, produto);
        elvModificacoes = (ExpandableListView) dialog.findViewById(R.id.elvModificacoes);
        elvModificacoes.setAdapter(adptModAdapterList);

        etOBS = (EditText) dialog.findViewById(R.id.etOBS);
        etOBS.setText(OBS);

        etQTD = (EditText) dialog.findViewById(R.id.etQTD);
        // The quantity starts at 1.
        etQTD.setText("1");
    }

    public void setModificacaoConfirm(DialogProdutoModificacaoListener eventListener) {
        this.confirm = eventListener;
    }

    public AlertDialog showDialog(){
        // creates the dialog
        final Produtos prod = adptModAdapterList.getProduto();
        // The buttons are created with null listeners. Real ones are attached after show, since
        // getButton only returns buttons once the dialog is shown, and a directly set listener
        // stops the automatic dismissal on click.
        final AlertDialog dialog = new AlertDialog.Builder(this.dialog.getContext())
                .setView(this.dialog)
                .setTitle(prod.getProduto(this.dialog.getContext(), WebTerminal.idiomaAtual))
                .setIconAttribute(android.R.attr.dialogIcon)
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancelar", null)
                .create();

        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.HideKeyboard(DialogProdutoModificacao.this.dialog);
                dialog.dismiss();
            }
        });

        // Reads the adapter from the list on every click rather than using adptModAdapterList, so
        // it keeps working after the list is switched to the invalid-panels adapter.
        final ExpandableListView.OnChildClickListener occl = new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The adapter shown: all panels, or the missing panels only.
                ModificacoesAdapter adapter = (ModificacoesAdapter) parent.getExpandableListAdapter();
                ProdutoModificacao modificacao = (ProdutoModificacao) adapter.getChild(groupPosition, childPosition);
                PainelModificacao pModificao = (PainelModificacao) adapter.getGroup(groupPosition);
                final int selecionados = adapter.getSelecionados(groupPosition);

                // With Maximo 1, choosing a new item clears the others, so the choice moves. With
                // Maximo above 1, exceeding the limit warns and changes nothing; for example,
                // Maximo 3 with 3 selected gives 3+1>3, so it is blocked. Deselecting always
                // toggles, and a Maximo below 1 matches neither branch, leaving selection
                // unlimited.
                if (!modificacao.SelecionadoItem && pModificao.Maximo == 1 && selecionados + 1 > pModificao.Maximo) {
                    //troca de selecionado
                    for (ProdutoModificacao pmit : pModificao.produtoModificacaoList)
                        pmit.SelecionadoItem = false;
                } else if (!modificacao.SelecionadoItem && pModificao.Maximo > 1 && selecionados + 1 > pModificao.Maximo) {
                    new AlertDialog.Builder(context)
                            .setMessage("Você só pode selecionar " + pModificao.Maximo + " modificações.\nDesmarque alguma.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                    return false;
                }

                modificacao.SelecionadoItem = !modificacao.SelecionadoItem;
                // Redraws the rows so the check marks match the changed flags.
                parent.invalidateViews();
                return false;
            }
        };

        elvModificacoes.setOnChildClickListener(occl);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.HideKeyboard(DialogProdutoModificacao.this.dialog);
                // An empty list means every panel's requirements are met, so the order can
                // proceed.
                List<PainelModificacao> pInvalidos = adptModAdapterList.getPaineisInvalidos();
                if (pInvalidos.isEmpty()) {
                    dialog.dismiss();

                    // Prompts for a price only when the product value plus the selected
                    // modifications sums to exactly 0 and askprice is on; for example, a product
                    // priced 0 with a 2.50 modification skips the prompt.
                    if (prod.valor + adptModAdapterList.getValorSelecionados() == 0 && WebTerminal.askprice) {
                        //preço 0, pergunta o preço
                        final View dialogPreco = factory.inflate(R.layout.dialog_preco, null);

                        mPreco = (EditText) dialogPreco.findViewById(R.id.preco_preco);
                        mDescricao = (EditText) dialogPreco.findViewById(R.id.preco_descricao);

                        final AlertDialog dialogPreco_ = new AlertDialog.Builder(context)
                                .setTitle("Definir Preço")
                                .setView(dialogPreco)
                                .setIconAttribute(android.R.attr.dialogIcon)
                                .setPositiveButton("OK", null)
                                .setNegativeButton("Cancelar", null)
                                .create();

                        dialogPreco_.show();
                        dialogPreco_.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                double dPreco;
                                try {
                                    // Double.valueOf rejects empty or non-numeric text, including
                                    // a comma decimal such as "1,50"; the price dialog then stays
                                    // open behind the warning.
                                    dPreco = Double.valueOf(mPreco.getText().toString());
                                } catch (Exception ex) {
                                    new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog))
                                            .setTitle("Preço inválido")
                                            .setMessage("Por favor insira um preço válido")
                                            .setPositiveButton("OK", null)
                                            .show();
                                    return;
                                }

                                // The entered price and description overwrite fields on the
                                // product object itself, so they remain on prod after this dialog
                                // closes.
                                prod.valor = dPreco;
                                prod.descricao = mDescricao.getText().toString();
                                double qtd = 1;
                                try {
                                    // Unparsable quantity text silently falls back to 1; there is
                                    // no range check, so 0 or negative values pass through.
                                    qtd = Double.parseDouble(etQTD.getText().toString());
                                } catch (Exception e) {
                                }

                                confirm.onProdutoModificacaoClick(adptModAdapterList.getSelecionados(), qtd, etOBS.getText().toString());
                                dialogPreco_.dismiss();
                            }
                        });

                        dialogPreco_.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Util.HideKeyboard(dialogPreco_.getCurrentFocus());
                                dialogPreco_.dismiss();
                            }
                        });
                    } else {
                        double qtd = 1;
                        try {
                            qtd = Double.parseDouble(etQTD.getText().toString());
                        } catch (Exception e) {
                        }

                        confirm.onProdutoModificacaoClick(adptModAdapterList.getSelecionados(), qtd, etOBS.getText().toString());
                    }
                } else {
                    //tem paineis obrigatorios não selecionados

                    dialog.dismiss();

                    //mostra outros itens nao selecionados
                    // Shows only the invalid panels, fully expanded, in the dialog's own list (a
                    // view set after show() is never displayed).
                    ModificacoesAdapter adapter = new ModificacoesAdapter(context, prod, pInvalidos);
                    elvModificacoes.setAdapter(adapter);

                    int count = adapter.getGroupCount();
                    for (int i = 0; i < count; i++)
                        elvModificacoes.expandGroup(i);

                    // Reopens the same AlertDialog, whose button listeners are still attached, so
                    // OK checks the panels again.
                    dialog.show();
                }
            }
        });

        // Expands every panel so all modifications are visible without tapping the headers.
        int count = adptModAdapterList.getGroupCount();
        for (int i = 0; i < count; i++)
            elvModificacoes.expandGroup(i);

        return dialog;
    }

    /**
     * Receives the selected modification ids, the quantity (1 when the text did not parse) and the
     * observation text.
     */
    public interface DialogProdutoModificacaoListener {
        void onProdutoModificacaoClick(List<Integer> idModificacoes, double quantidade, String OBS);
    }
}
