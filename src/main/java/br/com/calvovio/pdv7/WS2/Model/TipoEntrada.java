/*
 * Gson-mapped entry type with an entry value and a minimum consumption value. IDTipoEntrada, Ativo
 * and Padrao are boxed, so they stay null when the JSON omits them. The two doubles default to
 * zero instead.
 */
package br.com.calvovio.pdv7.WS2.Model;

import com.google.gson.annotations.SerializedName;

public class TipoEntrada  {

    @SerializedName("IDTipoEntrada")
    public Integer IDTipoEntrada;

    @SerializedName("Nome")
    public String Nome;

    @SerializedName("ValorEntrada")
    public double ValorEntrada;

    @SerializedName("ValorConsumacaoMinima")
    public double ValorConsumacaoMinima;

    @SerializedName("Ativo")
    public Boolean Ativo;

    @SerializedName("Padrao")
    public Boolean Padrao;

}
