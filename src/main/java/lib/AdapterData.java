package lib;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

/**
 * Adapter para exibir itens de banco de dados.
 * @param <T> Defina a classe que é extendida deste: IAdapterData
 */
public abstract class AdapterData<T extends IAdapterData> extends BaseAdapter {

	private final Context mContext;
    private final Class<T> clazz;
    private LayoutInflater mInflater;
    private Cursor cur;
    private int Layout;

    /**
     * Cria o adapter e trabalha em um grid
     */
	public AdapterData(Class<T> clazz, GridView grid, int ID_Layout) {
		this.clazz = clazz;
		AlterColor = 0;
		cv = null;
		Layout = ID_Layout;
		mInflater = LayoutInflater.from(grid.getContext());
        mContext = grid.getContext();
        grid.setAdapter(this);
	}

	/**
	 * Cor alternativa para ser exibida das linhas pares.
	 */
	public int AlterColor;
	private CustomLayout.CustomView cv;
	public void SetConfigureView(CustomLayout.CustomView cv) {
		this.cv = cv;
	}

	@Override
	public int getCount() {
		// The cursor loads on the first count call, with filter id 0 and an empty search.
		if (cur == null)
			cur = getFilter(0, "");
		return cur.getCount();
	}

	@Override
	public T getItem(int position) {
		return getObject(position);
	}

	@Override
	public long getItemId(int position) {
		// This is the position, not the database ID. getFieldID reads the ID from column 0.
		return position;
	}

	/**
	 * Traz o objeto referente a posição do grid/cursor.
	 */
	public T getObject(int position) {
		// bind reads the row at the cursor's current position, so it has to run right after the
		// cursor moves.
		cur.moveToPosition(position);
		T item = createItem();
		item.bind(cur);
		return item;
	}
	
    /**
     * Each call builds a new T through its no-argument constructor. Reflection failures are
     * rethrown as RuntimeException.
     */
    private T createItem() {
    	T o = null;
        try {
        	o = clazz.newInstance();
        } catch (InstantiationException e) {
        	e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return o;
    }

	/**
	 * Implemente o cursor com a query de Filtro. A primeira coluna deve
	 * conter o ID do item.
	 */
	public abstract Cursor getFilter(Integer id, String search);

	/**
	 * Método para atualizar dados em tempo de execução!
	 */
	public void Filter(Integer id, String search) {
		// The previous cursor is released before it is replaced.
		if (cur != null)
			cur.close();
		cur = getFilter(id, search);
		notifyDataSetChanged();
	}

	/**
	 * Retorna o ID do item.
	 */
	public int getFieldID(int position) {
		// Column 0 holds the item ID. A position outside the cursor's range returns 0.
		if (cur.moveToPosition(position))
			return cur.getInt(0);
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			try {
				v = mInflater.inflate(Layout, parent, false);
				if (cv != null)
					cv.configure(v);
			} catch (Exception e) {
				// Dump do erro!
				Toast.makeText(parent.getContext(),
						"Erro getView()\nUsando layout padrão!\n" + e.getMessage(),
						Toast.LENGTH_LONG).show();

				// Recupera o Layout Padrão, podendo reutilizar a variável!
				v = mInflater.inflate(android.R.layout.simple_list_item_1,
						parent, false);
				e.printStackTrace();
			}
		}

		try {
			T o = getItem(position);

			// Only even rows (0, 2, 4...) get the alternate color, and only when AlterColor is
			// nonzero. Odd rows are cleared, since a recycled even row still has it.
			if (AlterColor != 0)
				v.setBackgroundColor(position % 2 == 0 ? AlterColor : 0);
			// Stores the row position as text so click handlers can recover it.
			v.setContentDescription(Integer.toString(position));
			o.bindView(mContext, v, this);

		} catch (Exception e) {
			// Dump do erro!
			Toast.makeText(parent.getContext(),
					"Erro getView() BindRender!\n" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
			Log.e(Util.APP, "getView: Erro getView() BindRender", e);
		}

		return v;
	}

}
