/*
 * Links products to categories in the ProdutoCategoria table, which holds one row per product and
 * category pair. Rows come from two sources. Fill walks XML nodes and, for each one, the private
 * UpdateInsertDelete builds a record and either updates or inserts it. The public
 * UpdateInsertDelete replaces a product's whole category set from an array of Categoria models.
 * getProduto and getCategoria turn the stored ids back into full records through the Context given
 * at construction.
 */
package br.com.calvovio.pdv7.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import br.com.calvovio.pdv7.Services.LoadServices;
import br.com.calvovio.pdv7.WS2.Model.Categoria;

import java.util.Locale;

import lib.DataObject;
import lib.Util;
import lib.annotations.AutoIncrement;
import lib.annotations.Ignorar;
import lib.annotations.PK;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProdutoCategoria extends DataObject
{
    @AutoIncrement
    @PK
    public int 		idProdutoCategoria;
    public int 		idProduto;
    public int 		idCategoria;
    @Ignorar
    private final Context mContext;

    public ProdutoCategoria(Context context){
        mContext = context;
    }

    public ProdutoCategoria(){mContext = null;}

    /**
     * idsProdutos is placed straight into the IN list, so it must already be a comma-separated
     * list of numbers: "3,7" yields DELETE FROM ProdutoCategoria WHERE idProduto in (3,7). SQLite
     * errors are logged and swallowed, so callers get no failure signal.
     */
    public static void deletarCategoriasProduto(SQLiteDatabase database, String idsProdutos) {
        try {
            database.execSQL(
                    String.format("DELETE FROM ProdutoCategoria WHERE idProduto in (%s)", idsProdutos));
        }
        catch (SQLiteException e) {
            Log.e(Util.APP, e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void bindView(Context context, View view, BaseAdapter adapter) {
        throw new RuntimeException("No disponvel.");
    }
    public Produtos getProduto()
    {
        // Ids of zero or below count as not set and skip the database lookup, returning null.
        if(this.idProduto <= 0)
            return null;

        return Produtos.getByID(this.mContext, this.idProduto);
    }

    public Categorias getCategoria()
    {
        if(this.idCategoria <= 0)
            return null;

        return Categorias.getByID(this.mContext, this.idCategoria);
    }

    /**
     * Returns false if any node failed, but still processes the remaining nodes.
     * LoadServices.LoadStatus is rewritten on each pass as progress text: with Total = 4, the
     * first pass shows "1 de 4 (25.0%)". An empty list skips the loop and returns true.
     */
    public static boolean Fill(Context context, NodeList Nodes)
    {
        boolean Retorno = true;
        int Total = Nodes.getLength();
        for(int i=0; i < Total; ++i)
        {
            Locale locale = context.getResources().getConfiguration().locale;
            LoadServices.LoadStatus =
                    String.format(locale, "Relacionando Produtos e Categorias %d de %d (%.1f%%)", i+1, Total, ((i+1)*100)/(double)Total);
            if(!ProdutoCategoria.UpdateInsertDelete(context, Nodes.item(i).getChildNodes()))
                Retorno = false;
        }

        return Retorno;
    }

    /**
     * Replaces rather than merges. Every existing row for the product is deleted first, then one
     * row is inserted per entry in Categorias, and a null array leaves the product with no
     * categories. Any exception is logged and ends the loop, keeping only the rows inserted before
     * it.
     */
    public static void UpdateInsertDelete(SQLiteData data, int idProduto, Categoria[] Categorias)
    {
        try {
            data.getWritableDatabase().execSQL("DELETE FROM ProdutoCategoria WHERE idProduto=" + idProduto);

            if (Categorias == null)
                return;

            for (int i = 0; i < Categorias.length; ++i) {
                ProdutoCategoria pCategoria = new ProdutoCategoria();
                pCategoria.connect(data);
                pCategoria.idProduto = idProduto;
                pCategoria.idCategoria = Categorias[i].IDCategoria;
                pCategoria.insert();
            }
        }
        catch (Exception e){
            Log.e(Util.APP, "Erro ao inserir categorias do produto " + idProduto, e);
        }
    }

    /**
     * Reads one XML record into a fresh connected object. Unknown child names are ignored, and the
     * connection is closed before returning.
     */
    private static boolean UpdateInsertDelete(Context context, NodeList Nodes)
    {
        ProdutoCategoria pCategoria = new ProdutoCategoria();
        pCategoria.connect(SQLiteData.getInstance(context));

        for(int j = 0; j< Nodes.getLength(); ++j)
        {
            final Node item = Nodes.item(j);
            String nNome = item.getNodeName();
            String nValor = item.getTextContent();

            switch(nNome)
            {
                case "idProdutoCategoriaProduto":
                    // If load reports no stored row, the XML id is still written into the key
                    // field, so the new row keeps that id.
                    if (!pCategoria.load(Util.getInt(nValor)))
                        pCategoria.idProdutoCategoria = Util.getInt(nValor);
                    break;

                case "idProduto":
                    pCategoria.idProduto = Util.getInt(nValor);
                    break;

                case "idCategoriaProduto":
                    pCategoria.idCategoria = Util.getInt(nValor);
                    break;
            }
        }

        boolean Retorno = false;
        // Update is chosen when idKey equals the id read from the XML. Otherwise the record is
        // inserted, and a positive insert result counts as success.
        if(pCategoria.idKey == pCategoria.idProdutoCategoria)
            Retorno = pCategoria.update();
        else
        if (pCategoria.insert() > 0)
            Retorno = true;

        pCategoria.disconect();
        return Retorno;
    }
}
