/*
 * Numeric keypad fragment that builds a digit string from its buttons and shows it in a text view,
 * masked with asterisks when asked. onCreateView wires every key to this class and resets the
 * value to empty. Configure must run after onCreateView and before any key is pressed, because
 * onClick reads the length cap and mask flag that Configure sets. getValor returns the raw digits,
 * whatever the display shows.
 */
package br.com.calvovio.pdv7;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class FragmentTeclado extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    View v;
    Button btEnter, btCancel;
    TextView tvValor;

    String cValor;
    int maxLength;
    /**
     * Boxed flag set by Configure; onClick unboxes it on every key, so it must be set before the
     * first press.
     */
    Boolean Senha;

    public FragmentTeclado() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The keypad's own root is returned; the fragment manager adds it to the container.
        v = inflater.inflate(R.layout.fragment_teclado, container, false);

        v.findViewById(R.id.bt0).setOnClickListener(this);
        v.findViewById(R.id.bt1).setOnClickListener(this);
        v.findViewById(R.id.bt2).setOnClickListener(this);
        v.findViewById(R.id.bt3).setOnClickListener(this);
        v.findViewById(R.id.bt4).setOnClickListener(this);
        v.findViewById(R.id.bt5).setOnClickListener(this);
        v.findViewById(R.id.bt6).setOnClickListener(this);
        v.findViewById(R.id.bt7).setOnClickListener(this);
        v.findViewById(R.id.bt8).setOnClickListener(this);
        v.findViewById(R.id.bt9).setOnClickListener(this);

        btCancel = (Button) v.findViewById(R.id.btCancel);
        btEnter = (Button) v.findViewById(R.id.btEnter);
        btEnter.setOnClickListener(this);

        tvValor = (TextView) v.findViewById(R.id.tvValor);
        cValor = "";
        tvValor.setText(cValor);

        v.findViewById(R.id.btBack).setOnClickListener(this);
        v.findViewById(R.id.btBack).setOnLongClickListener(this);

        return v;
    }

    /**
     * Uses views created in onCreateView. A cap of 0 empties the value on the next key. The cancel
     * button is only made invisible, so it keeps its space in the layout.
     */
    public void Configure(Boolean ocultarCancelar, Boolean senha, int numCaracteres) {
        tvValor.setFocusable(false);
        Senha = senha;
        maxLength = numCaracteres;

        if (ocultarCancelar)
            btCancel.setVisibility(View.INVISIBLE);
    }

    public String getValor() {
        return cValor;
    }

    /**
     * Appends straight to the value and shows it unmasked, without the maxLength cap that onClick
     * applies.
     */
    public void Add(String numero) {
        cValor += numero;
        tvValor.setText(cValor);
    }

    public void clear() {
        cValor = "";
        tvValor.setText(cValor);
    }

    @Override
    public void onClick(View view) {
        // Enter clicks also arrive here but match no branch, so they only re-apply the cap and
        // redraw the display.
        int id = view.getId();

        if (id == R.id.bt0) {
            cValor = cValor + "0";
        } else if (id == R.id.bt1) {
            cValor = cValor + "1";
        } else if (id == R.id.bt2) {
            cValor = cValor + "2";
        } else if (id == R.id.bt3) {
            cValor = cValor + "3";
        } else if (id == R.id.bt4) {
            cValor = cValor + "4";
        } else if (id == R.id.bt5) {
            cValor = cValor + "5";
        } else if (id == R.id.bt6) {
            cValor = cValor + "6";
        } else if (id == R.id.bt7) {
            cValor = cValor + "7";
        } else if (id == R.id.bt8) {
            cValor = cValor + "8";
        } else if (id == R.id.bt9) {
            cValor = cValor + "9";
        } else if (id == R.id.btBack) {
            // Back drops the last digit; an empty value stays empty.
            if (cValor.length() > 0)
                cValor = cValor.substring(0, cValor.length() - 1);
            else
                cValor = "";

        }

        // The cap is applied after the append: with maxLength 4, "1234" plus 5 gives "12345",
        // which is cut back to "1234".
        if (cValor.length() > maxLength) {
            cValor = cValor.substring(0, maxLength);
        }

        // The display gets one asterisk per digit, so "907" shows "***" while cValor keeps the
        // digits.
        if (Senha) {
            String ocultar = "";
            for (int count = 0; count < cValor.length(); count++)
                ocultar = ocultar + "*";

            tvValor.setText(ocultar);
        } else
            tvValor.setText(cValor);
    }

    @Override
    public boolean onLongClick(View view) {
        //limpa resultado
        clear();
        // Returning true consumes the long press, so releasing Back does not also fire a click
        // into onClick.
        return true;
    }
}
