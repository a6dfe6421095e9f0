/*
 * Defines the app's custom C2D_MESSAGE permission name as a constant.
 */
package br.com.calvovio.comanda1;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.calvovio.comanda1.permission.C2D_MESSAGE";
    }
}
