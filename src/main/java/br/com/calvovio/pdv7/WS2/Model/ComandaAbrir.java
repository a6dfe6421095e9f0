/*
 * Gson-mapped request for opening a comanda. Validar is a boxed Boolean, so it can stay null, and
 * Gson's default settings then leave it out of the serialized JSON.
 */
package br.com.calvovio.pdv7.WS2.Model;

import com.google.gson.annotations.SerializedName;

public class ComandaAbrir {
    @SerializedName("Comanda")
    public long Comanda;

    @SerializedName("IDTipoEntrada")
    public int IDTipoEntrada;

    @SerializedName("Validar")
    public Boolean Validar;

    @SerializedName("ClienteID")
    public int ClienteID;

    @SerializedName("UsuarioID")
    public int UsuarioID;

    @SerializedName("PDVID")
    public int PDVID;
}
