/*
 * Base for the services: it keeps the Context, shows progress either in a given TextView or in one
 * ProgressDialog, and serves as the default PromiseCatch, which hides progress and opens an error
 * dialog.
 */
package br.com.calvovio.pdv7.Services;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.TextView;

import br.com.calvovio.pdv7.DialogError;
import br.com.calvovio.pdv7.Utils.Network;
import br.com.calvovio.pdv7.WS2.PromiseCatch;
import br.com.calvovio.pdv7.WebTerminal;

public abstract class BaseServices implements PromiseCatch {
    protected Context context;
    private ProgressDialog dialog;
    protected TextView tvInfo;
    /**
     * One-shot flag: a subclass sets it before a request, and Catch consumes and clears it.
     */
    protected Boolean showNetworkErro;

    public BaseServices(Context context){
        this.context = context;
        this.dialog = null;
        this.tvInfo = null;
        this.showNetworkErro = false;
    }

    /**
     * With a TextView the message goes there; otherwise one dialog is created and reused, so
     * dialogs never stack.
     */
    protected void DialogShow(String message){
        if (this.tvInfo == null) {
            if (this.dialog != null)
                this.dialog.setMessage(message);
            else
                this.dialog = ProgressDialog.show(this.context, "", message);
        } else
            this.tvInfo.setText(message);
    }

    /**
     * An open dialog takes precedence; the TextView is cleared only when no dialog exists.
     */
    protected void DialogHide(){
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        } else if (this.tvInfo != null)
            this.tvInfo.setText("");
    }

    @Override
    public void Catch(String message) {
        String erro = message;
        if (this.showNetworkErro) {
            erro += Network.GetSSID(this.context) + "\r\nServidor: " + WebTerminal.server
                    + "\"";
        }

        // Cleared so that a later error shows network details only if a request arms the flag
        // again.
        this.showNetworkErro = false;

        this.DialogHide();

        new DialogError(this.context, erro);
    }
}
