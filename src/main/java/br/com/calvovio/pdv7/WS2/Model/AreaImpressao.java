/*
 * Gson-mapped print area record carrying an integer id, a name and an integer type code.
 */
package br.com.calvovio.pdv7.WS2.Model;

import com.google.gson.annotations.SerializedName;

public class AreaImpressao {
    @SerializedName("IDArea")
    public int IDArea;

    @SerializedName("Nome")
    public String Nome;

    @SerializedName("IDTIpo")
    public int IDTIpo;
}
