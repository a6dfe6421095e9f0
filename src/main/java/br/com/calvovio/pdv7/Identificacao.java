/*
 * Reads the device identifier from the data-layer Identificacao and publishes it in the static
 * WebTerminal.identificacao. When no identifier is available it throws IllegalStateException
 * instead.
 */
package br.com.calvovio.pdv7;

import android.content.Context;

public final class Identificacao {

    private final br.com.calvovio.pdv7.data.Identificacao identificacao;

    public Identificacao(Context context) {
        identificacao = new br.com.calvovio.pdv7.data.Identificacao(context);
    }

    public String identificar() {
        final String uid = identificacao.getIdentificacao();

        if (uid == null) {
            throw new IllegalStateException("Não foi possível configurar a identificação");
        }

        WebTerminal.identificacao = uid;
        return WebTerminal.identificacao;
    }

}
