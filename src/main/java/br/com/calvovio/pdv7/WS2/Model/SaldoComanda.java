package br.com.calvovio.pdv7.WS2.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Balance of a comanda. Numero is the comanda's own number when a card number was asked for.
 */
public class SaldoComanda extends ErroResult {

    @SerializedName("Numero")
    public Long Numero;

    @SerializedName("ValorTotal")
    public double ValorTotal;

    @SerializedName("ValorPago")
    public double ValorPago;

    @SerializedName("idPedidoAberto")
    public int idPedidoAberto;

    @SerializedName("status")
    public int status;
}
