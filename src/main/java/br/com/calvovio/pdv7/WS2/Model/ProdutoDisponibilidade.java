/*
 * Gson-mapped availability change for one product: its id, the availability flag and the change
 * time as a java.sql.Date.
 */
package br.com.calvovio.pdv7.WS2.Model;

import com.google.gson.annotations.SerializedName;

import java.sql.Date;

public class ProdutoDisponibilidade {

    @SerializedName("IDProduto")
    public int IDProduto;

    @SerializedName("Disponibilidade")
    public boolean Disponibilidade;

    @SerializedName("DtAlteracaoDisponibilidade")
    public Date DtAlteracaoDisponibilidade;

}
