/*
 * Gson-mapped result that adds a terminal id, a name and a service version string to ErroResult's
 * code and message.
 */
package br.com.calvovio.pdv7.WS2.Model;

import com.google.gson.annotations.SerializedName;

public class PdvResult extends ErroResult {
    @SerializedName("idPDV")
    public int idPDV;

    @SerializedName("nome")
    public String nome;

    @SerializedName("versaoWS")
    public String versaoWS;
}
