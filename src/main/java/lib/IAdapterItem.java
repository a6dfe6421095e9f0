/*
 * Contract for an adapter entry: it gives an int ID, answers isList, and binds itself into a row
 * View.
 */
package lib;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

public interface IAdapterItem {
    boolean isList();
    int getID();
    void bindView(Context context, View view, BaseAdapter adapter);
}
