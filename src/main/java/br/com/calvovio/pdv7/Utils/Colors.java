/*
 * Fully opaque ARGB colour ints, alpha byte 0xFF, for Android colour setters.
 */
package br.com.calvovio.pdv7.Utils;

public class Colors {
    public static int LightPink = 0xFFFFB6C1;
    public static int Yellow = 0xFFFFFF00;
    public static int LightGray = 0xFFD3D3D3;
    public static int LightGreen = 0xFF90EE90;
}
