/*
 * Lets a logged-in user pick a table (mesa) or a comanda and type its number on the on-screen
 * keypad or a hardware keyboard, then checks that number with WebPedido.validarMesaComanda in a
 * background task. The reply decides what happens next: a "[B101]" reply leads to CheckInActivity
 * when opening comandas is allowed, "OK" leads to the order screen (Terminal or Comanda, by
 * tipoPdv), sometimes after asking for a location reference, and anything else is shown as an
 * error. The selected type lives in the static nTipo and the keypad in the static fTeclado, so
 * both carry over between instances and into the background task.
 */
package br.com.calvovio.comanda1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.calvovio.pdv7.FragmentTeclado;
import br.com.calvovio.pdv7.PedidoAdapter;
import br.com.calvovio.pdv7.Services.ComandaFecharServices;
import br.com.calvovio.pdv7.TipoPDV;
import br.com.calvovio.pdv7.WS2.Model.SaldoComanda;
import br.com.calvovio.pdv7.WS2.Promise;
import br.com.calvovio.pdv7.WS2.PromiseCatch;
import br.com.calvovio.pdv7.WS2.PromiseThen;
import br.com.calvovio.pdv7.WebDispositivo;
import br.com.calvovio.pdv7.WebPedido;
import br.com.calvovio.pdv7.WebTerminal;

import lib.Util;

public class MesaComandaActivity extends Activity implements View.OnClickListener, View.OnKeyListener {

    /**
     * Static and public, so it can outlive this activity; onCreate, onResume and the reference
     * flow dismiss and clear it.
     */
    public static ProgressDialog pDialog;

    /**
     * Reference field of the dialog shown after an "OK" reply; it is held statically so the
     * dialog's click handler can read it.
     */
    static EditText ref;

    /**
     * 1 selects a table and 2 a comanda; it is static, so the last choice is kept when the screen
     * is reopened.
     */
    static int nTipo = 1;

    Button btCancel;
    Button btEnter;

    TextView tvComanda;
    TextView tvMesa;
    EditText tvValor;
    ViewGroup rootElement;

