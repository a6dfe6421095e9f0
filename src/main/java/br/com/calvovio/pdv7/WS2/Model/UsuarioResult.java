/*
 * Gson-mapped user reply carrying an integer id and a name.
 */
package br.com.calvovio.pdv7.WS2.Model;

import com.google.gson.annotations.SerializedName;

public class UsuarioResult {

    @SerializedName("idUsuario")
    public int idUsuario;

    @SerializedName("nome")
    public String nome;
}
