/*
 * Shows an error message in a custom dialog as soon as it is constructed. The layout's OK button
 * uses this object as its click listener, and clicking it dismisses the dialog.
 */
package br.com.calvovio.pdv7;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DialogError implements View.OnClickListener {
    @SuppressLint({"NewApi", "InflateParams"})
    public DialogError(Context context, String mensagem) {
        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.dialog_erro, null);

        // The dialog is assigned before the listener is attached, so onClick always finds a
        // non-null dialog.
        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .create();

        ((TextView)view.findViewById(R.id.tvErro)).setText(mensagem);
        ((Button)view.findViewById(R.id.btOK)).setOnClickListener(this);
        dialog.show();
    }

    public final Dialog dialog; // holds the dialog

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
