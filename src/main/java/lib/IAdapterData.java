/*
 * Contract for objects that load themselves from a Cursor and then fill an adapter's row View.
 */
package lib;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.BaseAdapter;

public interface IAdapterData
{
    Boolean bind(Cursor data);
    void bindView(Context context, View view, BaseAdapter adapter);
}
