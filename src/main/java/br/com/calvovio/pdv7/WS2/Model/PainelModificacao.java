/*
 * Gson-mapped modification panel listed inside Produto, carrying a name, a title and integer Min
 * and Max values as sent.
 */
package br.com.calvovio.pdv7.WS2.Model;

import com.google.gson.annotations.SerializedName;

public class PainelModificacao {

    @SerializedName("IDPainelModificacao")
    public int IDPainelModificacao;

    @SerializedName("Nome")
    public String Nome;

    @SerializedName("Titulo")
    public String Titulo;

    @SerializedName("Min")
    public int Min;

    @SerializedName("Max")
    public int Max;
}
