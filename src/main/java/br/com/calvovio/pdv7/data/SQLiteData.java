/*
 * Owns the app's SQLite database file pdv7.db through one shared SQLiteOpenHelper. getInstance
 * creates it on first use, with the app's version code as the schema version. A higher version
 * code therefore triggers onUpgrade, which drops all seven tables and rebuilds them through
 * onCreate, discarding stored data. onCreate builds each table from the CREATE statement of its
 * DataObject class and records success in OK, while Clear empties six tables without changing the
 * schema.
 */
package br.com.calvovio.pdv7.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.ref.WeakReference;

import lib.DataObject;
import lib.Util;

public class SQLiteData extends SQLiteOpenHelper {

    /**
     * Set to false when onCreate or onUpgrade starts, and set to true only after onCreate has
     * created every table; a failed step leaves it false.
     */
    public  boolean OK = true;
    private static SQLiteData Instance;

    /**
     * Later calls return the first instance, whatever Context they pass. If reading the package
     * info throws, the version falls back to 92.
     */
    public static SQLiteData getInstance(Context context)
    {
        if (Instance == null)
        {
            int version = 92;
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            }
            catch (Exception e)
            {
                //QUALQUER ERRO, USA A VERSION 92
            }
            Instance = new SQLiteData(context, version);
        }
        return Instance;
    }

    /**
     * Held weakly, so the helper does not keep the Context it was created with from being
     * collected.
     */
    private WeakReference<Context> context;

    private SQLiteData(Context context, int version) {
        super(context, "pdv7.db", null, version);
        this.context = new WeakReference<>(context);
    }

    @Override
    public synchronized void close() {

        Log.i("SQLiteData", "Close called");
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            OK = false;
            Log.i(Util.APP, "onCreate() Start!");

            //CATEGORIA
            String sql = new Categorias().create();
            String msg = DataObject.execute(db, sql);
            Log.i(Util.APP, "Criando Tabela de Categorias: " + msg);
            if(!msg.equals("OK"))
                throw new Exception(msg);

            //PRODUTOS
            sql = new Produtos().create();
            msg = DataObject.execute(db, sql);
            Log.i(Util.APP, "Criando Tabela de Produtos: " + msg);
            if(!msg.equals("OK"))
                throw new Exception(msg);

            //PRODUTOCATEGORIA
            sql = new ProdutoCategoria(null).create();
            msg = DataObject.execute(db, sql);
            Log.i(Util.APP, "Criando Tabela de ProdutoCategoria: " + msg);
            if(!msg.equals("OK"))
                throw new Exception(msg);

            //PainelModificacao
            sql = new PainelModificacao().create();
            msg = DataObject.execute(db, sql);
            Log.i(Util.APP, "Criando Tabela de Painel de Modificacao: " + msg);
            if (!msg.equals("OK"))
                throw new Exception(msg);

            //ProdutoModificacao
            sql = new ProdutoModificacao(null).create();
            msg = DataObject.execute(db, sql);
            Log.i(Util.APP, "Criando Tabela de produto de Modificacao: " + msg);
            if(!msg.equals("OK"))
                throw new Exception(msg);

            //Areas
            sql = new Areas().create();
            msg = DataObject.execute(db, sql);
            Log.i(Util.APP, "Criando Tabela de Areas: " + msg);
            if(!msg.equals("OK"))
                throw new Exception(msg);

            //ProdutosTraducao
            sql = new ProdutosTraducao().create();
            msg = DataObject.execute(db, sql);
            Log.i(Util.APP, "Criando Traduções: " + msg);
            if (!msg.equals("OK"))
                throw new Exception(msg);

            Log.i(Util.APP, "onCreate() end! ");
            OK = true;
        }
        catch (Exception e)
        {
            Log.e(Util.APP, "onCreate() ERROR", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        OK = false;
        Log.i(Util.APP, "onUpgrade()");
            try {
                DataObject.execute(db, "DROP TABLE Categorias");
                DataObject.execute(db, "DROP TABLE Produtos");
                DataObject.execute(db, "DROP TABLE ProdutoCategoria");
                DataObject.execute(db, "DROP TABLE PainelModificacao");
                DataObject.execute(db, "DROP TABLE ProdutoModificacao");
                DataObject.execute(db, "DROP TABLE Areas");
                DataObject.execute(db, "DROP TABLE ProdutosTraducao");
                onCreate(db);
            } catch (Exception e) {
                Log.e(Util.APP, "onUpgrade() ERROR", e);
            }
    }

    /**
     * Deletes rows through the helper itself, starting with ProdutoCategoria. The first exception
     * is logged and skips the deletes that follow it.
     */
    public void Clear()
    {
        try {
            DataObject.execute(this, "DELETE FROM ProdutoCategoria", null);
            DataObject.execute(this, "DELETE FROM Categorias", null);
            DataObject.execute(this, "DELETE FROM Produtos", null);
            DataObject.execute(this, "DELETE FROM PainelModificacao", null);
            DataObject.execute(this, "DELETE FROM ProdutoModificacao", null);
            DataObject.execute(this, "DELETE FROM Areas", null);
        }
        catch (Exception e){
            Log.e(Util.APP, "onUpgrade() ERROR", e);        }
    }
}
