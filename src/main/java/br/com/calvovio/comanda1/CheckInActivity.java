/*
 * Checks a customer into the comanda numbered ComandaNumero, using a value typed on the
 * FragmentTeclado keypad. The caller sets the static ComandaNumero before starting the screen.
 * onCreate sets the keypad's length and the prompt text from WebTerminal.tipoCliente. Enter sends
 * the value to ComandaCheckInServices. When that calls back, a new order is started, Terminal or
 * Comanda opens depending on WebDispositivo.tipoPdv, and this screen closes. Cancel acts as Back.
 */
package br.com.calvovio.comanda1;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.calvovio.pdv7.FragmentTeclado;
import br.com.calvovio.pdv7.PedidoAdapter;
import br.com.calvovio.pdv7.Services.ComandaCheckInServices;
import br.com.calvovio.pdv7.TipoCliente;
import br.com.calvovio.pdv7.TipoPDV;
import br.com.calvovio.pdv7.WS2.PromiseThen;
import br.com.calvovio.pdv7.WebDispositivo;
import br.com.calvovio.pdv7.WebTerminal;

import lib.Util;

public class CheckInActivity extends Activity implements View.OnClickListener {

    Button btEnter;
    Button btCancel;
    FragmentTeclado fTeclado;
    /**
     * Static and read in onCreate for the title, so it must be set before the activity is created.
     */
    public static long ComandaNumero;
    TextView tvComandaNumero;
    TextView tvTipoCliente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin);

        fTeclado = (FragmentTeclado) getFragmentManager().findFragmentById(R.id.ftc);
        if (WebTerminal.tipoCliente == TipoCliente.TELEFONE) {
            // The third argument is 11 for the telephone customer type and 14 for any other type.
            fTeclado.Configure(false, false, 11);
        } else {
            fTeclado.Configure(false, false, 14);
        }
        btEnter = (Button) findViewById(R.id.btEnter);
        btEnter.setOnClickListener(this);

        btCancel = (Button) findViewById(R.id.btCancel);
        btCancel.setOnClickListener(this);

        tvComandaNumero = (TextView) findViewById(R.id.tvComandaNumero);
        tvComandaNumero.setText("COMANDA " + ComandaNumero);

        tvTipoCliente = (TextView) findViewById(R.id.tvTipoCliente);
        // Each of the two known types has its own prompt; any other value gets the combined
        // prompt.
        if (WebTerminal.tipoCliente == TipoCliente.CPFCNPJ)
            tvTipoCliente.setText(R.string.checkinCPF);
        else if (WebTerminal.tipoCliente == TipoCliente.TELEFONE)
            tvTipoCliente.setText(R.string.checkinTelefone);
        else
            tvTipoCliente.setText(R.string.checkinCPFTelefone);
    }

    @Override
    public void onClick(View view) {
        Util.Vibrate(this, 100);
        // Any click that is not Cancel is treated as Enter.
        if (view.getId() == R.id.btCancel) {
            onBackPressed();
        } else {
            String valor = fTeclado.getValor();
            // The value is read before the keypad is cleared, so the cleared keypad does not
            // affect the request.
            fTeclado.clear();

            new ComandaCheckInServices(this, ComandaNumero, valor, new PromiseThen<Integer>() {
                @Override
                public void Then(Integer result) {
                    // The order is started before the next screen opens, so that screen begins
                    // with a fresh order.
                    PedidoAdapter.PedidoStart();
                    if (WebDispositivo.tipoPdv == TipoPDV.TERMINAL) {
                        Util.StartActivityAnim(CheckInActivity.this, Terminal.class);
                    } else {
                        Util.StartActivityAnim(CheckInActivity.this, Comanda.class);
                    }
                    // Finishing removes the check-in screen from the back stack, so Back from the
                    // order does not return here.
                    CheckInActivity.this.finish();
                }
            });

        }
    }

}
