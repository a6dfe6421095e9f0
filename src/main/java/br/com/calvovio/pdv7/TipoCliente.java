/*
 * Client identifier kinds, each pairing a numeric code with a display suffix.
 */
package br.com.calvovio.pdv7;

import org.jetbrains.annotations.Contract;

public enum TipoCliente {
    NENHUM(-1, ""),
    CPFCNPJ(0, " (CPF/CNPJ)"),
    EMAIL(1, " (e-mail)"),
    TELEFONE(2, " (telefone)");
    private final String label;
    private final int tipoCliente;

    @Contract(pure = true)
    private boolean compare(int mode) { return tipoCliente == mode; }

    private static TipoCliente[] values = null;
    /**
     * Caches values() on first use, then returns the constant whose code matches. Unknown codes
     * such as 5 fall back to NENHUM, as -1 does.
     */
    public static TipoCliente fromInt(int mode) {
        if (values == null)
            values = TipoCliente.values();
        for(int i = 0; i < values.length; i++)
            if (values[i].compare(mode))
                return values[i];
        return NENHUM;
    }

    TipoCliente(int tipoCliente, String label) {
        this.tipoCliente = tipoCliente;
        this.label = label;
    }
    public int getTipoCliente() { return tipoCliente; }
    public String getLabel() { return label; }
}
