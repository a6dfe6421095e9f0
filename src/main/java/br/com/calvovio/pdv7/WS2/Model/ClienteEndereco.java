/*
 * Gson-mapped address nested inside Cliente; every field is a String, so CEP and Numero keep
 * leading zeros or letters exactly as sent.
 */
package br.com.calvovio.pdv7.WS2.Model;

import com.google.gson.annotations.SerializedName;

public class ClienteEndereco {
    @SerializedName("CEP")
    public String CEP;

    @SerializedName("UF")
    public String UF;

    @SerializedName("Cidade")
    public String Cidade;

    @SerializedName("Bairro")
    public String Bairro;

    @SerializedName("Endereco")
    public String Endereco;

    @SerializedName("Numero")
    public String Numero;

    @SerializedName("Complemento")
    public String Complemento;

    @SerializedName("Referencia")
    public String Referencia;
}
