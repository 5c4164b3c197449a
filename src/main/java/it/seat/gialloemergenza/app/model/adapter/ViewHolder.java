package it.seat.gialloemergenza.app.model.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Cache delle View figlie di una riga, tenuta nel tag della riga stessa
 */
public class ViewHolder {

    /**
     * Returns the child with the given id, looked up once per row and then taken from the cache.
     * The row's tag is used for the cache, so rows passed here must not carry another tag.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View row, int id) {
        SparseArray<View> holder = (SparseArray<View>) row.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            row.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = row.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
