/*
 * Stores per-language names and descriptions of products in the ProdutosTraducao table, keyed by
 * idTraducaoProduto. buscarPorProduto fetches one translation for a product and language, and
 * listarPorProduto fetches all of a product's translations. deletarTraducao uses that list to
 * delete them one by one. Results are built in fresh objects through setters, which turn a null
 * name or description into an empty string.
 */
package br.com.calvovio.pdv7.data;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.BaseAdapter;

import br.com.calvovio.pdv7.Idioma;

import java.util.ArrayList;
import java.util.List;

import lib.DataObject;
import lib.annotations.PK;

public class ProdutosTraducao extends DataObject {

    @PK
    public int idTraducaoProduto;
    public int produto;
    public String idioma;
    public String nome;
    public String descricao;

    /**
     * Queries by product id and language code through a separate object, which is disconnected on
     * both return paths. Returns null when nothing matches, and when several rows match only the
     * first is used. The returned object is never connected to the database.
     */
    public static ProdutosTraducao buscarPorProduto(Context context, Produtos produto, Idioma idioma) {
        ProdutosTraducao produtosTraducao = new ProdutosTraducao();
        produtosTraducao.connect(SQLiteData.getInstance(context));

        Cursor cursor = produtosTraducao.select(
                "produto = ? and idioma = ?",
                new String[]{String.valueOf(produto.idProduto), idioma.getCodigo()}
        );

        if (! cursor.moveToFirst()) {
            cursor.close();
            produtosTraducao.disconect();
            return null;
        }

        ProdutosTraducao traducao = new ProdutosTraducao();
        traducao.setIdTraducaoProduto(cursor.getInt(cursor.getColumnIndex("idTraducaoProduto")));
        traducao.setNome(cursor.getString(cursor.getColumnIndex("nome")));
        traducao.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
        traducao.setIdioma(cursor.getString(cursor.getColumnIndex("idioma")));
        traducao.setProduto(produto.idProduto);

        cursor.close();
        produtosTraducao.disconect();

        return traducao;
    }

    /**
     * Returns an empty list when the product has no translations. Each result gets idKey copied
     * from its primary key, which buscarPorProduto does not do, and deletarTraducao later calls
     * delete on these objects.
     */
    public static List<ProdutosTraducao> listarPorProduto(SQLiteData data, int idProduto){
        ProdutosTraducao produtosTraducao = new ProdutosTraducao();
        produtosTraducao.connect(data);

        Cursor cursor = produtosTraducao.select(
            "produto = ?",
            new String[]{String.valueOf(idProduto)}
        );

        List<ProdutosTraducao> traducoes = new ArrayList<>();
        while (cursor.moveToNext()) {
            ProdutosTraducao traducao = new ProdutosTraducao();
            traducao.setIdTraducaoProduto(cursor.getInt(cursor.getColumnIndex("idTraducaoProduto")));
            traducao.idKey = traducao.getIdTraducaoProduto();
            traducao.setNome(cursor.getString(cursor.getColumnIndex("nome")));
            traducao.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
            traducao.setIdioma(cursor.getString(cursor.getColumnIndex("idioma")));
            traducao.setProduto(idProduto);

            traducoes.add(traducao);
        }

        if (! cursor.isClosed()) {
            cursor.close();
        }

        return traducoes;
    }

    /**
     * Each translation is connected to the same SQLiteData before its delete, because
     * listarPorProduto returns objects that are not connected.
     */
    public static void deletarTraducao(SQLiteData data, int idProduto) {

        List<ProdutosTraducao> produtosTraducaoList = listarPorProduto(data, idProduto);

        for (ProdutosTraducao produtosTraducao : produtosTraducaoList) {
            produtosTraducao.connect(data);

            produtosTraducao.delete();
        }

    }

    @Override
    public void bindView(Context context, View view, BaseAdapter baseAdapter) {
        throw new UnsupportedOperationException();
    }

    public int getIdTraducaoProduto() {
        return idTraducaoProduto;
    }

    public void setIdTraducaoProduto(int idTraducaoProduto) {
        this.idTraducaoProduto = idTraducaoProduto;
    }

    public int getProduto() {
        return produto;
    }

    public void setProduto(int produto) {
        this.produto = produto;
    }

    public String getIdioma() {
        return idioma;
    }

    public void setIdioma(String idioma) {
        this.idioma = idioma;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        // Null becomes "", so getNome does not return null for a value set through here.
        this.nome = (nome == null ? "" : nome);
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = (descricao == null ? "" : descricao);
    }
}
