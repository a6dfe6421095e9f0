/*
 * Feeds a RecyclerView with confirmed orders. The public pedidos list is the data source, and
 * onCreateViewHolder inflates one pedido_confirmado_item_rv binding per row. onBindViewHolder
 * hands the Pedido at that position, plus the weakly held Context, to the view holder. The holder
 * builds an observation text from the order's modification list, looking up each product through
 * Produtos.getByID. It pushes both the order and the text into the binding and then forces the
 * binding to run at once. Callers that change pedidos must notify the adapter themselves, since
 * nothing here does.
 */
package br.com.calvovio.comanda1.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.calvovio.comanda1.R;
import br.com.calvovio.comanda1.databinding.PedidoConfirmadoItemRvBinding;
import br.com.calvovio.pdv7.data.Pedido;
import br.com.calvovio.pdv7.data.PedidoProduto;
import br.com.calvovio.pdv7.data.Produtos;

import butterknife.ButterKnife;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PedidosConfirmadosAdapter extends RecyclerView.Adapter<PedidosConfirmadosAdapter.PedidoViewHolder> {

    /**
     * Held weakly so the adapter does not keep the Context alive; ctx.get() returns null once the
     * Context is collected.
     */
    private WeakReference<Context> ctx;

    static class PedidoViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener{

        private final PedidoConfirmadoItemRvBinding mBinding;

        PedidoViewHolder(final PedidoConfirmadoItemRvBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
            // Long clicks are listened for on the wrapper row; onLongClick returns false, so the
            // event is not consumed.
            mBinding.confirmacaoWrapper.setOnLongClickListener(this);
            ButterKnife.bind(binding.getRoot());
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        /**
         * Builds obs as one line per modification: the product name, then the price only when
         * valor is above zero, then a newline, with observacoes appended after the last line. For
         * example, 'Bacon' at 2.5 and 'Sem cebola' at 0, with observacoes 'Bem passado', give
         * 'Bacon (R$ 2.50)\nSem cebola\nBem passado', using the default locale's decimal
         * separator.
         */
        void bindPedido(final Pedido pedido, Context context) {
            mBinding.setItem(pedido);
            String obs = "";
            if (pedido.listaModificacao != null && pedido.listaModificacao.size() > 0) {
                for (PedidoProduto p : pedido.listaModificacao) {
                    Produtos produto = Produtos.getByID(context, p.produto.idProduto);
                    obs += produto.produto;
                    if (p.valor > 0)
                        obs += String.format(" (R$ %.2f)", p.valor);
                    obs += "\n";
                }
                mBinding.setObs(obs + pedido.observacoes);
            } else {
                mBinding.setObs(pedido.observacoes);
            }
            // Applies the new values now rather than on the next frame, so a recycled row is not
            // drawn with the previous order's data.
            mBinding.executePendingBindings();
        }


    }

    public List<Pedido> pedidos = new ArrayList<>();

    public PedidosConfirmadosAdapter(Context context) {
        ctx = new WeakReference<>(context);
    }

    @Override public PedidoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final PedidoConfirmadoItemRvBinding binding = DataBindingUtil
                .inflate(LayoutInflater.from(parent.getContext()), R.layout.pedido_confirmado_item_rv, parent,
                        false);
        return new PedidoViewHolder(binding);
    }

    @Override public void onBindViewHolder(PedidoViewHolder holder, int position) {
        Pedido p = pedidos.get(position);
        holder.itemView.setLongClickable(true);

        holder.bindPedido(p, ctx.get());
    }

    @Override public int getItemCount() {
        // A null list reports zero rows.
        return pedidos == null ? 0 : pedidos.size();
    }
}