    static FragmentTeclado fTeclado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The null assignment on the next line runs every time, whatever its indentation suggests.
        if (pDialog!=null) pDialog.dismiss();
            pDialog = null;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mesacomanda);

        rootElement = (ViewGroup)findViewById(R.id.mesacomandaid);

        tvComanda = (TextView)findViewById(R.id.tvComandas);
        tvMesa    = (TextView)findViewById(R.id.tvMesas);

        btEnter   = (Button)findViewById(R.id.btEnter);
        btCancel  = (Button)findViewById(R.id.btCancel);

        tvValor   = (EditText)findViewById(R.id.tvValor);

        tvMesa.setOnKeyListener(this);
        tvComanda.setOnKeyListener(this);

        if (WebDispositivo.tipoPdv == TipoPDV.TERMINAL)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        fTeclado   = (FragmentTeclado)getFragmentManager().findFragmentById(R.id.ftc);

        fTeclado.Configure(false, false, 12);

        if (getActionBar() != null) {
            getActionBar().setTitle(WebDispositivo.pdvNome);
        }

        ColorMesaComanda();

        tvComanda.setOnClickListener(this);
        tvMesa.setOnClickListener(this);
        btEnter.setOnClickListener(this);
        btCancel.setOnClickListener(this);
    }

    void ColorMesaComanda() {
        // The selected type gets the first colour and the other field the second.
        tvMesa.setBackgroundColor(nTipo==1?0xff60ffff:0xff00c0c0);
        tvComanda.setBackgroundColor(nTipo==2?0xff60ffff:0xff00c0c0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (pDialog!=null) pDialog.dismiss();
            pDialog = null;

        // Leaves when no user is logged in, for example after btCancel has set idUsuario to 0.
        if (WebDispositivo.idUsuario==null || WebDispositivo.idUsuario==0)
            finish();
    }

    @Override
    public void onClick(View v) {
        Util.Vibrate(this,100);

        long nValor = Util.getLong(fTeclado.getValor());

        // Numbers above 1,000,000 are always treated as comandas, so typing 1500000 and tapping
        // Mesas still sets nTipo to 2.
        if (v.getId() == R.id.tvComandas || nValor > 1000000L) {
            nTipo = 2;
        }
        else if (v.getId() == R.id.tvMesas) {
            nTipo = 1;
        }

        ColorMesaComanda();

        if (v.getId() == R.id.btCancel) {
            // Cancel logs the user out by clearing idUsuario before closing.
            WebDispositivo.idUsuario = 0;
            finish();
        }
        else if (nTipo > 0 && nValor > 0) {
            // For example, keypad "12" followed by a tap on Mesas gives nTipo 1 and validates
            // table 12.
            new ValidateReference().execute(nValor);
        }
        else if (nTipo == 0) {
            br.com.calvovio.pdv7.Error.Show(MesaComandaActivity.this, "Informe o tipo de atendimento e número");
        }

        fTeclado.clear();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) return true;

            // getUnicodeChar turns the key event into its digit character for the keypad.
            fTeclado.Add(Character.toString((char) event.getUnicodeChar()));

            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) return true;

            btEnter.callOnClick();

            return true;
        }

        return false;
    }

    /**
     * Runs validarMesaComanda off the UI thread behind a progress dialog, then routes on the
     * reply; it also serves as the Promise callback for ComandaFecharServices.
     */
    class ValidateReference extends AsyncTask<Object,Void,Void> implements PromiseThen<SaldoComanda>, PromiseCatch {
		private ProgressDialog dialog;
		private String cResult;
		
		/**
		 * Kept from doInBackground so that onPostExecute and the redirects can use the number.
		 */
		long nMesaComanda = 0;
		
		@Override
	    protected void onPreExecute() {
			dialog = ProgressDialog.show(MesaComandaActivity.this,"", "Carregando");
	    }
		
		@Override
		protected Void doInBackground(Object... args) {
			// args[0] is the boxed long passed to execute in onClick.
			nMesaComanda = (long)args[0];
			
			// Tables go in the int argument and comandas in the long one, with the other left at
			// zero; a table number is narrowed to int.
			if (nTipo == 1)
				cResult = WebPedido.validarMesaComanda((int)nMesaComanda, 0L);
			else
				cResult = WebPedido.validarMesaComanda(0, nMesaComanda);
			
			return null;
		}
		
	    @Override
	    protected void onPostExecute(final Void nada) {
	    	// A "[B101]" reply opens check-in unless WebTerminal.abrirComanda is "NAO" in any
	    	// letter case; in that case it falls through to the error branch.
	    	if (cResult.startsWith("[B101]") && !WebTerminal.abrirComanda.equalsIgnoreCase("NAO")) {
	    		CheckInActivity.ComandaNumero = nMesaComanda;
	    		
	    		// Comanda numbers above 1,000,000 are first looked up through
	    		// ComandaFecharServices, and Then stores the returned number before check-in.
	    		if (nMesaComanda > 1000000) {
                    ComandaFecharServices services = new ComandaFecharServices(MesaComandaActivity.this.getApplication(), nMesaComanda, new Promise<>(this, this, false));
                    services.ConsultaComanda();
                }
                else {
                    Util.StartActivityAnim(MesaComandaActivity.this, CheckInActivity.class);
                }
	    	}
	    	else if (cResult.equals("OK")) {

                // The reference is asked for only for comandas, only when the terminal requires
                // one, and only when the current reference is an empty string rather than null.
                if (nTipo == 2 && WebTerminal.solicitarRef && WebPedido.referenciaLocalizacao != null && "".equals(WebPedido.referenciaLocalizacao)) {
                    LayoutInflater inflater = LayoutInflater.from(MesaComandaActivity.this);
                    View layoutReferencia = inflater.inflate(R.layout.dialog_referencia, rootElement, false);

                    ref = (EditText) layoutReferencia.findViewById(R.id.etRef);

                    new AlertDialog.Builder(MesaComandaActivity.this)
                            .setView(layoutReferencia)
                            .setTitle("Referencia")
                            .setIconAttribute(android.R.attr.dialogIcon)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int which) {

                                    String cReferencia = ref.getText().toString();

                                    // With referenciaMesa set, the reference must parse as an int;
                                    // otherwise an error is shown and the dialog closes without
                                    // saving.
                                    if (WebTerminal.referenciaMesa) {
                                        try {
                                            Integer.parseInt(cReferencia);
                                        }
                                        catch(Exception ex) {
                                            br.com.calvovio.pdv7.Error.Show(MesaComandaActivity.this, "Informe somente o número da mesa");
                                            dialog.cancel();
                                            return;
                                        }
                                    }

                                    WebPedido.referenciaLocalizacao = cReferencia;

                                    new AtualizarReferencia().execute(new AtualizarReferencia.ParametrosReferencia(WebPedido.idTipoPedido, WebPedido.guidIdentificacao, WebPedido.referenciaLocalizacao));

                                    // The order screen opens 500 ms after the update is started:
                                    // PedidoStart runs first, then the keyboard is hidden and any
                                    // pDialog is cleared.
                                    final Handler thrMonitor = new Handler();

                                    thrMonitor.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            PedidoAdapter.PedidoStart();

                                            if (WebDispositivo.tipoPdv == TipoPDV.TERMINAL) {
                                                Util.StartActivityAnim(MesaComandaActivity.this, Terminal.class);
                                            }
                                            else {
                                                Util.StartActivityAnim(MesaComandaActivity.this, Comanda.class);
                                            }

                                            Util.HideKeyboard(ref);

                                            if (pDialog!=null) {
                                                pDialog.dismiss();
                                                pDialog = null;
                                            }
                                        }
                                    }, 500);
                                }
                            })
                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
                else {
                    // Without a reference prompt, the order starts at once.
                    PedidoAdapter.PedidoStart();

                    if (WebDispositivo.tipoPdv==TipoPDV.TERMINAL)
                        Util.StartActivityAnim(MesaComandaActivity.this, Terminal.class);
                    else
                        Util.StartActivityAnim(MesaComandaActivity.this, Comanda.class);
                }
            }
	    	else
	    		br.com.calvovio.pdv7.Error.Show(MesaComandaActivity.this, cResult);
	    	
	    	// Runs for every reply, including while the reference dialog is still open, so the
	    	// keypad is always emptied and the progress dialog dismissed.
	    	fTeclado.clear();
	    	
	    	dialog.dismiss();
	    }
	    
	    @Override
	    public void Catch(String erro) {
	    	br.com.calvovio.pdv7.Error.Show(MesaComandaActivity.this, erro);
	    }

        @Override
        public void Then(SaldoComanda saldo) {
            if (saldo.Numero!=null) {
                CheckInActivity.ComandaNumero = saldo.Numero.intValue();
            }

            Util.StartActivityAnim(MesaComandaActivity.this, CheckInActivity.class);
        }
    }
}
