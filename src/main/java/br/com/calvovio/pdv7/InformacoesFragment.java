/*
 * Bill-closing form that collects the number of people, a CPF/CNPJ field and a client field, then
 * hands them to its host. newInstance packs the initial values into arguments, onCreate unpacks
 * them, and onCreateView fills the fields and wires validation and the repeating +/- buttons. The
 * host activity must implement InformacoesFragmentHandler, which onAttach checks. Fechar Conta
 * validates the fields, shows the loading overlay and passes the values to btFecharContaClicked,
 * while Cancelar calls btCancelarClicked.
 */
package br.com.calvovio.pdv7;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class InformacoesFragment extends Fragment {

    private static final String QUANTIDADE_PESSOAS = "param1";
    private static final String CPF = "param2";
    private static final String CLIENTE = "param3";
    private static final String INFORMACAO = "param4";

    private EditText mQtdPessoas;
    private EditText mCpf;
    private EditText mCliente;
    private Button mFecharConta;

    private Locale mLocale;

    private InformacoesFragmentHandler mHandler;

    private String msQtdPessoas;
    private String msCpf;
    private String msCliente;
    private String msInfo;

    public InformacoesFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment InformacoesFragment.
     */
    public static InformacoesFragment newInstance(String info, String qtdPessoas, String cpf, String cliente) {
        InformacoesFragment fragment = new InformacoesFragment();
        Bundle args = new Bundle();
        args.putString(INFORMACAO, info);
        args.putString(QUANTIDADE_PESSOAS, qtdPessoas);
        args.putString(CPF, cpf);
        args.putString(CLIENTE, cliente);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The count falls back to 1 when the argument is missing, not a number, or not
            // positive. For example, "3" stays "3", while "abc" and "-2" both become "1".
            // Integer.valueOf on null also throws NumberFormatException, so a missing value takes
            // the same path.
            int numPessoas = 1;

            try {
                numPessoas = Integer.valueOf(getArguments().getString(QUANTIDADE_PESSOAS));
            } catch (NumberFormatException ignored) {
            }

            msQtdPessoas = String.valueOf((numPessoas > 0 ? numPessoas : 1));
            msCpf = getArguments().getString(CPF);
            msCliente = getArguments().getString(CLIENTE);
            msInfo = getArguments().getString(INFORMACAO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_informacoes, container, false);

        // Captured once here; adicionarPessoas uses it to format the count.
        mLocale = Locale.getDefault();

        ((TextView) view.findViewById(R.id.tvFecharConta)).setText(msInfo);

        mCliente = (EditText) view.findViewById(R.id.etCliente);

        TextView mClienteTitle = (TextView) view.findViewById(R.id.tvCliente);

        mQtdPessoas = (EditText) view.findViewById(R.id.etNumeroPessoas);
        mCpf = (EditText) view.findViewById(R.id.etCpf);

        // Checks the field on each keystroke with isClicked false. Only 11- or 14-digit values are
        // judged, so other lengths clear the error and re-enable the button.
        TextWatcher twCpf = new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                ValidateFecharConta(false);
            }

        };

        // The same live check for the client field; it is attached below only when the client type
        // is CPFCNPJ.
        TextWatcher twCliente = new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                ValidateFecharConta(false);
            }

        };

        mCpf.addTextChangedListener(twCpf);

        TextView btCancelar = (TextView) view.findViewById(R.id.tvCancelar);
        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.btCancelarClicked();
            }
        });

        mFecharConta = (Button) view.findViewById(R.id.btFecharConta);
        mFecharConta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A failed check leaves the form visible, with the field errors shown and the
                // button disabled.
                if (!ValidateFecharConta(true))
                    return;

                final View flLoad = view.findViewById(R.id.flLoading);
                final View flMain = view.findViewById(R.id.info_main);

                // Swaps the form for the loading view; nothing in this class makes the form
                // visible again afterwards.
                flLoad.setVisibility(View.VISIBLE);
                flMain.setVisibility(View.INVISIBLE);

                // CPF and client are passed as typed and may be empty strings; an empty or zero
                // count is taken as 1, as the - button does.
                adicionarPessoas(0);
                mHandler.btFecharContaClicked(Integer.valueOf(mQtdPessoas.getText().toString()), mCpf.getText().toString(), mCliente.getText().toString());
            }
        });

        View.OnClickListener oclBtnPessoas = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both buttons: the plus button's id gives +1, any other gives
                // -1. With the 200/200 RepeatListener below, holding a button changes the count
                // once on touch, again after 200 ms, and then every 200 ms until release.
                int dif = (v.getId()) == R.id.btnMaisPessoas ? 1 : -1;
                adicionarPessoas(dif);
            }
        };

        //Configure button
        RepeatListener rlListener = new RepeatListener(200, 200, oclBtnPessoas);
        ((Button) view.findViewById(R.id.btnMaisPessoas)).setOnTouchListener(rlListener);
        ((Button) view.findViewById(R.id.btnMenosPessoas)).setOnTouchListener(rlListener);

        // Only non-blank argument values are filled in; blank ones leave the layout's text.
        if (StringUtils.isNotBlank(msCpf)) {
            mCpf.setText(msCpf);
        }
        if (StringUtils.isNotBlank(msQtdPessoas)) {
            mQtdPessoas.setText(msQtdPessoas);
        }
        if (StringUtils.isNotBlank(msCliente)) {
            mCliente.setText(msCliente);
        }

        // Appends the current client type's label, on a new line, under the field's title.
        mClienteTitle.setText(mClienteTitle.getText() + "\n" + WebTerminal.tipoCliente.getLabel());

        // CPFCNPJ falls through into TELEFONE, so it gets both the live validator and numeric
        // input. EMAIL gets an e-mail keyboard, and any other type keeps the layout's input type.
        switch (WebTerminal.tipoCliente) {
            case CPFCNPJ:
                mCliente.addTextChangedListener(twCliente);
            case TELEFONE:
                mCliente.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case EMAIL:
                mCliente.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
        }

        return view;
    }

    /**
     * Validates both document fields, sets errors on them, enables Fechar Conta only when neither
     * field has an error, and returns that result. Lengths 11 and 14 are checked as CPF and CNPJ;
     * any other non-empty length is flagged only when isClicked. So typing 5 digits shows no
     * error, but pressing the button then shows "Documento inválido". Empty fields always pass.
     */
    private boolean ValidateFecharConta(boolean isClicked) {
        // Errors are cleared first so a corrected field re-enables the button; the client field is
        // judged only for the CPFCNPJ type.
        mCliente.setError(null);

        if (WebTerminal.tipoCliente == TipoCliente.CPFCNPJ) {
            String cliente = mCliente.getText().toString();
            if (cliente.length() == 11) {
                if (!CNP.isValidCPF(cliente)) {
                    mCliente.setError("CPF Inválido");
                }
            } else if (cliente.length() == 14) {
                if (!CNP.isValidCNPJ(cliente)) {
                    mCliente.setError("CNPJ Inválido");
                }
            } else {
                if (isClicked && cliente.length() > 0) {
                    mCliente.setError("Documento inválido");
                }
            }
        }

        String cpf = mCpf.getText().toString();
        mCpf.setError(null);

        if (cpf.length() == 11) {
            if (!CNP.isValidCPF(cpf)) {
                mCpf.setError("CPF Inválido");
            }
        } else if (cpf.length() == 14) {
            if (!CNP.isValidCNPJ(cpf)) {
                mCpf.setError("CNPJ Inválido");
            }
        } else {
            if (isClicked && cpf.length() > 0) {
                mCpf.setError("Documento inválido");
            }
        }

        boolean isValido = mCpf.getError() == null && mCliente.getError() == null;
        mFecharConta.setEnabled(isValido);
        return isValido;
    }

    /**
     * Parses the count, adds dif and clamps the result to at least 1. For example, "" with +1
     * gives 1, "1" with -1 gives 0, which is clamped to 1, and "5" with +1 gives 6. A dif of 0
     * only normalises the text.
     */
    private void adicionarPessoas(int dif) {
        int num = 0;
        try {
            //getText whould never be null in this case
            num = Integer.valueOf(mQtdPessoas.getText().toString());
        } catch (NumberFormatException ignored) {
        }

        num += dif;
        if (num <= 0) {
            num = 1;
        }

        mQtdPessoas.setText(String.format(mLocale, "%d", num));
        // Selecting the whole text lets the next typed digit replace the number instead of being
        // appended to it.
        mQtdPessoas.selectAll();
    }


    /**
     * Turns a held press into repeated calls to clickListener, using a Handler bound to the thread
     * that creates the listener. One instance can serve several views, because downView records
     * which view is being held.
     */
    public class RepeatListener implements View.OnTouchListener {

        private Handler handler = new Handler();

        private int initialInterval;
        private final int normalInterval;
        private final View.OnClickListener clickListener;

        private View downView;

        private Runnable handlerRunnable = new Runnable() {
            @Override
            public void run() {
                // Reschedules itself before calling the listener, so repeats keep coming every
                // normalInterval until removeCallbacks runs on release.
                handler.postDelayed(this, normalInterval);
                clickListener.onClick(downView);
            }
        };

        public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
            if (clickListener == null)
                throw new IllegalArgumentException("null runnable");
            if (initialInterval < 0 || normalInterval < 0)
                throw new IllegalArgumentException("negative interval");
            this.initialInterval = initialInterval;
            this.normalInterval = normalInterval;
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Removing pending callbacks first stops a second press from starting a second
                    // repeat loop.
                    handler.removeCallbacks(handlerRunnable);
                    handler.postDelayed(handlerRunnable, initialInterval);
                    downView = view;
                    downView.setPressed(true);
                    // Fires the first click at once. Returning true consumes the touch, so the
                    // view's own click handling never runs.
                    clickListener.onClick(view);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(handlerRunnable);
                    downView.setPressed(false);
                    downView = null;
                    return true;
            }
            return false;
        }
    }

    @Override
    public void onAttach(Context context) {
        // The host activity is the callback target; attaching to any other context fails
        // immediately.
        if (!(context instanceof InformacoesFragment.InformacoesFragmentHandler)) {
            throw new RuntimeException("Context must implement InformacoesFragmentHandler");
        }
        mHandler = (InformacoesFragment.InformacoesFragmentHandler) context;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached activity.
        mHandler = null;
    }

    public interface InformacoesFragmentHandler {

        void btFecharContaClicked(int qtdPessoas, String cpf, String cliente);

        void btCancelarClicked();

    }
}
