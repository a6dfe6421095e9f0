/*
 * Shows the current order's items and totals, and sends the order when the confirm button is
 * pressed. Bind fills the header from the static WebPedido state and creates the adapter. addItem
 * forwards products chosen elsewhere into that adapter, and onParentRefresh redraws both the item
 * list and the host activity's product grid. Confirming posts the fragment itself as a Runnable.
 * run then works through a validate phase and a send phase, carrying lSend, nTry and nCurentArea
 * between posts on the same Handler.
 */
package br.com.calvovio.comanda1;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calvovio.pdv7.Error;
import br.com.calvovio.pdv7.PedidoAdapter;
import br.com.calvovio.pdv7.TipoPDV;
import br.com.calvovio.pdv7.WebDispositivo;
import br.com.calvovio.pdv7.WebPedido;
import br.com.calvovio.pdv7.WebTerminal;
import br.com.calvovio.pdv7.data.Produtos;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import lib.ParentRefresh;
import lib.Util;

public class PedidoFragment extends Fragment implements ParentRefresh, Runnable {

    private Context mContext;
    PedidoAdapter itensAdpt;
    ProgressDialog pDialog;
    /**
     * Created in onCreateView, which runs on the main thread, so every posted run executes on the
     * main thread's queue.
     */
    Handler process;
    /**
     * Area chosen in the area dialog; 0 means none, and it is reset after each validation.
     */
    int nCurentArea;
    /**
     * Selects the branch run takes: false while validating, true while sending and retrying.
     */
    Boolean lSend;
    /**
     * Number of send attempts made in the current send phase.
     */
    int nTry;

