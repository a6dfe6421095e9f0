package br.com.calvovio.pdv7.data;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import lib.DataObject;
import lib.annotations.PK;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Representa uma área de impressão no aplicativo
 */
public class Areas extends DataObject {
    @PK
    public int idArea;
    public String Nome;
    public int Tipo;

    public Areas(){}

    /**
     * Builds an area from XML child nodes. Unknown node names are skipped, and missing ones leave
     * 0/null. Non-numeric id or tipo text throws NumberFormatException.
     */
    public Areas(NodeList properties) {
        for (int i = 0; i < properties.getLength(); i++) {
            Node child = properties.item(i);
            String name = child.getNodeName();
            String value = child.getTextContent();
            switch (name) {
                case "idAreaImpressao":
                    this.idArea = Integer.parseInt(value);
                    break;
                case "nome":
                    this.Nome = value;
                    break;
                case "tipo":
                    this.Tipo = Integer.parseInt(value);
                    break;
            }
        }
    }

    /**
     * The result of load is ignored, so an unknown id still returns an Areas object.
     */
    public static Areas getByID(Context context, int idArea) {
        Areas area = new Areas();
        area.connect(SQLiteData.getInstance(context));
        area.load(idArea);
        area.disconect();
        return area;
    }

    /**
     * Preenche o banco de dados a partir de uma lista de nodos
     *
     * @param context Contexto da aplicação Android
     * @param nodes   Lista de nodos de áreas de impressão
     * @return true se nenhum erro ocorreu na inserção
     */
    public static boolean Fill(Context context, NodeList nodes) {
        // Each node gets its own connect/disconnect. A failed insert only flips the result and
        // does not stop the loop, but a parse exception does.
        boolean result = true;
        for (int i = 0; i < nodes.getLength(); i++) {
            Node item = nodes.item(i);
            Areas area = new Areas(item.getChildNodes());
            area.connect(SQLiteData.getInstance(context));
            if (area.insert()<0)
                result = false;
            area.disconect();
        }
        return result;
    }

    @Override
    public void bindView(Context context, View selfView, BaseAdapter gridView) {

    }
}
