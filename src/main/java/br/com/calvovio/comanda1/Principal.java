/*
 * Base activity for the order screens, supplying the shared options menu, the back-press guard and
 * the handling of screens it launches. The close action either opens a data form or asks for
 * confirmation and closes the order directly. The reference action edits the order's location text
 * and sends it through AtualizarReferencia. The product-list action opens the confirmed items.
 * Results from launched screens come back to onActivityResult, keyed by the two request codes, and
 * subclasses supply FiltraProdutos.
 */
package br.com.calvovio.comanda1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.calvovio.pdv7.Error;
import br.com.calvovio.pdv7.IPDV7main;
import br.com.calvovio.pdv7.PedidoAdapter;
import br.com.calvovio.pdv7.TipoPDV;
import br.com.calvovio.pdv7.WebDispositivo;
import br.com.calvovio.pdv7.WebPedido;
import br.com.calvovio.pdv7.WebTerminal;

import java.util.Date;

import lib.Util;

public abstract class Principal extends Activity implements IPDV7main {

    /**
     * Request codes only need to differ from each other so onActivityResult can tell which screen
     * returned.
     */
    private static final int DADOS_REQUEST = 123523241;
    private static final int CONFIRMADOS_REQUEST = 125512354;
    /**
     * Held in a field so the button listener, created later, reads the same EditText.
     */
    private EditText ref;
    private Date dtLast = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case DADOS_REQUEST:
                switch (resultCode) {
                    // The data form succeeded, so the login is cleared when every order must be
                    // authenticated, and this screen closes too.
                    case RESULT_OK:
                        if(WebTerminal.autenticarSempre)
                            WebDispositivo.idUsuario = 0;
                        finish();
                        break;

                    // failure result carrying an error message
                    case 38808:
                        // Without an Intent nothing is shown.
                        if (data != null)
                            Error.Show(this, data.getStringExtra("MSG"));
                        break;
                }
                break;
            case CONFIRMADOS_REQUEST:
                switch (resultCode) {
                    case 38808:
                        if (data != null)
                            Error.Show(this, data.getStringExtra("MSG"));
                        break;
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        // This adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    @SuppressLint("InflateParams")
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;

            case R.id.action_fechar:
                // Tables, and terminals set to ask for the number of people, go through
                // DadosActivity with the current people count, order info, client and CPF.
                // Otherwise the user only confirms.
                if(WebPedido.idMesa > 0 || WebTerminal.solicitarpessoas) {
                    Intent i = new Intent(this, DadosActivity.class);
                    i.putExtra("QTD_PESSOAS", WebPedido.quantidadePessoas);
                    i.putExtra("NUMERO_PEDIDO", WebPedido.info());
                    i.putExtra("CLIENTE", WebPedido.cliente);
                    i.putExtra("CPF", WebPedido.cpf);
                    startActivityForResult(i, DADOS_REQUEST);
                }else{
                    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                    dlg.setTitle("Solicitar Conta");
                    dlg.setMessage("Fechar " + WebPedido.info());
                    dlg.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // fechar returns "OK" on success or else the text to show, and on
                            // error the screen stays open.
                            String t = WebPedido.fechar(1);
                            if(t.equals("OK")) {
                                if(WebTerminal.autenticarSempre)
                                    WebDispositivo.idUsuario = 0;
                                finish();
                            }
                            else {
                                Error.Show(Principal.this, t);
                            }
                        }
                    });
                    dlg.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dlg.show();
                }
                // Only this case returns directly; the other cases break and fall through to
                // super.onOptionsItemSelected.
                return true;

            case R.id.action_referencia:
                ref = new EditText(this);
                ref.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                ref.setHint("Referência");
                ref.setText(WebPedido.referenciaLocalizacao);
                // Null listeners are given here and the real ones after show(), because getButton
                // returns the buttons only once the dialog is shown.
                final AlertDialog referencia = new AlertDialog.Builder(this).setView(ref).setTitle("Referencia").setPositiveButton("OK", null).setNegativeButton("Cancelar", null).create();
                referencia.show();

                referencia.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String t = ref.getText().toString();
                        // With referenciaMesa on, the text must parse as an int. "12" passes,
                        // while "12A" or an empty field shows an error and closes without saving.
                        if(WebTerminal.referenciaMesa){
                            boolean erro = false;
                            try{
                                Integer.parseInt(t);
                            }catch (Exception e){
                                erro = true;
                            }

                            if(erro) {
                                Error.Show(Principal.this, "Informe somente o número da mesa");
                                referencia.dismiss();
                                return;
                            }
                        }

                        // The static field is updated before the background update starts, and the
                        // order type and GUID identify the order.
                        WebPedido.referenciaLocalizacao = t;
                        new AtualizarReferencia().execute(new AtualizarReferencia.ParametrosReferencia(WebPedido.idTipoPedido, WebPedido.guidIdentificacao, WebPedido.referenciaLocalizacao));
                        referencia.dismiss();
                    }
                });
                referencia.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.HideKeyboard(referencia.getCurrentFocus());
                        referencia.dismiss();
                    }
                });
                break;

            case R.id.action_listaProdutos:
                // Terminals open the tabbed confirmed list and other device types the plain one.
                // Both report back under CONFIRMADOS_REQUEST.
                if (WebDispositivo.tipoPdv == TipoPDV.TERMINAL)
                    startActivityForResult(new Intent(this, ConfirmadosTabActivity.class), CONFIRMADOS_REQUEST);
                else
                    startActivityForResult(new Intent(this, ConfirmadosActivity.class), CONFIRMADOS_REQUEST);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    abstract void FiltraProdutos(Integer categoria, String nome, boolean lStart);

    @Override
    public void onBackPressed() {
        // With pending items, leaving needs a second press 1 to 3 whole seconds after the last
        // one. On the first press dtLast is null and becomes now, so s is 0 and the toast shows. A
        // press 2 s later gives s = 2 and leaves. Presses under 1 s later (s = 0) or 5 s later (s
        // = 5) show the toast again and restart the window.
        if(PedidoAdapter.PedidoCount() > 0) {
            Date dt = new Date();

            if(dtLast == null)
                dtLast = dt;

            long s = (dt.getTime() - dtLast.getTime()) / 1000;
            if (s <= 0 || s >= 4) {
                Toast.makeText(Principal.this, "Há itens pendentes!\nClique novamente para sair", Toast.LENGTH_SHORT).show();
                dtLast = dt;
                return;
            }
        }

        super.onBackPressed();
    }
}
