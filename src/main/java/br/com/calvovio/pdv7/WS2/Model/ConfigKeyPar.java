/*
 * Gson-mapped string key and value pair, bound to lowercase JSON keys.
 */
package br.com.calvovio.pdv7.WS2.Model;

import com.google.gson.annotations.SerializedName;

public class ConfigKeyPar {
    @SerializedName("chave")
    public String chave;

    @SerializedName("valor")
    public String valor;
}
