/*
 * Gson binds each field to the JSON key named in its SerializedName annotation, and Categorias
 * copies these values into its local SQLite row.
 */
package br.com.calvovio.pdv7.WS2.Model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Categoria {

    @SerializedName("Disponibilidade")
    public boolean Disponibilidade;

    @SerializedName("DtUltimaAlteracao")
    public Date DtUltimaAlteracao;

    @SerializedName("DtAlteracaoDisponibilidade")
    public Date DtAlteracaoDisponibilidade;

    @SerializedName("IDCategoria")
    public int IDCategoria;

    @SerializedName("Nome")
    public String Nome;

}
