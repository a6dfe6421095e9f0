/*
 * Body of a close-order request. Gson writes each field under the key given in its
 * @SerializedName. IDPdv is boxed, so unlike the other fields it can hold null.
 */
package br.com.calvovio.pdv7.WS2.Model;

import com.google.gson.annotations.SerializedName;

public class FecharPedido {

    @SerializedName("IDPedido")
    public int IDPedido;

    @SerializedName("IDPdv")
    public Integer IDPdv;

    @SerializedName("ChaveAcesso")
    public String ChaveAcesso;

    @SerializedName("GerarOrdemProducao")
    public boolean GerarOrdemProducao;

    @SerializedName("Cancelar")
    public boolean Cancelar;

    @SerializedName("ImagemComprovante")
    public int ImagemComprovante;
}
