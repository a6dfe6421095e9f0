/*
 * Gson-mapped error code and message; PdvResult, ResultadoOuErro and StatusComanda extend it to
 * inherit both fields.
 */
package br.com.calvovio.pdv7.WS2.Model;

import com.google.gson.annotations.SerializedName;

public class ErroResult {

    @SerializedName("Codigo")
    public int Codigo;

    @SerializedName("Mensagem")
    public String Mensagem;
}
