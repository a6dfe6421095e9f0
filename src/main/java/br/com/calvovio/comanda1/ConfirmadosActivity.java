/*
 * Hosts a ConfirmadosFragment in a plain fragment activity and reloads its data on every resume.
 * When the fragment reports a failure, the activity finishes with result code 38808 and puts the
 * error text under the MSG extra.
 */
package br.com.calvovio.comanda1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

/**
 * Activity que exibe os itens já confirmados do pedido.
 */

public class ConfirmadosActivity extends FragmentActivity implements ConfirmadosFragment.ConfirmadosCallback {

    ConfirmadosFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmados);

        mFragment = new ConfirmadosFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.confirmados_container, mFragment);
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list whenever the user comes back to this
        // screen.
        mFragment.atualizarDados();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up button is handled the same way as back.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void erro(String msg) {
        Intent i = new Intent();
        i.putExtra("MSG", msg);
        setResult(38808, i);
        finish();
    }
}
