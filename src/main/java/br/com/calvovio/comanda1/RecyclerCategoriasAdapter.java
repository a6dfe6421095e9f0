/*
 * Adapts a list of Categorias to a RecyclerView, showing each entry's Categoria text in the
 * tvCategoria view of the given item layout. The list is held by reference, so add and remove
 * change the caller's list and notify the view of the exact position.
 */
package br.com.calvovio.comanda1;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.calvovio.pdv7.data.Categorias;

import java.util.List;

public class RecyclerCategoriasAdapter extends RecyclerView.Adapter<RecyclerCategoriasAdapter.ViewHolder> {

    private List<Categorias> items;
    private int itemLayout;

    public RecyclerCategoriasAdapter(List<Categorias> items, int itemlayout) {
        this.items = items;
        this.itemLayout = itemlayout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Categorias item = items.get(position);
        holder.mText.setText(item.Categoria);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void add(Categorias item, int position) {
        // position must be between 0 and the current size inclusive.
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(Categorias item) {
        // The item must be present, because indexOf returns -1 otherwise and remove(int) throws.
        int position = items.indexOf(item);
        items.remove(position);
        notifyItemRemoved(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mText;

        public ViewHolder(View itemView) {
            super(itemView);
            mText = (TextView) itemView.findViewById(R.id.tvCategoria);
        }
    }
}
