/*
 * Keeps modification panel records in the local SQLite store in step with XML node lists and reads
 * them back. fill walks one node per panel, reports progress and passes each node's children to
 * updateInsertDelete. That method loads or creates the panel, copies field values, replaces the
 * panel's ProdutoModificacao rows and builds comma-separated id lists, then deletes, inserts or
 * updates the row. ultimaAlteracao reads the newest stored change time, and fillProdutoModificacao
 * loads a panel's product rows in Ordem order. Element order matters: the id must come before the
 * product list, and the panel row is written only when its related-panels list is reached.
 */
package br.com.calvovio.pdv7.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import br.com.calvovio.pdv7.Services.LoadServices;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lib.DataObject;
import lib.Util;
import lib.annotations.Ignorar;
import lib.annotations.PK;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class constitutes the model of the modification panels.
 *
 */

public class PainelModificacao extends DataObject {
    @PK
    public int idPainelModificacao;
    public String Titulo;
    public int Minimo;
    public int Maximo;
    /**
     * Comma-separated integer ids with no trailing comma, e.g. "3,7", or empty when the data lists
     * none.
     */
    public String idsCategoriasRelacionadas;
    public String idsPaineisRelacionados;
    public int idPainelModificacaoOperacao;
    public int idValorUtilizado;
    public int IgnorarValorItem;

    /**
     * Defaults to the time the object was made, and parsing dtUltimaAlteracao is also given the
     * current time as its fallback.
     */
    public Date UltimaAlteracao = new Date();

    @Ignorar
    public List<ProdutoModificacao> produtoModificacaoList; // fillProdutoModificacao

