/*
 * Gson-mapped customer record. Each phone is split into two int fields, one for the area code and
 * one for the number. The address is a nested ClienteEndereco object deserialized from the same
 * JSON.
 */
package br.com.calvovio.pdv7.WS2.Model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Cliente {

    @SerializedName("IDCliente")
    public int IDCliente;

    @SerializedName("NomeCompleto")
    public String NomeCompleto;

    @SerializedName("DtNascimento")
    public Date DtNascimento;

    @SerializedName("RG")
    public String RG;

    @SerializedName("Documento1")
    public String Documento1;

    @SerializedName("Email")
    public String Email;

    @SerializedName("Telefone1DDD")
    public int Telefone1DDD;

    @SerializedName("Telefone1Numero")
    public int Telefone1Numero;

    @SerializedName("Telefone2DDD")
    public int Telefone2DDD;

    @SerializedName("Telefone2Numero")
    public int Telefone2Numero;

    @SerializedName("Sexo")
    public String Sexo;

    /**
     * Gson fills this from the JSON object under the key Endereco and leaves it null when that key
     * is absent.
     */
    @SerializedName("Endereco")
    public ClienteEndereco Endereco;

}
