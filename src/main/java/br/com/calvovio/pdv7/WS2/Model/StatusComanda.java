/*
 * Gson-mapped comanda status reply: an integer status and an open order id, plus ErroResult's code
 * and message.
 */
package br.com.calvovio.pdv7.WS2.Model;

import com.google.gson.annotations.SerializedName;

public class StatusComanda extends ErroResult {

    @SerializedName("status")
    public int status;

    @SerializedName("idPedidoAberto")
    public int idPedidoAberto;
}
