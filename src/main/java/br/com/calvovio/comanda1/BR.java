/*
 * Fixed integer ids keyed by name; _all takes zero, the others one to three.
 */
package br.com.calvovio.comanda1;

public class BR {
    public static final int _all = 0;
    public static final int item = 2;
    public static final int obs = 1;
    public static final int pedido = 3;
}
