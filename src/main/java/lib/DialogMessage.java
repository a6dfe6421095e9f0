package lib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.daldelix.lib.R;

/**
 * Dialogo generico de msg, com o uso da classe CustomLayout
 */
public class DialogMessage {

    /**
     * Builds the dialog body through CustomLayout inside the rlMain view of R.layout.empty.
     */
    private RelativeLayout rlMain;
    private View v;
    private CustomLayout cl;
    public TextView message;
    public EditText input;

    @SuppressLint("InflateParams")
    public DialogMessage(Context ctx, String title, String text, String input, String webURL) {

        v = LayoutInflater.from(ctx).inflate(R.layout.empty, null);
        rlMain = (RelativeLayout) v.findViewById(R.id.rlMain);

        cl = new CustomLayout(rlMain);
        cl.Configure(title, null, webURL);
        message = (TextView) cl.addControl("message", new TextView(ctx), webURL);
        if (text != null)
            message.setText(text);
        // The input box exists only when an initial text is given; otherwise the input field stays
        // null.
        if (input != null) {
            this.input = (EditText) cl.addControl("input", new EditText(ctx), webURL);
            this.input.setText(input);
        }
    }

    /**
     * Mostra uma simples messagem de AlertaBox Vazio
     *
     * @param ctx       context
     * @param title     titulo
     * @param texto     mensagem
     * @param defaultURL URL para obter dados do CustomLayout
     */
    public static void Show(Context ctx, String title, String texto, String defaultURL) {
        // Shows the message with no button listeners, so every button only closes the dialog.
        DialogMessage m = new DialogMessage(ctx, title, texto, null, defaultURL);
        m.ShowDialog(ctx, null, null, null, defaultURL);
    }

    /**
     * @return View context
     */
    public Context getContext() {
        return rlMain.getContext();
    }

    /**
     * @return layout principal do dialogo
     */
    public View getView() {
        return rlMain;
    }

    /**
     * Exibe o alertBox
     *
     * @param context  context
     * @param onDismiss procedimento
     * @param yes      procedimento
     * @param no       procedimento
     * @param JSONurl  endereço para ler o CuscomLayout
     * @return o alertBox exibido
     */
    public AlertDialog ShowDialog(Context context, DialogInterface.OnDismissListener onDismiss, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no, String JSONurl) {

        // The builder uses the inflated view's context; the context parameter is not used.
        AlertDialog.Builder b = new AlertDialog.Builder(v.getContext()).setView(v);

        String sYes = cl.getValueString("yes");
        String sNo = cl.getValueString("no");
        String sOk = cl.getValueString("ok");

        String sTitle = cl.getValueString("title");

        // A button appears only when CustomLayout has a label for its key; with no labels the
        // dialog has no buttons.
        if (sYes != null) {
            b.setPositiveButton(sYes, yes);
        }

        if (sNo != null) {
            b.setNegativeButton(sNo, no);
        }

        if (sOk != null) {
            // The neutral button has no listener and only closes the dialog.
            b.setNeutralButton(sOk, null);
        }

        if (sTitle != null) {
            b.setTitle(sTitle);
        }

        AlertDialog dialog = b.create();
        dialog.show();

        if (onDismiss != null) {
            // The listener is set after show(), which is still in time because dismissal can only
            // happen later.
            dialog.setOnDismissListener(onDismiss);
        }
        cl.setAttributes(null, "fundo", JSONurl);

        return dialog;
    }
}
