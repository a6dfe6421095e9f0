package lib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Adapter para ListView, GridView e Spinner a partir de uma lista de dados.<br>
 * Implemente IAdapterItem e use os métodos fill() ou um dos construtores.
 */
public class AdapterList<T extends IAdapterItem> extends ArrayAdapter<Integer> implements SpinnerAdapter,View.OnClickListener
{
    protected int idLayout, idLayoutDropDown;

    /**
     * Use com ListView.
     * @param view ListView
     * @param layout ID_Layout customizado
     * @param data Lista de itens que deseja utilizar
     */
    public AdapterList(ListView view, int layout, List<T> data) {
        super(view.getContext(), layout);
        alterColor = 0;
        idLayout = layout;
        if (data != null)
            fill(data);
        view.setAdapter(this);
    }

    /**
     * @param view GridView
     * @param layout ID_Layout customizado
     * @param data Lista de itens que deseja utilizar
     */
    public AdapterList(GridView view, int layout, List<T> data) {
        super(view.getContext(), layout);
        cv = null;
        alterColor = 0;
        idLayout = layout;
        if (data != null)
            fill(data);
        view.setAdapter(this);
    }

    /**
     * Use com Spinner.
     * @param view Spinner
     * @param data Lista de itens que deseja utilizar
     */
    public AdapterList(Spinner view, List<T> data) {
        // Resource 0 is never used here because getView and getDropDownView inflate their own
        // layouts.
        super(view.getContext(), 0);
        alterColor = 0;
        idLayout = android.R.layout.simple_spinner_item;
        // Only the Spinner constructor sets a drop-down layout. The other constructors leave it 0.
        idLayoutDropDown = android.R.layout.simple_spinner_dropdown_item;
        if (data != null)
            fill(data);
        view.setAdapter(this);
    }


    /**
     * Método estático para fazer bind na LinearLayout para elementos de
     * IAdapterItem/ Implemente IAdapterItem.bindView()
     *
     * @param linearlayout LinearLayout de destino
     * @param layout ID_Layout
     * @param header ID_Layout
     * @param footer ID_Layout
     * @param data List IAdapterItem
     * @param cv ConfigureView/ Layout customizado
     */
    public static void fillLinearLayout(LinearLayout linearlayout, int layout, int header, int footer, Object data, CustomLayout.CustomView cv) {
        // Clearing first makes repeated calls replace the rows instead of stacking them.
        linearlayout.removeAllViews();
        if (data == null)
            return;

        LayoutInflater inflater = LayoutInflater.from(linearlayout.getContext());
        // data must be a List of IAdapterItem. An empty list adds no header or footer either.
        List<IAdapterItem> list = (List<IAdapterItem>) data;
        if (list.size() == 0)
            return;
        // Header and footer are inflated only for positive layout IDs and are attached straight to
        // the LinearLayout.
        if (header > 0) {
            inflater.inflate(header, linearlayout, true);
        }

        for (IAdapterItem i : list) {
            View view = inflater.inflate(layout, linearlayout, false);
            if (cv != null)
                cv.configure(view);
            // No adapter backs these rows, so null is passed in its place.
            i.bindView(linearlayout.getContext(), view, null);
            linearlayout.addView(view);
        }
        if (footer > 0)
            inflater.inflate(footer, linearlayout, true);
    }


    private CustomLayout.CustomView cv;

    public CustomLayout.CustomView getConfigureView() {
        return cv;
    }

    /**
     * Customiza o layout a ser utilizado.
     *
     * @param cv ConfigureView
     */
    public void setConfigureView(CustomLayout.CustomView cv) {
		this.cv = cv;
	}

 	/**
	 * Cor alternativa para ser exibida das linhas pares.
	 */
	public int alterColor;
    /**
     * The ArrayAdapter holds only item IDs. This map resolves each ID to its item, so a row goes
     * position -> ID -> item.
     */
    public Hashtable<Integer, T> dic;

    /**
	 * Método para atualizar dados em tempo de execução!
	 */
	public void Filter(int id) {
	}

	/**
	 * Método para atualizar dados em tempo de execução!
	 */
	public void SortItens(int id) {
		//Implemente a ordenação!
    }

    public interface AdapterListenerClick{
        public void onAdapterListenerClick(int position);
    }

    private AdapterListenerClick mListener;
    public void setAdapterListenerClick(AdapterListenerClick sc){
        mListener = sc;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null)
            if (v.getContentDescription() != null){
                // Reads the position that getView stored in the content description. A non-numeric
                // description throws NumberFormatException.
                int p = Integer.parseInt(v.getContentDescription().toString());
                mListener.onAdapterListenerClick(p);
            }
    }

    public T getObjectByID(int id) {
        // Searches the values by getID() and returns null when no item matches.
        for (Map.Entry<Integer, T> entry : dic.entrySet()) {
            T obj = entry.getValue();
            if (obj.getID() == id) {
                return obj;
            }
        }
        return null;
    }

    public T getObjectByPosition(int pos) {
        // getItem returns the stored ID, which is then looked up in dic.
        Integer i = getItem(pos);
        return dic.get(i);
    }

    public void fill(List<T> data) {
        try {
            // Clears the rows and replaces the map, so each call replaces the data instead of
            // appending. Null data leaves the adapter empty.
            this.clear();
            dic = new Hashtable<Integer, T>();

            if (data == null)
                return;

            //Salva ID para buscar somente objetos do adapter!
            for (T item : data) {
                // Only items whose isList() is true become rows. With duplicate IDs, every copy
                // adds a row but the map keeps the last item: two items with ID 5 give two rows
                // that both show the second item.
                if (item.isList()) {
                    add(item.getID());
                    dic.put(item.getID(), item);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), "AdapterList fill() Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            if (view == null)
                view = LayoutInflater.from(getContext()).inflate(idLayoutDropDown, parent, false);

            // The drop-down layout's root is a TextView, so the item's toString() is the text
            // shown.
            T o = getObjectByPosition(position);
            ((TextView) view).setText(o.toString());
        } catch (Exception e) {
            // Dump do erro!
            Toast.makeText(getContext(), "Erro getDropDownView() BindRender!\n" + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled views were configured when first inflated, so cv runs only on a fresh inflate.
        if (view == null) {
            try {
                view = LayoutInflater.from(getContext()).inflate(idLayout, parent, false);
                if (cv != null)
                    cv.configure(view);
            } catch (Exception e) {
                // Dump do erro!
                Toast.makeText(getContext(), "Erro getView()\nUsando layout padro!\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                // Recupera o Layout Padrão, podendo reutilizar a variável!
                view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                e.printStackTrace();
            }
        }

        try {
            T o = getObjectByPosition(position);

            // Only even rows get alterColor, and only when it is nonzero. Odd rows are cleared,
            // since a recycled even row still has it.
            if (alterColor != 0)
                view.setBackgroundColor(position % 2 == 0 ? alterColor : 0);
            // onClick parses this position back into an int.
            view.setContentDescription(Integer.toString(position));

            o.bindView(getContext(), view, this);
        } catch (Exception e) {
            // Dump do erro!
            Toast.makeText(getContext(), "Erro getView() BindRender!\n" + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        return view;
    }


}
