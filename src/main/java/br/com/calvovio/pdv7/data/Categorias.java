/*
 * Stores product categories in the local SQLite table Categorias through DataObject's connect,
 * load, insert, update, delete and disconect calls, and shows them in a GridView. Records arrive
 * either as XML NodeLists or as Gson Categoria objects. Each fill overload walks a batch and
 * writes its progress to LoadServices.LoadStatus. For each record it calls the matching
 * UpdateInsertDelete overload, which updates, inserts or removes the row. UltimaAlteracao and
 * ultimaDisponibilidade read back the newest stored timestamps. Each method that writes opens a
 * connection with connect and closes it with disconect before returning normally.
 */
package br.com.calvovio.pdv7.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import br.com.calvovio.pdv7.R;
import br.com.calvovio.pdv7.Services.LoadServices;
import br.com.calvovio.pdv7.WS2.Model.Categoria;

import java.util.Date;

import lib.AdapterData;
import lib.DataObject;
import lib.IAdapterItem;
import lib.Util;
import lib.annotations.Ignorar;
import lib.annotations.PK;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Categorias extends DataObject implements IAdapterItem {
    @PK
    public int idCategoria;

    public String Categoria;

    public Date UltimaAlteracao;

    public boolean Disponivel;

    public Date AlteracaoDisponibilidade;

    /**
     * Marked Ignorar, unlike the other fields, and only read and written through isSelecionada and
     * setSelecionada.
     */
    @Ignorar
    private boolean selecionada;

    /**
     * Stamps UltimaAlteracao with the current time; load or the UpdateInsertDelete overloads may
     * overwrite it afterwards.
     */
    public Categorias(){
        UltimaAlteracao = new Date();
    }

    public static void AdicionarTodas(Context context)
    {
        Categorias cat = new Categorias(0,"(Todos Produtos)");
        cat.AlteracaoDisponibilidade = new Date();
        cat.Disponivel = true;
        cat.connect(SQLiteData.getInstance(context));
        cat.insert();
        cat.disconect();
    }

    /**
     * Returns the newest AlteracaoDisponibilidade, parsed with Util.dateformatUTC. max() on an
     * empty table still yields one row holding NULL, so the epoch fallback given to
     * Util.GetDateTime covers that case. If the query throws, the epoch from new Date(0) is
     * returned as is.
     */
    public static Date ultimaDisponibilidade(Context context) {
        Date ret = new Date(0);
        try{
            SQLiteDatabase db = SQLiteData.getInstance(context).getReadableDatabase();
            Cursor c = db.rawQuery("SELECT max(AlteracaoDisponibilidade) FROM Categorias",null);
            if(c.moveToFirst())
                ret = Util.GetDateTime(c.getString(0),ret,Util.dateformatUTC);
            c.close();
            db.close();
        }catch (Exception e){
            Log.e(Util.APP,"ultimaDisponibilidade()",e);
        }

        return ret;
    }

    /**
     * The returned adapter's getFilter ignores both IDAnterior and filter and always queries every
     * available category ordered by name.
     */
    public static AdapterData<Categorias> getAdapter(final GridView gv, final int layout)
    {
        return new AdapterData<Categorias>(Categorias.class, gv, layout)
        {
            @Override
            public Cursor getFilter(Integer IDAnterior, String filter)
            {
                SQLiteDatabase db = SQLiteData.getInstance(gv.getContext()).getReadableDatabase();
                return db.rawQuery("SELECT * FROM Categorias WHERE Disponivel = 1 ORDER BY Categoria",null);
            }
        };
    }

    /**
     * Reads the id, flag and change date from the XML child nodes. The flag is true only when the
     * text parses to 1. The date starts as now and is also given to Util.getDate as its fallback.
     * Nothing is written unless the id is positive and load finds an existing row, so this method
     * never creates a category.
     */
    public static void updateDisponibilidade(Context context, NodeList params) {
        Date dtAlteracao = new Date();
        int idCategoria = 0;
        boolean disponibilidade = false;
        for (int i = 0; i < params.getLength(); i++) {
            Node child = params.item(i);
            String name = child.getNodeName();
            String value = child.getTextContent();
            switch (name) {
                case "idCategoriaProduto":
                    idCategoria = Util.getInt(value);
                    break;
                case "dtAlteracaoDisponibilidade":
                    dtAlteracao = Util.getDate(value, new Date());
                    break;
                case "disponibilidade":
                    disponibilidade = (Util.getInt(value) == 1);
                    break;

            }
        }

        // A missing id node leaves idCategoria at 0, which skips the update entirely.
        if (idCategoria > 0) {
            Categorias cat = new Categorias();
            cat.connect(SQLiteData.getInstance(context));
            try {
                if (cat.load(idCategoria)) {
                    cat.Disponivel = disponibilidade;
                    cat.AlteracaoDisponibilidade = dtAlteracao;
                    cat.update();
                }
            } catch (Exception e) {
                Log.e(Util.APP, "Erro ao atualizar ultima disponibilidade", e);
            }
            finally {
                try {
                    cat.disconect();
                } catch (Exception e) {
                    Log.e(Util.APP, "Erro ao fechar conexo", e);
                }
            }
        }
    }


    /**
     * Applies one XML category record, node by node in document order. The id node either loads
     * the stored row or, when none exists, only assigns idCategoria. An ativo of 0 or an EXCLUIDO
     * of 1 deletes and returns at once, so any nodes after it are never read. Only fields that
     * come after the id node land on a loaded row.
     */
    public static boolean UpdateInsertDelete(Context context, NodeList params) {
        Categorias categorias = new Categorias();
        categorias.connect(SQLiteData.getInstance(context));

        boolean resultado = false;
        for (int i = 0; i < params.getLength(); i++) {
            Node child = params.item(i);
            String name = child.getNodeName();
            String value = child.getTextContent();

            if (name.equals("idCategoriaProduto")) {
                if (!categorias.load(Util.getInt(value)))
                    categorias.idCategoria = Util.getInt(value);
            } else if (name.equals("ativo")) {
                // Unlike the EXCLUIDO branch, this path counts idKey 0 as success without calling
                // delete.
                if (Util.getInt(value) == 0) {
                    resultado = categorias.idKey == 0 || categorias.delete();
                    categorias.disconect();
                    return resultado;
                }
            } else if (name.equals("nome"))
                categorias.Categoria = value;
            else if (name.equals("dtUltimaAlteracao"))
                categorias.UltimaAlteracao = Util.getDate(value, new Date());
            else if (name.equals("EXCLUIDO") && value.equals("1")) {
                resultado = categorias.delete();
                categorias.disconect();
                return resultado;
            } else if (name.equals("disponibilidade"))
                categorias.Disponivel = Util.getInt(value) == 1;
            else if (name.equals("dtAlteracaoDisponibilidade"))
                categorias.AlteracaoDisponibilidade = Util.getDate(value, new Date());
        }

        // Update is chosen when idKey equals idCategoria, otherwise insert, where only a positive
        // insert result counts as success.
        if (categorias.idKey == categorias.idCategoria) {
            resultado = categorias.update();

        } else if (categorias.insert() > 0)
            resultado = true;

        categorias.disconect();
        return resultado;
    }

    /**
     * Same upsert from a Gson Categoria, but with no delete handling and no result. Every field is
     * copied as received, so a null date in the JSON replaces the stored date with null.
     */
    public static void UpdateInsertDelete(Context context, Categoria categoria) {
        Categorias categorias = new Categorias();
        categorias.connect(SQLiteData.getInstance(context));

        if (!categorias.load(Util.getInt(categoria.IDCategoria)))
            categorias.idCategoria=categoria.IDCategoria;

        categorias.Categoria = categoria.Nome;

        categorias.UltimaAlteracao = categoria.DtUltimaAlteracao;
        categorias.Disponivel = categoria.Disponibilidade;
        categorias.AlteracaoDisponibilidade = categoria.DtAlteracaoDisponibilidade;

        if (categorias.idKey == categorias.idCategoria)
            categorias.update();
        else
            categorias.insert();

        categorias.disconect();
    }

    /**
     * Upserts each category node in order, publishing progress before each one. A failed record
     * makes the result false, but the remaining records still run. Example: with total 8, the
     * third pass reports 3 de 8 (37.5%), formatted with the device locale's decimal separator. An
     * empty list returns true and sets no status.
     */
    @SuppressLint("DefaultLocale")
    public static boolean fill(Context context, NodeList properties) {
        int total = properties.getLength();
        boolean result=true;
        for(int i = 0; i < total; i++)
        {
            LoadServices.LoadStatus = String.format("Atualizando categorias %d de %d (%.1f%%)",i+1,total,(i+1)*100/(double)total);
            if(!Categorias.UpdateInsertDelete(context, properties.item(i).getChildNodes()))
                result=false;
        }
        return result;
    }

    /**
     * Same progress reporting for Gson categories, but nothing is collected into a result; a null
     * array throws at categorias.length.
     */
    public static void fill(Context context, Categoria[] categorias) {
        int total = categorias.length;
        for(int i = 0; i < total; i++)
        {
            LoadServices.LoadStatus = String.format("Atualizando categorias %d de %d (%.1f%%)",i+1,total,(i+1)*100/(double)total);
            Categorias.UpdateInsertDelete(context, categorias[i]);
        }
    }

    /**
     * Same pattern as ultimaDisponibilidade over ultimaAlteracao: returns the epoch when no date
     * parses or the query throws.
     */
    public static Date UltimaAlteracao(Context context) {
        Date ret = new Date(0);
        try{
            SQLiteDatabase db = SQLiteData.getInstance(context).getReadableDatabase();
            Cursor c = db.rawQuery("SELECT max(ultimaAlteracao) FROM Categorias",null);
            if(c.moveToFirst())
                ret = Util.GetDateTime(c.getString(0),ret,Util.dateformatUTC);
            c.close();
            db.close();
        }catch (Exception e){
            Log.e(Util.APP,"ultimaAlteracao()",e);
        }

        return ret;
    }

    /**
     * AdicionarTodas calls this with id 0; Disponivel stays false and AlteracaoDisponibilidade
     * stays null unless the caller sets them.
     */
    public Categorias(int id, String Descricao)
    {
        this.idCategoria=id;
        this.Categoria=Descricao;
        UltimaAlteracao = new Date();
    }

    public boolean isSelecionada() {
        return selecionada;
    }
    public void setSelecionada(boolean selecionada) {
        this.selecionada = selecionada;
    }

    @Override
    public boolean isList() {
        return true;
    }

    @Override
    public int getID() {
        return idCategoria;
    }

    /**
     * The outcome of load is not checked, so the caller gets an object whether or not a row with
     * that id exists.
     */
    public static Categorias getByID(Context context, int idCategoria) {
        Categorias cat = new Categorias();
        cat.connect(SQLiteData.getInstance(context));
        cat.load(idCategoria);
        cat.disconect();
        return cat;
    }


    /**
     * Writes only the category name into the item's tvCategoria TextView; the adapter argument is
     * not used.
     */
    @Override
    public void bindView(Context context, View selfView, BaseAdapter gridView) {
        TextView txCategoria = selfView.findViewById(R.id.tvCategoria);
        txCategoria.setText(this.Categoria);
    }
}
