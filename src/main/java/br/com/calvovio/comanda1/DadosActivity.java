/*
 * Shows an InformacoesFragment prefilled with the order number, people count, CPF and client name,
 * then closes the order on the server when the user confirms. On first start the four values come
 * from the intent extras; after a recreation they come from the saved state. Confirming copies the
 * entered data into WebPedido's static fields and runs FecharPedidoAsyncTask, which finishes with
 * RESULT_OK or with 38808 and the error under MSG. Cancelling finishes with result 1.
 */
package br.com.calvovio.comanda1;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import br.com.calvovio.pdv7.InformacoesFragment;
import br.com.calvovio.pdv7.WebPedido;

/**
 * Activity utilizada para exibir a tela de dados antes de finalizar o pedido.
 */

public class DadosActivity extends FragmentActivity implements InformacoesFragment.InformacoesFragmentHandler {

    private static final String NUMERO_PEDIDO = "NUMERO_PEDIDO";
    private static final String QTD_PESSOAS = "QTD_PESSOAS";
    private static final String CLIENTE = "CLIENTE";
    private static final String CPF = "CPF";

    private int mQuantidade;
    private String mInformacoes;
    private String mCliente;
    private String mCpf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dados);

        setTitle("Fechamento de Mesa");
        // Touches outside the window do not close it, so the screen ends only through its buttons
        // or back.
        this.setFinishOnTouchOutside(false);

        Bundle bundle;
        if (savedInstanceState == null) {
            bundle = getIntent().getExtras();
            // The launching intent must carry extras. A missing count defaults to 1 and missing
            // texts default to empty strings.
            mQuantidade = bundle.getInt(QTD_PESSOAS, 1);
            mInformacoes = bundle.getString(NUMERO_PEDIDO, "");
            mCliente = bundle.getString(CLIENTE, "");
            mCpf = bundle.getString(CPF, "");
        } else {
            mQuantidade = savedInstanceState.getInt(QTD_PESSOAS, 1);
            mInformacoes = savedInstanceState.getString(NUMERO_PEDIDO, "");
            mCliente = savedInstanceState.getString(CLIENTE, "");
            mCpf = savedInstanceState.getString(CPF, "");
        }

        // The count is passed as text, so 4 becomes "4".
        InformacoesFragment fragment = InformacoesFragment.newInstance(mInformacoes, String.valueOf(mQuantidade), mCpf, mCliente);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        // onBackPressed finishes the activity directly instead of popping this entry.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(QTD_PESSOAS, mQuantidade);
        outState.putString(CLIENTE, mCliente);
        outState.putString(CPF, mCpf);
        outState.putString(NUMERO_PEDIDO, mInformacoes);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void btFecharContaClicked(int qtdPessoas, String cpf, String nomeCliente) {
        // The entered values are stored in WebPedido's shared fields before the task starts, so
        // they are already in place when fechar runs on the background thread.
        WebPedido.quantidadePessoas = qtdPessoas;
        WebPedido.cpf = cpf;
        WebPedido.cliente = nomeCliente;

        new FecharPedidoAsyncTask(this).execute();
    }

    @Override
    public void btCancelarClicked() {
        setResult(1);
        finish();
    }

    /**
     * Assíncrono para fechar o pedido no servidor.
     */
    static class FecharPedidoAsyncTask extends AsyncTask<Void, Void, String> {

        /**
         * A strong reference, so the activity stays reachable until the task finishes.
         */
        private final Activity act;

        protected FecharPedidoAsyncTask(Activity act) {
            this.act = act;
        }

        @Override
        protected String doInBackground(Void... params) {
            return WebPedido.fechar(1);
        }

        @Override
        protected void onPostExecute(String s) {
            // Any text other than "OK" is treated as an error message and handed back to the
            // caller.
            if (s.equals("OK"))
                act.setResult(Activity.RESULT_OK);
            else {
                Intent i = new Intent();
                i.putExtra("MSG", s);
                act.setResult(38808, i);
            }
            act.finish();
        }
    }
}
