/*
 * Represents a modification option tied to a modification panel and stored in the
 * ProdutoModificacao table. The XML constructor fills the fields from one record and packs its
 * product ids into a comma-separated string. getProdutos turns that string back into a list, and
 * getProdutoModificacaoItem builds a display item from the first product. getPainelModificacao
 * loads the owning panel by idPainelModificacao, and all of these lookups use the Context passed
 * to either constructor.
 */
package br.com.calvovio.pdv7.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.BaseAdapter;

import br.com.calvovio.pdv7.WebTerminal;

import java.util.List;

import lib.DataObject;
import lib.Util;
import lib.annotations.AutoIncrement;
import lib.annotations.PK;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProdutoModificacao extends DataObject{
    @AutoIncrement
    @PK
    public int idModificacao;
    public int idPainelModificacao;
    public int SelecionadoPadrao;
    public int Ordem;
    public int TratamentoValor;
    public String idsProdutos; // Separado por virgula ",", Ex: {idProduto},{idProduto},{idProduto}
    public boolean SelecionadoItem; //não vem do xml

    private final Context mContext;

    public ProdutoModificacao(Context context) {
        mContext = context;
    }

    @Override
    public void bindView(Context context, View view, BaseAdapter adapter) {
    }

    /**
     * Only the child names selecionado, tratamentoValor, ordem and produto are read, and any other
     * name is skipped. The scan stops at the first null item, and idPainelModificacao is not set
     * here.
     */
    public ProdutoModificacao(Context context, NodeList nodeList) {
        for (int j = 0; j < nodeList.getLength(); ++j) {
            final Node item = nodeList.item(j);
            if (item == null)
                break;

            String nNome = item.getNodeName();
            String nValor = item.getTextContent();

            switch (nNome) {
                case "selecionado":
                    SelecionadoPadrao = Util.getInt(nValor);
                    break;

                case "tratamentoValor":
                    TratamentoValor = Util.getInt(nValor);
                    break;

                case "ordem":
                    Ordem = Util.getInt(nValor);
                    break;

                case "produto":
                    // Collects every idProduto child and joins them with commas. For ids 5 and 9
                    // the loop builds "5,9,", and the trailing comma is cut to give "5,9". With no
                    // idProduto children the field stays "".
                    final NodeList produtos = item.getChildNodes();
                    idsProdutos = "";
                    for (int i = 0; i < produtos.getLength(); i++) {

                        final Node produto = produtos.item(i);
                        final String nProdutoNome = produto.getNodeName();
                        if (nProdutoNome.equals("idProduto")) {
                            String idProduto = produto.getTextContent();
                            idsProdutos += idProduto + ",";
                        }
                    }
                    if (idsProdutos.length() > 0)
                        idsProdutos = idsProdutos.substring(0, idsProdutos.length() - 1);
                    break;
            }
        }
        // Assigned after the loop, which exits only by break or by finishing, so the field is set
        // whenever parsing does not throw.
        mContext = context;
    }

    public List<Integer> getProdutos()
    {
        return Util.StringArrayInt(this.idsProdutos);
    }

    public ProdutoModificacaoItem getProdutoModificacaoItem()
    {
        final ProdutoModificacaoItem produtoItem = new ProdutoModificacaoItem();
        // Uses only the first id in idsProdutos. The item copies that product's id, its name in
        // WebTerminal.idiomaAtual, its price and this option's panel id.
        final Produtos produto = Produtos.getByID(this.mContext, getProdutos().get(0));
        produtoItem.idProduto = produto.idProduto;
        produtoItem.Produto = produto.getProduto(this.mContext, WebTerminal.idiomaAtual);
        produtoItem.Valor = produto.valor;
        produtoItem.idPainelModificacao = this.idPainelModificacao;

        return produtoItem;
    }

    public PainelModificacao getPainelModificacao() {
        // Runs a parameterized query on idPainelModificacao and returns null when no row matches;
        // otherwise it binds the first row. The finally block closes both the cursor and the
        // database handle on every path, including the early null return.
        SQLiteDatabase db = SQLiteData.getInstance(this.mContext).getReadableDatabase();
        Cursor cursor = null;
        try {
            final PainelModificacao painelModificacao = new PainelModificacao();
            final String where = "SELECT * FROM PainelModificacao WHERE idPainelModificacao = ?";
            cursor = db.rawQuery(where, new String[]{String.valueOf(this.idPainelModificacao)});
            if (cursor == null || !cursor.moveToFirst())
                return null;

            painelModificacao.bind(cursor);

            return painelModificacao;
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
        }
    }

    /**
     * Opens a connection on the shared SQLiteData, counts rows with null selection arguments, and
     * disconnects before returning the total.
     */
    public static int count(Context context) {
        ProdutoModificacao dao = new ProdutoModificacao(context);
        dao.connect(SQLiteData.getInstance(context));
        int total = dao.count(null, null);
        dao.disconect();

        return total;
    }
}
