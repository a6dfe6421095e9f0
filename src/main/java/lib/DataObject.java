package lib;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import lib.annotations.AutoIncrement;
import lib.annotations.Ignorar;
import lib.annotations.PK;

public abstract class DataObject implements IAdapterData, SimpleCursorAdapter.ViewBinder {
    @Ignorar
    private Class<? extends DataObject> tp;
    @Ignorar
    private String TableName;
    @Ignorar
    private SQLiteOpenHelper sqLiteOpenHelper;
    @Ignorar
    protected Exception lastException;
    @Ignorar
    protected int idKey = 0;
    @Ignorar
    protected int FilterType = 0;
    @Ignorar
    protected String FilterString;  //usado para Filtro no adapter

    public DataObject() {
        // The table name is the simple class name, so renaming the subclass points it at a
        // different table.
        tp = this.getClass();
        TableName = tp.getSimpleName();
    }

    public DataObject(DataObject d) {
        this();
        // Only the database helper is shared with the source object; no field values are copied.
        this.sqLiteOpenHelper = d.sqLiteOpenHelper;
    }

    //região static

    /**
     * SELECT generico para Debug...exibe em formato de String toda a consulta possivel
     *
     * @param sqlHelper SQLiteOpenHelper
     * @param sql       sql com SELECT
     * @param args      argumentos ou null
     * @param qtdItens  quantidade maxima de itens a ser exibida a lista
     * @return String com resultado
     */
    public static String select(SQLiteOpenHelper sqlHelper, String sql, String[] args, int qtdItens) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args);

        String s = "null";
        if (cursor != null)
            if (cursor.moveToFirst()) {

                // The row count is read from the last row's position: with 5 rows the last
                // position is 4, so "Total: 5".
                cursor.moveToLast();
                s = "Total: " + (cursor.getPosition() + 1) + "\n";
                // The cursor goes back to the first row so the listing below starts at the top.
                cursor.moveToFirst();

                for (int i = 0; i < cursor.getColumnCount(); i++)
                    s += cursor.getColumnName(i) + "\t ";

                // no maximo qtdItens linhas
                int n = 0;
                // This prints at most qtdItens rows; with qtdItens 0 only the header is printed.
                while (n++ < qtdItens) {
                    s += "\n";
                    for (int i = 0; i < cursor.getColumnCount(); i++)
                        s += cursor.getString(i) + "\t ";
                    if (!cursor.moveToNext())
                        break;
                }
            } else
                s = "empty";

        if (cursor != null)
            cursor.close();

        db.close();
        return s;
    }

    /**
     * Executa SQL genérico
     *
     * @param sqlHelper SQLiteOpenHelper
     * @param sql       sql com SELECT
     * @param args      argumentos ou null
     * @return Erro ou OK
     */
    public static String execute(SQLiteOpenHelper sqlHelper, String sql, Object[] args) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        String e = execute(db, sql, args);
        db.close();
        return e;
    }

    /**
     * DELETE genérico
     *
     * @param sqlHelper SQLiteOpenHelper
     * @param table     Nome da tabela
     * @param where     Expressão WHERE (length>0); string vazia deleta todos
     * @param args      Argumentos
     * @return quantidade de linhas afetadas
     */
    public static int delete(SQLiteOpenHelper sqlHelper, String table, String where, String[] args) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        try {
            // A null or empty where clause removes every row.
            return db.delete(table, where, args);
        } catch (Exception e) {
            Log.e(Util.APP, "delete() " + table + " WHERE " + where, e);
        } finally {
            if (db != null)
                db.close();
        }
        // This 0 is also what a failure returns, so a failure looks the same as no matching row.
        return 0;
    }

    /**
     * Executa SQL genérico
     *
     * @param db  SQLiteDatabase já conectado
     * @param sql sql com CREATE, INSERT, UPDATE, DELETE
     * @return Erro ou OK
     */
    public static String execute(SQLiteDatabase db, String sql) {
        return execute(db, sql, null);
    }

    /**
     * Executa SQL genérico
     *
     * @param db   SQLiteDatabase já conectado
     * @param sql  sql com CREATE, INSERT, UPDATE, DELETE
     * @param args argumentos ou null
     * @return Erro ou OK
     */
    public static String execute(SQLiteDatabase db, String sql, Object[] args) {
        // Errors come back as text instead of being thrown; callers must compare the result with
        // "OK".
        try {
            if (args == null)
                db.execSQL(sql);
            else
                db.execSQL(sql, args);
            return "OK";
        } catch (Exception e) {
            Log.e(Util.APP, "execute() " + sql, e);
            // Some exceptions have no message, so toString() is used and the result is never null.
            return e.getMessage() == null ? e.toString() : e.getMessage();
        }
    }

    //endregion static

    public void connect(SQLiteOpenHelper sql) {
        sqLiteOpenHelper = sql;
    }

    public void disconect() {
    }

    /**
     * Gets or sets the type of the filter. 0 - todos; 1 - por PK; 2 - nome estilo LIKE; outros - SQL customizado
     */
    public int getFilterType() {
        return FilterType;
    }

    public void setFilterType(int value) {
        FilterType = value;
    }

    /**
     * Recupera a última Exception capturada pela classe
     *
     * @return null se não houve erro
     */
    public Exception getLastException() {
        // Reading the exception clears it, so a second call returns null until a new error is
        // recorded.
        Exception e = lastException;
        lastException = null;
        return e;
    }

    public void setLastException(Exception e) {
        lastException = e;
    }

    @Override
    public String toString() {
        try {
            // The principal field must be a public String field. A wrong type, an unknown name or
            // a missing PK falls through to Object.toString().
            String s = getPrincipalName();
            if (s != null)
                return (String) tp.getField(s).get(this);
            else
                return tp.getSimpleName() + ": " + getPKField().getInt(this);
        } catch (Exception e) {
            return super.toString();
        }
    }

    /**
     * Every branch aliases the PK as _id, the column SimpleCursorAdapter requires.
     */
    private String getSQLadapter(int filterType) {

        if (filterType == 0)
            return
                    "SELECT " + getPKField().getName() + " as _id, * " +
                            "FROM " + TableName;

        if (filterType == 1)
            return
                    "SELECT " + getPKField().getName() + " as _id, * " +
                            "FROM " + TableName +
                            " WHERE " + getPKField().getName() + "=?";


        if (filterType == 2) {
            // A null (no filter text set yet) or empty filter lists every row.
            if (FilterString == null || FilterString.length() == 0) {
                return
                        "SELECT " + getPKField().getName() + " as _id, * " +
                                "FROM " + TableName;
            } else {
                // A pattern that already has % is used as given. Otherwise "abcd" becomes "%abcd%"
                // and "ab" becomes "ab%". FilterString is overwritten here so it holds the pattern
                // that is bound later.
                if (!FilterString.contains("%"))
                    if (FilterString.length() > 3)
                        FilterString = "%" + FilterString + "%";
                    else
                        FilterString = FilterString + "%";
                return
                        "SELECT " + getPKField().getName() + " as _id, * " +
                                "FROM " + TableName +
                                " WHERE " + getPrincipalName() + " LIKE ?";
            }
        }

        // Any filter type other than 0, 1 or 2 is delegated to the subclass.
        return getSQLcustonAdapter();
    }

    @SuppressLint("NewApi")
    public SimpleCursorAdapter bind(final ListView lv, int ListViewLayout) {
        // The first query runs on this database. Filter queries ask the helper again, because
        // insert(), update(), delete() and count() close the shared database.
        final SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
        // The first query runs with no arguments.
        Cursor c = db.rawQuery(getSQLadapter(FilterType), null);

        SimpleCursorAdapter a = new SimpleCursorAdapter(lv.getContext(),
                ListViewLayout, c,
                getFrom(),
                getTo(), 0);
        a.setViewBinder(this);
        a.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // The value "?" remains the reported SQL if building the query throws.
                String sql = "?";
                try {
                    FilterString = constraint.toString();

                    sql = getSQLadapter(FilterType);
                    Cursor c;
                    // The filter text is bound only when the SQL has a placeholder, and as a
                    // single argument, so custom SQL may hold at most one "?".
                    if (sql.contains("?"))
                        c = sqLiteOpenHelper.getReadableDatabase().rawQuery(sql, new String[]{FilterString});
                    else
                        c = sqLiteOpenHelper.getReadableDatabase().rawQuery(sql, null);

                    if (c != null)
                        c.moveToFirst();
                    return c;
                } catch (Exception e) {
                    Log.e(Util.APP, "bind()", e);
                    lastException = new Exception("ERRO:\n" + sql, e);
                    Toast.makeText(lv.getContext(), sql, Toast.LENGTH_LONG).show();
                }
                return null;
            }
        });
        lv.setAdapter(a);
        return a;
    }

    //region Create

    /**
     * Gera o script para String de Create table (validada para SQLITE)
     */
    private String getCreateField(Field f) {
        // Maps Java field types to SQLite column types. boolean is stored as INTEGER 0/1 and Date
        // as TEXT. Any other type returns null and gets no column.
        String s = f.getName();
        switch (f.getType().getSimpleName()) {
            case "int":
            case "boolean":
                s += " INTEGER";
                break;
            case "double":
                s += " REAL";
                break;
            case "String":
            case "Date":
                s += " TEXT";
                break;
            case "byte[]":
                s += " BLOB";
                break;
            default:
                return null;
        }

        if (f.isAnnotationPresent(PK.class)) {
            s += " PRIMARY KEY";
            // AUTOINCREMENT is added only on a @PK field.
            if (f.isAnnotationPresent(AutoIncrement.class))
                s += " AUTOINCREMENT";
        }

        return s;
    }

    public String create() {
        // The "@PK" marker keeps the key column first whatever order getFields() returns. Fields
        // nome then id(@PK) produce "CREATE TABLE X(\nid INTEGER PRIMARY KEY,\nnome TEXT)".
        String s = "CREATE TABLE " + TableName + "(\n@PK";
        // getFields() returns public fields only, so this class's own non-public fields never
        // become columns.
        for (Field f : tp.getFields()) {
            if (f.isAnnotationPresent(Ignorar.class))
                continue;
            String n = getCreateField(f);
            if (n == null) {
                continue;
            }

            if (f.isAnnotationPresent(PK.class))
                s = s.replace("@PK", n + ",\n");
            else
                s += n + ",\n";
        }

        // With no @PK field the marker is simply removed.
        s = s.replace("@PK", "");
        // This cuts the trailing ",\n" of the last column; at least one column is required for the
        // result to be valid.
        s = s.substring(0, s.length() - 2) + ")";

        Log.d(Util.APP, s);
        return s;
    }

    //endregion Create

    // region CRUD

    /**
     * Monta os valores dos campos para gravar na tabela
     */
    @SuppressLint("SimpleDateFormat")
    protected ContentValues getValues() throws Exception {
        // Builds the column values for insert/update from the same public fields used by create().
        ContentValues values = new ContentValues();
        for (Field f : tp.getFields()) {
            if (f.isAnnotationPresent(Ignorar.class))
                continue;

            String field = f.getName();        //O nome do campo
            String type = f.getType().getSimpleName();
            Object dado = f.get(this);    //Recupera o valor do objeto

            //Campo AutoIncrement não precisa inserir
            if (f.isAnnotationPresent(PK.class) && f.isAnnotationPresent(AutoIncrement.class))
                continue;

            if (type.equals("int")) {
                values.put(field, Util.getInt(dado));
            } else if (type.equals("boolean")) {
                // A boolean is stored as 1 for true and 0 for false, matching what bind() reads
                // back.
                values.put(field, Boolean.parseBoolean(dado.toString()) ? 1 : 0);
            } else if (type.equals("double")) {
                values.put(field, Util.GetDouble(dado));
            } else if (type.equals("byte[]")) {
                values.put(field, (byte[]) dado);
            } else {
                String s;
                switch (type) {
                    case "Date":
                        // A null Date or String aborts the whole insert/update; the exception
                        // reaches lastException.
                        if (dado == null)
                            throw new Exception("Campo Data '" + field + "' com valor Nulo!");
                        s = new SimpleDateFormat(Util.dateformatUTC).format((Date) dado);
                        break;
                    case "String":
                        if (dado == null)
                            throw new Exception("Campo String '" + field + "' com valor Nulo!");
                        s = dado.toString();
                        break;
                    default:
                        // Unsupported types are skipped, as in getCreateField().
                        continue;
                }
                values.put(field, s);
            }
        }//foreach

        return values;
    }

    /**
     * CREATE
     *
     * @return idKey insertado
     */
    public int insert() {
        SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
        try {
            // insertOrThrow returns the new rowid, which for an INTEGER PRIMARY KEY is the key
            // itself; it is narrowed to int. idKey is kept so update() and delete() can find the
            // row later.
            idKey = (int) db.insertOrThrow(TableName, null, getValues());
            // The new id is written back into the @PK field only when it is positive.
            if (idKey > 0 && getPKField() != null)
                getPKField().setInt(this, idKey);
            return idKey;
        } catch (Exception e) {
            Log.e(Util.APP, "insert()", e);
            lastException = e;
            return -1;
        } finally {
            db.close();
        }
    }

    /**
     * Recupera o "Field" anotado como "@PK"
     *
     * @return Field ou null
     */
    private Field getPKField() {
        for (Field f : tp.getFields())
            if (f.isAnnotationPresent(PK.class))
                return f;
        return null;
    }

    /**
     * UPDATE
     *
     * @return TRUE se okay
     */
    public Boolean update() {
        // The row is chosen by idKey, not by the @PK field's value. The object must come from
        // insert(), load() or list() first, or update() returns false.
        SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
        try {
            if (idKey <= 0)
                return false;

            // Returns true only when exactly one row changed.
            return db.update(TableName,
                    getValues(),
                    getPKField().getName() + "=" + idKey,
                    null) == 1;
        } catch (Exception e) {
            Log.e(Util.APP, "update()", e);
            lastException = e;
            return false;
        } finally {
            db.close();
        }
    }

    /**
     * DELETE
     *
     * @return TRUE se okay; chama comando DELETE
     */
    public Boolean delete() {
        SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
        try {
            // idKey is not reset after a delete, so a second call returns false because no row
            // matches.
            if (idKey <= 0)
                return false;

            return db.delete(TableName,
                    getPKField().getName() + "=" + idKey,
                    null) == 1;
        } catch (Exception e) {
            Log.e(Util.APP, "delete()", e);
            lastException = e;
            return false;
        } finally {
            db.close();
        }
    }

    /**
     * DELETE
     *
     * @param item é a chave primária, idKey
     * @return TRUE se okay; chama comando DELETE
     */
    public Boolean delete(int item) {
        // Unlike delete(), no check on the key is made; a key with no row returns false.
        SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
        try {
            return db.delete(TableName,
                    getPKField().getName() + "=" + item,
                    null) == 1;
        } catch (Exception e) {
            Log.e(Util.APP, "delete()", e);
            lastException = e;
            return false;
        } finally {
            db.close();
        }
    }

    /**
     * SELECT
     *
     * @param id é PK
     * @return TRUE se okay
     */
    public Boolean load(int id) {
        Cursor c = null;
        try {
            // The id is an int concatenated into the WHERE clause.
            c = select(getPKField().getName() + "=" + id, null);
            if (c == null)
                return false;

            if (c.moveToFirst()) {
                return bind(c);
            }

            return false;
        } catch (Exception e) {
            Log.e(Util.APP, "load()", e);
            lastException = e;
            return false;
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * LIST com FETCH do cursor
     *
     * @param where SQL vazio ou "" para seleção de ALL
     * @param args  dados para a expressão WHERE (obrigatório usar o WHERE "id = ? and nome = ?" ......)
     * @return null se houve erro ou lista de objetos vazia
     */
    public ArrayList<?> list(String where, String[] args) {
        Cursor c = null;
        try {
            // The WHERE text may use ? placeholders filled from args.
            c = select(where, args);
            if (c == null)
                return null;

            if (c.moveToFirst()) {
                ArrayList<Object> lista = new ArrayList<>();
                do {
                    // Each row becomes a new instance of the same subclass, which therefore needs
                    // a public no-argument constructor. The instances carry no database helper.
                    DataObject o = tp.newInstance();
                    o.bind(c);
                    lista.add(o);
                } while (c.moveToNext());

                return lista;
            }

            // A query with no rows returns null, not an empty list.
            return null;
        } catch (Exception e) {
            Log.e(Util.APP, "list()", e);
            lastException = e;
            return null;
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * SELECT
     *
     * @return total de documentos na tabela (substitui o SQL 'count(*)' retornando um int)
     */
    public int count(String where, String[] args) {
        SQLiteDatabase sqldb = sqLiteOpenHelper.getReadableDatabase();
        // The where text is appended as given, with no " WHERE " added, so callers pass e.g. "
        // WHERE ativo=1" with the keyword and leading space.
        String sql = "SELECT count(*) FROM " + TableName;
        if (where != null && where.length() > 0)
            sql += where;

        Cursor c = sqldb.rawQuery(sql, args);
        // An empty result counts as 0.
        if (c != null && !c.moveToFirst())
            return 0;

        int i = c.getInt(0);
        sqldb.close();
        c.close();
        return i;
    }

    /**
     * SELECT
     *
     * @param where SQL vazio ou "" para seleção de ALL
     * @param args  dados para a WHERE
     * @return o Cursor da consulta
     */
    public Cursor select(String where, String[] args) {
        SQLiteDatabase sqldb = sqLiteOpenHelper.getReadableDatabase();
        // The caller owns the returned cursor, and the database opened here is not closed by this
        // method.
        String sql = "SELECT * FROM " + TableName;
        if (where != null && where.length() > 0)
            sql += " WHERE " + where;

        return sqldb.rawQuery(sql, args);
    }

    /**
     * Executa SQL genérico
     *
     * @param sql  SQL com DML
     * @param args Argumentos ou null
     * @return Erro ou OK
     */
    public String execute(String sql, Object[] args) {
        SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
        try {
            if (args == null)
                db.execSQL(sql);
            else
                db.execSQL(sql, args);
            return "OK";
        } catch (Exception e) {
            Log.e(Util.APP, "execute() " + sql, e);
            return e.getMessage() == null ? e.toString() : e.getMessage();
        } finally {
            if (db != null)
                db.close();
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public Boolean bind(Cursor cursor) {
        try {
            Field[] listaCampos = tp.getFields();
            for (Field f : listaCampos) {
                if (f.isAnnotationPresent(Ignorar.class))
                    continue;

                String campo = f.getName();
                String type = f.getType().getSimpleName();

                Integer i = cursor.getColumnIndex(campo);
                if (i == -1)
                    continue;

                if (type.equals("int")) {
                    f.setInt(this, cursor.getInt(i));
                    if (f.isAnnotationPresent(PK.class)) {
                        idKey = cursor.getInt(i);
                    }
                } else if (type.equals("boolean")) {
                    // Only the value 1 reads as true; any other number is false.
                    f.setBoolean(this, (cursor.getInt(i) == 1));
                } else if (type.equals("double")) {
                    f.setDouble(this, cursor.getDouble(i));
                } else if (type.equals("byte[]")) {
                    f.set(this, cursor.getBlob(i));
                } else {
                    String s = cursor.getString(i);
                    if (type.equals("Date")) {
                        if (s == null) {
                            // A NULL date becomes the current time instead of null.
                            f.set(this, new Date());
                        } else {
                            Date d = new Date();
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat(Util.dateformatUTC);
                                d = sdf.parse(s);
                            } catch (ParseException ex1) {
                                Log.e(Util.APP, "Erro no PARSE 1", ex1);
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//Outro formato...
                                    d = sdf.parse(s);
                                } catch (ParseException ex2) {
                                    Log.e(Util.APP, "Erro no PARSE 2", ex2);
                                }
                            }
                            f.set(this, d);
                        }
                    } else if (type.equals("String")) {
                        f.set(this, s);
                    }
                }

            }
            return true;
        } catch (Exception e) {
            Log.e(Util.APP, "bind()", e);
            lastException = e;
            return false;
        }

    }

    //endregion CRUD

    //region Adapter

    public String[] getFrom() {
        return null;
    }

    public int[] getTo() {
        return null;
    }

    /**
     * Query do ListviewAdapter para FilterType fora de 0, 1 e 2
     *
     * @return SQL da consulta
     */
    public String getSQLcustonAdapter() {
        // May contain one "?", which receives the filter text typed in the list.
        return null;
    }

    /**
     * Retorna o nome do campo principal, exibido em "toString()" e usado no filtro LIKE
     *
     * @return nome do campo
     */
    public String getPrincipalName() {
        // Must name a public String field; it is used by toString() and by the LIKE filter (type
        // 2).
        return null;
    }

    //endregion Adapter

    //sobrescrevendo o método
    @Override
    public boolean setViewValue(View view, Cursor cur, int i) {
        // Returning false lets SimpleCursorAdapter bind every view itself.
        return false;
    }

}
