/*
 * Holds constant error-message prefixes, each opening with a bracketed code, ready to prepend to
 * error text.
 */
package lib;

/**
 * Mensagens de erros
 */
public final class Error {

    public static final String WS1 = "[WS1] Erro Soap: ";
    public static final String WS2 = "[WS2] Erro IO: ";
    public static final String WS3 = "[WS3] Erro Fatal: ";
}
