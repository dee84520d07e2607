/*
 * Caches an item's child views by id so repeated lookups skip findViewById.
 */
package com.cytebex.fonebackup.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

public class SuperViewHolder extends RecyclerView.ViewHolder {

    /**
     * Keyed by view id. A null result is stored too, so that id is searched again on the next
     * call.
     */
    private SparseArray<View> views;

    public SuperViewHolder(View itemView) {
        super(itemView);
        views = new SparseArray<>();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
}
