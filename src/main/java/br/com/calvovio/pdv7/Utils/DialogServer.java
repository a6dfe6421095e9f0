/*
 * Asks the user for the server address in a dialog that reports through the PromiseThen callback
 * whether it closed by OK (true) or Cancelar (false). A single EditText is created once and reused
 * by every dialog built. FindServer fills it from a UDP discovery reply and CurrentServer from
 * WebTerminal.server, and both return this so they can be chained before Show. OK only saves the
 * address to the default SharedPreferences under WebTerminal.prefServer; WebTerminal.server itself
 * is not changed here.
 */
package br.com.calvovio.pdv7.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.calvovio.pdv7.UDP;
import br.com.calvovio.pdv7.WS2.PromiseThen;
import br.com.calvovio.pdv7.WebTerminal;

import org.apache.commons.lang3.StringUtils;

public class DialogServer implements DialogInterface.OnClickListener {
    private PromiseThen<Boolean> finishCallBack;
    private Context context;
    private EditText ipServidor;

    public DialogServer(Context activity, PromiseThen<Boolean> finishCallBack) {
        this.finishCallBack = finishCallBack;
        this.context = activity;
        ipServidor = new EditText(context);
        ipServidor.setMaxLines(1);
        ipServidor.setSelectAllOnFocus(true);
        ipServidor.setSingleLine();
        // URI keyboard without suggestions, since the field holds an IP or host name.
        ipServidor.setInputType(InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        ipServidor.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public DialogServer FindServer() {
        // Each reply overwrites whatever the user typed, with the caret placed after the text.
        UDP.SendMessage("PDV7:WS2", new UDP.IUDPResult() {
            @Override
            public void Receive(final String message) {
                // The reply comes on the UDP thread: the EditText is changed on its own thread.
                ipServidor.post(new Runnable() {
                    @Override
                    public void run() {
                        ipServidor.setText(message);
                        ipServidor.setSelection(message.length());
                    }
                });
            }
        });
        return this;
    }

    public DialogServer CurrentServer() {
        ipServidor.setText(WebTerminal.server);
        return this;
    }

    // Shows the dialog with an OK button that keeps it open while the address is empty.
    public AlertDialog Show() {
        final AlertDialog dialog = DialogBuilder().show();
        // The button exists only after show(), and replacing its listener stops AlertDialog from
        // dismissing on its own, so onClick decides when to close.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogServer.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        return dialog;
    }

    public AlertDialog.Builder DialogBuilder() {
        // A new dialog after "Cancelar" (Enter retries) takes the EditText from the old one.
        if (ipServidor.getParent() != null)
            ((ViewGroup) ipServidor.getParent()).removeView(ipServidor);
        // Not cancelable, so the back key or a touch outside cannot close it; the only ways out
        // are OK with a non-blank value or Cancelar, and each one calls the callback.
        return new AlertDialog.Builder(context)
                .setTitle("Insira o IP do servidor")
                .setView(ipServidor).setPositiveButton("OK", this)
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishCallBack.Then(false);
                    }
                })
                .setCancelable(false);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ipServidor.setError("");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String servidor = ipServidor.getText().toString();
        // Whitespace-only input is rejected; a non-blank value is saved as typed, spaces included.
        if (StringUtils.isNotBlank(servidor)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(WebTerminal.prefServer, servidor);
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // value for the next read.
            editor.apply();
            dialog.dismiss();
            finishCallBack.Then(true);
        } else {
            ipServidor.setError("Informe o ip do servidor");
            ipServidor.requestFocus();
        }

    }
}
