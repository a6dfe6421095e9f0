/*
 * Hosts ConfirmadosFragment in an app-compat activity and refreshes it on each resume. When
 * loading fails, it finishes with result code 38808 and the error text under MSG. Unlike
 * ConfirmadosActivity, it also binds the container and adds top padding to it.
 */
package br.com.calvovio.comanda1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Activity para exibir os itens já confirmados do pedido.
 */

public class ConfirmadosTabActivity extends AppCompatActivity implements ConfirmadosFragment.ConfirmadosCallback {

    ConfirmadosFragment mFragment;
    @BindView(R.id.confirmados_container) RelativeLayout mRelative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmados);

        // Must come after setContentView so that the container view exists when mRelative is
        // bound.
        ButterKnife.bind(this);

        mFragment = new ConfirmadosFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.confirmados_container, mFragment);
        ft.commit();

        // Converts 8dp to pixels, rounded to the nearest whole pixel: at density 2.0, 8 * 2.0 +
        // 0.5 = 16.5, which truncates to 16.
        int eightDpAsPixels = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
        mRelative.setPadding(0, eightDpAsPixels, 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFragment.atualizarDados();
    }

    @Override
    public void erro(String msg) {
        Intent i = new Intent();
        i.putExtra("MSG", msg);
        setResult(38808, i);
        finish();
    }
}
