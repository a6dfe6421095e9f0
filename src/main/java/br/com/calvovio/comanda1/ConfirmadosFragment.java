/*
 * Shows the confirmed items of the current order, with totals read from WebPedido's static fields.
 * atualizarDados fills the header from those fields, shows the progress bar and starts
 * RetornarPedidoAsync to fetch the items off the main thread. atualizarRecycler then either merges
 * the items into the adapter or starts another attempt. After two retries that also fail, the host
 * is told through ConfirmadosCallback.erro. onCreateView must have run before atualizarDados,
 * since it sets up the binding, the bound views and the adapter.
 */
package br.com.calvovio.comanda1;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import br.com.calvovio.comanda1.adapter.PedidoViewModel;
import br.com.calvovio.comanda1.adapter.PedidosConfirmadosAdapter;
import br.com.calvovio.comanda1.databinding.FragmentConfirmadosBinding;
import br.com.calvovio.pdv7.WebPedido;
import br.com.calvovio.pdv7.data.Pedido;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lib.Util;

/**
 * Fragment que exibe os itens já confirmados do pedido.
 */

public class ConfirmadosFragment extends Fragment {

    /**
     * Retries made for the current load. A failed first attempt raises it to 1 and a failed second
     * attempt raises it to 2, so the third failure is the one reported.
     */
    int tentativas;

    private PedidosConfirmadosAdapter mAdapter;
    private FragmentConfirmadosBinding mBinding;
    ConfirmadosCallback mCallback;

    @BindView(R.id.confirmados_recycler) protected RecyclerView mRecycler;
    @BindView(R.id.confirmados_progress) ProgressBar mProgressBar;
    @BindView(R.id.layout_fragment_pedido) LinearLayout mPedido;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_confirmados, container, false);
        View view = mBinding.getRoot();

        ButterKnife.bind(this, view);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mAdapter = new PedidosConfirmadosAdapter(getActivity());
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setAdapter(mAdapter);

        return view;
    }

    /**
     * Atualiza os dados exibidos na recycler.
     */
    public void atualizarDados() {

        // Resetting here gives each refresh its own three attempts.
        tentativas = 0;
        vincularPedido();
        mProgressBar.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the order panel's space in the layout while loading, unlike GONE.
        mPedido.setVisibility(View.INVISIBLE);
        new RetornarPedidoAsync(getActivity()).execute();
    }

    private void vincularPedido() {
        PedidoViewModel pedido = new PedidoViewModel();

        // Mesa wins when both ids are positive; when neither is positive, the mesa/comanda text is
        // left unset.
        if (WebPedido.idMesa > 0)
            pedido.setMesaComanda("Mesa: " + WebPedido.idMesa);
        else if (WebPedido.idComanda > 0)
            pedido.setMesaComanda("Comanda: " + WebPedido.idComanda);
        pedido.setCliente(WebPedido.cliente);
        // Formatting uses the pt-BR locale, so 12.5 shows as "Produtos: R$ 12,50".
        pedido.setTotalProdutos(String.format(getCurrentLocale(), "Produtos: R$ %.2f", WebPedido.valorProdutos));
        // "%.0f%%" prints the percentage with no decimals followed by a literal percent sign, so
        // 10.0 becomes "(10%)".
        pedido.setServico(String.format(getCurrentLocale(), "Serviços: R$ %.2f (%.0f%%)", WebPedido.valorServico, WebPedido.porcentagemServico));
        pedido.setEntrada(String.format(getCurrentLocale(), "Entrada: R$ %.2f", WebPedido.valorEntrada));
        pedido.setConsumacaoMinima(String.format(getCurrentLocale(), "Cons. Mínima: R$ %.2f", WebPedido.valorConsumacaoMinima));
        pedido.setTotal(String.format(getCurrentLocale(), "Total: R$ %.2f", WebPedido.valorTotal));
        mBinding.setPedido(pedido);
    }

    /**
     * A new pt-BR Locale is built on each call, whatever the device locale is.
     */
    public Locale getCurrentLocale() {
        return new Locale("pt", "BR");
    }

    @Override
    public void onAttach(Context context) {
        // The host must implement ConfirmadosCallback; attaching to any other context throws at
        // once.
        if (context instanceof ConfirmadosCallback)
            mCallback = (ConfirmadosCallback) context;
        else
            throw new RuntimeException("Context must implement InformacoesFragmentHandler");
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a result arriving after detach reaches no activity; atualizarRecycler
        // checks for null before calling it.
        mCallback = null;
    }

    /**
     * Interface para se comunicar com a activity
     */
    public interface ConfirmadosCallback {

        void erro(String msg);
    }

    /**
     * Assíncrono para obter o pedido no servidor
     */
    class RetornarPedidoAsync extends AsyncTask<Void, Void, Retorno> {

        /**
         * Weak, so a pending request does not keep the activity reachable; get() may then return
         * null, which is passed on as is.
         */
        private final WeakReference<Activity> mActivity;

        RetornarPedidoAsync(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        protected Retorno doInBackground(Void... params) {
            ArrayList<Pedido> itens = new ArrayList<>();
            // retornarPedido fills itens and returns a status text; only "OK" counts as success in
            // atualizarRecycler.
            String msg = WebPedido.retornarPedido(mActivity.get(), itens);
            Log.i(Util.APP, msg);
            return new Retorno(itens, msg);
        }

        @Override
        protected void onPostExecute(Retorno retorno) {
            super.onPostExecute(retorno);
            // onPostExecute runs on the main thread, so the views can be changed from here.
            atualizarRecycler(retorno);
        }
    }

    /**
     * Pairs the fetched item list with the status text so both can travel from doInBackground to
     * onPostExecute as one value.
     */
    static class Retorno {
        private List<Pedido> pedidos;
        private String resultado;

        Retorno(List<Pedido> pedidos, String resultado) {
            this.pedidos = pedidos;
            this.resultado = resultado;
        }

        List<Pedido> getPedidos() {
            return pedidos;
        }

        String getResultado() {
            return resultado;
        }
    }

    private void atualizarRecycler(ConfirmadosFragment.Retorno retorno) {

        // equals is called on the literal, so a null status counts as a failure instead of
        // throwing.
        boolean isOk = "OK".equals(retorno.getResultado());

        // With two retries already made, this third failure stops loading and passes the status
        // text to the host.
        if (tentativas > 1 && ! isOk) {
            mProgressBar.setVisibility(View.GONE);
            // No host is told once the user has left the screen.
            if (mCallback != null)
                mCallback.erro(retorno.getResultado());
        } else if (! isOk) {
            tentativas++;
            // The counter is raised before the new attempt starts, so the next result is checked
            // against the updated count.
            new ConfirmadosFragment.RetornarPedidoAsync(getActivity()).execute();
        } else {
            List<Pedido> pedidos = new ArrayList<>();
            for (Pedido p : retorno.getPedidos()) {
                // contains and indexOf rely on Pedido.equals, so equal items merge into the first
                // one found and their qtd values add up: entries with qtd 1 and 2 become one entry
                // with qtd 3.
                if (pedidos.contains(p)) {
                    //item já adicionado, altera a quantidade do item já existente
                    pedidos.get(pedidos.indexOf(p)).qtd += p.qtd;
                } else {
                    //novo item, adiciona a lista
                    pedidos.add(p);
                }
            }
            // adiciona os itens ao recycler
            mAdapter.pedidos = pedidos;
            // A full refresh is needed because the whole list has been replaced.
            mAdapter.notifyDataSetChanged();

            mProgressBar.setVisibility(View.GONE);
            mPedido.setVisibility(View.VISIBLE);
        }
    }
}
