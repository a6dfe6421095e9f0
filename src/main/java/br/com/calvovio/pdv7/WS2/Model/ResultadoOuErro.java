/*
 * Gson-mapped result extending ErroResult with an id, a file string and a numeric value.
 */
package br.com.calvovio.pdv7.WS2.Model;

import com.google.gson.annotations.SerializedName;

public class ResultadoOuErro extends ErroResult {

    @SerializedName("Id")
    public int Id;

    @SerializedName("Arquivo")
    public String Arquivo;

    @SerializedName("Valor")
    public double Valor;
}