    /**
     * Updates, inserts and removes a {@link PainelModificacao}.
     *
     * @param context Context
     * @param Nodes the node that contains the data
     * @return true in case of success, false if any error occur.
     */
    public static boolean updateInsertDelete(Context context, NodeList Nodes) {
        PainelModificacao Item;
        SQLiteData db;

        Item = new PainelModificacao();
        db = SQLiteData.getInstance(context);
        Item.connect(db);

        // Both lists start empty so the appends below build "3," rather than "null3,", which is
        // what concatenating onto a null String gives.
        Item.idsCategoriasRelacionadas = "";
        Item.idsPaineisRelacionados = "";

        for (int X = 0; X < Nodes.getLength(); X++) {
            Node Campo = Nodes.item(X);
            String Tag = Campo.getNodeName();
            String Valor = Campo.getTextContent();

            switch (Tag) {
                case "idPainelModificacao":
                    // When no stored panel matches the id, only the id is kept, so a later insert
                    // stores the panel under the id from the data.
                    if (!Item.load(Util.getInt(Valor))) Item.idPainelModificacao = Util.getInt(Valor);
                    break;
                case "titulo":
                    Item.Titulo = Valor;
                    break;
                case "IgnorarValorItem":
                    Item.IgnorarValorItem = Util.getInt(Valor);
                    break;
                case "min":
                    Item.Minimo = Util.getInt(Valor);
                    break;
                case "max":
                    Item.Maximo = Util.getInt(Valor);
                    // Keeps Maximo at least Minimo, e.g. min 2 with max 1 stores 2; this only
                    // works when min comes before max, since Minimo is otherwise still 0.
                    if (Item.Maximo < Item.Minimo) Item.Maximo = Item.Minimo;
                    break;
                case "dtUltimaAlteracao":
                    Item.UltimaAlteracao = Util.getDate(Valor, new Date());
                    break;
                case "idPainelModificacaoOperacao":
                    Item.idPainelModificacaoOperacao = Util.getInt(Valor);
                    break;
                case "idValorUtilizado":
                    Item.idValorUtilizado = Util.getInt(Valor);
                    break;

                // A zero ativo ends processing at once: the stored panel is deleted if idKey is
                // set, the remaining nodes are ignored, the delete result is returned, and a new
                // panel is never written.
                case "ativo":
                    if (Util.getInt(Valor) == 0) {
                        boolean result = true;
                        if (Item.idKey != 0) {
                            result = Item.delete();
                        }
                        Item.disconect();
                        return result;
                    }
                    break;

                case "listaProdutoModificacao":

                    // Existing product rows of this panel are removed first so the list is
                    // replaced, not merged; the panel id must already be set by an earlier
                    // idPainelModificacao node, or rows of panel 0 are targeted.
                    String SQL = "DELETE FROM ProdutoModificacao" + " WHERE idPainelModificacao=" + Item.idPainelModificacao;
                    Item.execute(SQL, null);
                    Item.disconect();

                    NodeList CampoLista = Campo.getChildNodes();
                    for (int Y = 0; Y < CampoLista.getLength(); Y++) {
                        Node CampoItem = CampoLista.item(Y);
                        String nodeName = CampoItem.getNodeName();
                        if (nodeName.equals("produtoModificacao")) {
                            // Each product is parsed from its own child nodes and tied to this
                            // panel before insert; the method's result does not depend on these
                            // inserts.
                            ProdutoModificacao produto = new ProdutoModificacao(context, CampoItem.getChildNodes());
                            SQLiteData db2 = SQLiteData.getInstance(context);
                            produto.idPainelModificacao = Item.idPainelModificacao;
                            produto.connect(db2);
                            produto.insert();
                            produto.disconect();
                        }
                    }

                    break;

                case "listaCategoriaModificacao":
                    NodeList CampoLista1 = Campo.getChildNodes();
                    for (int Y = 0; Y < CampoLista1.getLength(); Y++) {
                        Node CampoItem = CampoLista1.item(Y);
                        String nodeName = CampoItem.getNodeName();
                        if (nodeName.equals("categoriaModificacao")) {
                            NodeList CampoLista2 = CampoItem.getChildNodes();
                            for (int X1 = 0; X1 < CampoLista2.getLength(); X1++) {
                                Node item = CampoLista2.item(X1);
                                String nodeName1 = item.getNodeName();
                                if (nodeName1.equals("categoria")) {
                                    NodeList CampoLista3 = item.getChildNodes();
                                    for (int xx = 0; xx < CampoLista3.getLength(); xx++) {
                                        Node item1 = CampoLista3.item(xx);
                                        String nodeName2 = item1.getNodeName();
                                        if (nodeName2.equals("idCategoria")) {
                                            String Valor2 = item1.getTextContent();
                                            // The path is listaCategoriaModificacao,
                                            // categoriaModificacao, categoria, idCategoria; each
                                            // id is passed through Util.getInt and followed by a
                                            // comma.
                                            Item.idsCategoriasRelacionadas += String.valueOf(Util.getInt(Valor2)) + ",";
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Drops the trailing comma, e.g. "3,7," becomes "3,7"; an empty list stays
                    // empty.
                    if (Item.idsCategoriasRelacionadas.length() > 0) {
                        Item.idsCategoriasRelacionadas = Item.idsCategoriasRelacionadas.substring(0, Item.idsCategoriasRelacionadas.length() - 1);
                    }
                    break;

                case "listaPaineisRelacionados":
                    NodeList CampoLista2 = Campo.getChildNodes();
                    for (int Y = 0; Y < CampoLista2.getLength(); Y++) {
                        Node CampoItem = CampoLista2.item(Y);
                        String nodeName = CampoItem.getNodeName();
                        if (nodeName.equals("painelRelacionado")) {
                            NodeList CampoLista3 = CampoItem.getChildNodes();
                            for (int X1 = 0; X1 < CampoLista3.getLength(); X1++) {
                                Node item = CampoLista3.item(X1);
                                String nodeName1 = item.getNodeName();
                                if (nodeName1.equals("idPainelRelacionado")) {
                                    String Valor2 = item.getTextContent();
                                    // Same scheme as the categories, read from painelRelacionado
                                    // and its idPainelRelacionado children.
                                    Item.idsPaineisRelacionados += String.valueOf(Util.getInt(Valor2)) + ",";
                                }
                            }
                        }
                    }

                    if (Item.idsPaineisRelacionados.length() > 0) {
                        Item.idsPaineisRelacionados = Item.idsPaineisRelacionados.substring(0, Item.idsPaineisRelacionados.length() - 1);
                    }

                    // The panel row is written only here, so this node must come after every field
                    // the row should carry; a zero idKey leads to insert, any other value to
                    // update.
                    if (Item.idKey == 0) {
                        if (Item.insert() <= 0) {
                            return false;
                        }
                    } else {
                        if (!Item.update()) {
                            return false;
                        }
                    }

                    break;
                default:
                    break;
            }
        }
        // Also reached when no listaPaineisRelacionados node appears, in which case the panel row
        // itself was not written.
        return true;
    }

    /**
     * Updates all {@link PainelModificacao} from the given nodes, reporting the progress
     * in {@link LoadServices#LoadStatus}.
     *
     * @param Context Context
     * @param Nodes the node that contains the data
     * @return true in case of success, false if any error occur
     */
    @SuppressLint("DefaultLocale")
    public static boolean fill(Context Context, NodeList Nodes) {
        // With no nodes the loop is skipped and true is returned, so the percentage never divides
        // by zero.
        int total = Nodes.getLength();
        boolean Ok = true;
        for (int X = 0; X < total; X++) {
            // Progress is published through a static field, e.g. the first of 4 nodes gives 25
            // percent; String.format here uses the default locale, hence the lint suppression.
            LoadServices.LoadStatus = String.format("Atualizando modificações %d de %d (%.1f%%)", X + 1, total,
                    (double) (X + 1) * 100.0 / (double) total);

            Node Detalhe = Nodes.item(X);
            NodeList Campos = Detalhe.getChildNodes();
            // A failing panel does not stop the loop; the rest are still applied and false is
            // returned at the end.
            if (!updateInsertDelete(Context, Campos)) {
                Ok = false;
            }
        }

        return Ok;
    }

    /**
     * Get the last Modification date of all {@link PainelModificacao}.
     *
     * @param Context Context
     * @return the last Modification date of all {@link PainelModificacao}
     */
    public static Date ultimaAlteracao(Context Context) {
        // The epoch is the starting value and the parse fallback, and is what callers get if the
        // query throws.
        Date ultimaAlteracao = new Date(0);
        try {
            SQLiteData db = SQLiteData.getInstance(Context);
            SQLiteDatabase database = db.getReadableDatabase();

            // Newest change time across all panels, read as text and parsed with the UTC format.
            String sqlText = "SELECT max(ultimaAlteracao) FROM PainelModificacao";
            Cursor cursor = database.rawQuery(sqlText, null);
            if (cursor.moveToFirst()) {
                ultimaAlteracao = Util.GetDateTime(cursor.getString(0), ultimaAlteracao, Util.dateformatUTC);
            }
            cursor.close();
            database.close();
        } catch (Exception e) {
            Log.e(Util.APP, "ultimaAlteracao()", e);
        }
        return ultimaAlteracao;
    }

    /**
     * Fill the list of {@link ProdutoModificacao} items that this panel has.
     *
     * @param Context Context
     */
    public void fillProdutoModificacao(Context Context) {
        SQLiteData db = SQLiteData.getInstance(Context);
        SQLiteDatabase database = db.getWritableDatabase();
        // A new list is made on every call, so earlier contents are replaced rather than added to.
        produtoModificacaoList = new ArrayList<>();
        String sqlText = "SELECT * FROM ProdutoModificacao" + " WHERE idPainelModificacao=" + this.idPainelModificacao + " ORDER BY Ordem";
        Cursor cursor = database.rawQuery(sqlText, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ProdutoModificacao modificacao = new ProdutoModificacao(Context);
                modificacao.bind(cursor);
                produtoModificacaoList.add(modificacao);
                // Each row's values are taken by bind before the object disconnects; the object
                // stays in the list.
                modificacao.disconect();
            } while (cursor.moveToNext());
        }
        // An empty result is released too.
        if (cursor != null)
            cursor.close();
        database.close();
    }

    /**
     * Binding does nothing for panels; no row view is filled from this object.
     */
    @Override
    public void bindView(Context context, View listItemView, BaseAdapter adapter) {

    }
}
