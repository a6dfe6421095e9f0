/*
 * Static helpers that show an error dialog through DialogError and keep the app's fixed error
 * texts as constants. Show and ShowFinish both replace any message containing "Erro IO" with M3
 * before it is displayed. ShowFinish also finishes the given activity when the dialog is
 * dismissed, and if the shared Exit flag is true at that moment it ends the process as well.
 */
package br.com.calvovio.pdv7;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

public final class Error {
    public final static String WT0 = "[WT0] Erro Fatal: ";
    public final static String WT1 = "[WT1] Aplicativo não configurado\nVerifique o endereço do servidor";
    public final static String WT2 = "[WT2] XML no recebido";
    public final static String WT4 = "[WT4] Retorno Inválido\r\n";
    public final static String WT5 = "[WT5] Dispositivo não autorizado: ";

    public final static String M1 = "[M1] Não foi possível obter as configurações da Rede: ";
    public final static String M2 = "[M2] Este dispositivo no está conectado a Rede WiFi";
    public final static String M3 = "[M3] ERRO ao ler os dados do servidor\nVerifique sua conexão Wi-Fi e tente novamente";

    /**
     * Process-wide switch that ShowFinish reads only when its dialog is dismissed; if it is true
     * then, dismissal calls System.exit(0) right after finishing the activity.
     */
    public static boolean Exit = false;

    //Mostra o Dialog e ao final termina a Activity informada
    public static void ShowFinish(final Activity act, String msg) {
        if (msg.contains("Erro IO"))
            msg = M3;
        DialogError d = new DialogError(act, msg);
        d.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                act.finish();
                if (Exit)
                    System.exit(0);
            }
        });
    }

    //Mostra o Dialog com a mensagem informada
    public static void Show(Context context, String msg) {
        if (msg.contains("Erro IO"))
            msg = M3;
        new DialogError(context, msg);
    }
}
