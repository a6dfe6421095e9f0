/*
 * Gson-mapped request body holding only a password string, which is set through the constructor.
 */
package br.com.calvovio.pdv7.WS2.Model;

import com.google.gson.annotations.SerializedName;

public class UsuarioRequest {

    public UsuarioRequest(String senha) {
        this.senha = senha;
    }

    @SerializedName("senha")
    public String senha;

}
