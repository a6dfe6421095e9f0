/*
 * Gson-mapped product record. Its print areas, categories and modification panels are arrays of
 * the sibling model classes. The date fields use java.sql.Date, while Categoria uses
 * java.util.Date.
 */
package br.com.calvovio.pdv7.WS2.Model;

import com.google.gson.annotations.SerializedName;

import java.sql.Date;

public class Produto {

    @SerializedName("IDProduto")
    public int IDProduto;

    @SerializedName("IDTipoProduto")
    public int IDTipoProduto;

    @SerializedName("DtUltimaAlteracao")
    public Date DtUltimaAlteracao;

    @SerializedName("DtAlteracaoDisponibilidade")
    public Date DtAlteracaoDisponibilidade;

    @SerializedName("urlImagem")
    public String urlImagem;

    @SerializedName("urlImagemThumb")
    public String urlImagemThumb;

    /**
     * Null when the JSON omits the key, so code walking this array needs a null check first.
     */
    @SerializedName("AreasDeImpressao")
    public AreaImpressao[] AreasDeImpressao;

    @SerializedName("Nome")
    public String Nome;

    @SerializedName("Descricao")
    public String Descricao;

    /**
     * Three separate unit prices, each bound to its own JSON key; a missing key leaves that price
     * at 0.0.
     */
    @SerializedName("ValorUnitario")
    public double ValorUnitario;

    @SerializedName("ValorUnitario2")
    public double ValorUnitario2;

    @SerializedName("ValorUnitario3")
    public double ValorUnitario3;

    @SerializedName("Ativo")
    public boolean Ativo;

    @SerializedName("Excluido")
    public boolean Excluido;

    @SerializedName("Disponibilidade")
    public boolean Disponibilidade;

    @SerializedName("AssistenteModificacoes")
    public boolean AssistenteModificacoes;

    @SerializedName("Categorias")
    public Categoria[] Categorias;

    @SerializedName("PaineisDeModificacao")
    public PainelModificacao[] PaineisDeModificacao;

}