    @BindView(R.id.lvItens)
    ListView lvItens;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    @BindView(R.id.tvProdutoTotal)
    TextView tvProdutoTotal;
    @BindView(R.id.tvServicoTotal)
    TextView tvServicoTotal;
    @BindView(R.id.tvMesaComanda)
    TextView tvMesaComanda;
    @BindView(R.id.tvCliente)
    TextView tvCliente;
    @BindView(R.id.tvEntrada)
    TextView tvEntrada;
    @BindView(R.id.tvConsumacao)
    TextView tvConsumacao;
    @BindView(R.id.btConfirmar)
    Button btConfirmar;
    @BindView(R.id.btViagem)
    ImageButton btViagem;
    @BindView(R.id.tvViagem)
    TextView tvViagem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pedido, container, false);
        mContext = getActivity();

        ButterKnife.bind(this, v);

        // Horizontal divider that fades from transparent to white and back, 3 pixels high.
        lvItens.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0x00FFFFFF, 0xFFFFFFFF, 0x00FFFFFF}));
        lvItens.setDividerHeight(3);

        process = new Handler();
        nCurentArea = 0;
        lSend = false;
        pDialog = null;

        Bind();

        // INVISIBLE rather than GONE keeps the totals' space in the layout when the summary is
        // hidden.
        int visibility = WebTerminal.mostrarResumo ? View.VISIBLE : View.INVISIBLE;

        tvProdutoTotal.setVisibility(visibility);
        tvServicoTotal.setVisibility(visibility);
        tvConsumacao.setVisibility(visibility);
        tvEntrada.setVisibility(visibility);
        tvTotal.setVisibility(visibility);

        return v;
    }

    public void Bind() {
        itensAdpt = new PedidoAdapter(lvItens, R.layout.item_pedido, this);

        // Mesa takes precedence over comanda. With neither set, every header field is blanked and
        // the method returns before btViagem's visibility is touched.
        if (WebPedido.idMesa > 0)
            tvMesaComanda.setText("Mesa: " + WebPedido.idMesa);
        else if (WebPedido.idComanda > 0)
            tvMesaComanda.setText("Comanda: " + WebPedido.idComanda);
        else {
            tvMesaComanda.setText("");
            tvCliente.setText("");
            tvProdutoTotal.setText("");
            tvServicoTotal.setText("");
            tvEntrada.setText("");
            tvConsumacao.setText("");
            tvTotal.setText("");

            return;
        }
        tvCliente.setText(WebPedido.cliente);

        // Formats follow the default locale, so 12.5 shows as "12.50" or "12,50". %.0f%% turns a
        // service percentage of 10.0 into "10%".
        tvProdutoTotal.setText(String.format("Produtos: R$ %.2f", WebPedido.valorProdutos));
        tvServicoTotal.setText(String.format("Serviços: R$ %.2f (%.0f%%)", WebPedido.valorServico, WebPedido.porcentagemServico));
        tvEntrada.setText(String.format("Entrada: R$ %.2f", WebPedido.valorEntrada));
        tvConsumacao.setText(String.format("Cons. Mínima: R$ %.2f", WebPedido.valorConsumacaoMinima));
        tvTotal.setText(String.format("Total: R$ %.2f", WebPedido.valorTotal));
        btViagem.setVisibility(WebTerminal.ProdutoViagem ? View.VISIBLE : View.GONE);
    }

    public void addItem(Produtos prod, boolean showOBS) {
        itensAdpt.addItem(prod, showOBS);
    }

    @Override
    public void onParentRefresh() {
        itensAdpt.Refresh();
        // The host is cast by device type, so a TERMINAL must run inside Terminal and any other
        // type inside Comanda, or the cast throws.
        if(WebDispositivo.tipoPdv == TipoPDV.TERMINAL)
            ((Terminal)getActivity()).ProdutosRefresh();
        else
            ((Comanda)getActivity()).ProdutosRefresh();
    }

    @OnClick({R.id.btConfirmar, R.id.btViagem})
    public void onClick(View v) {
        Util.Vibrate(getActivity(), 50);
        // The send is not done inline: run is posted 100 ms later, so the click handler returns
        // first.
        if(v.getId() == R.id.btConfirmar)
            process.postDelayed(this, 100);
        else if(v.getId() == R.id.btViagem && !PedidoAdapter.Viagem) {
            PedidoAdapter.Viagem = true;
            tvViagem.setVisibility(PedidoAdapter.Viagem ? View.VISIBLE : View.GONE);

            onParentRefresh();
        }
    }

    /**
     * A long press turns travel mode on even if it is already on, and always splits grouped
     * quantities before refreshing.
     */
    @OnLongClick(R.id.btViagem)
    public boolean onLongClick(View v) {
        PedidoAdapter.Viagem = true;
        tvViagem.setVisibility(View.VISIBLE);
        PedidoAdapter.desagruparQuantidades();
        onParentRefresh();
        return true;
    }

    @Override
    public void run() {
        // Send phase. nTry is increased before each call, so the first attempt shows as 1.
        if (lSend) {
            nTry++;
            String t = WebPedido.enviaPedido();
            // "OK" means the order was sent. The login is cleared when the terminal demands
            // authentication every time, and the activity finishes.
            if (t.equals("OK")) {
                pDialog.dismiss();

                if(WebTerminal.autenticarSempre)
                    WebDispositivo.idUsuario = 0;

                Toast.makeText(getActivity(), "Pedido Enviado", Toast.LENGTH_LONG).show();
                Util.Vibrate(getActivity(), 100);
                getActivity().finish();
            } else if (t.startsWith("OK-")) {
                lSend = false;
                pDialog.dismiss();
                Error.Show(getActivity(), t.substring(3));
            } else {
                pDialog.setMessage("Tentativa " + nTry + "\nERRO: " + t);
                // Any other reply is retried after 1 s. Attempts 1, 2 and 3 repost, and a failure
                // at attempt 4 stops and shows the last error.
                if (nTry < 4)
                    process.postDelayed(this, 1000);
                else {
                    lSend = false;
                    pDialog.dismiss();
                    Error.Show(getActivity(), t);
                }
            }
        } else {
            // Validate phase. The chosen area is passed once and then cleared.
            String t = itensAdpt.ValidaPedido(getActivity(), nCurentArea);
            nCurentArea = 0;
            if (t.equals("OK")) {
                nTry = 0;
                lSend = true;
                pDialog = ProgressDialog.show(getActivity(), "", "Enviando Pedido...");
                process.postDelayed(this, 100);
            } else if (t.equals("AREAS")) {
                itensAdpt.SelectArea(mContext, new PedidoAdapter.AreaResult() {
                    @Override
                    public void onSelectArea(int nArea) {
                        nCurentArea = nArea;
                        onClick(btConfirmar);
                    }
                });
            } else {
                Error.Show(getActivity(), t);
            }
        }
    }
}
