/*
 * Base for RecyclerView adapters: subclasses supply a layout id and a bind method, while the base
 * inflates rows into SuperViewHolder and owns the backing list. An empty payload list leads to a
 * full bind, and non-empty payloads go to a partial bind that does nothing unless overridden. Each
 * data method edits mDataList and then sends the matching change notification.
 */
package com.cytebex.fonebackup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ListBaseAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {

    protected Context mContext;

    protected List<T> mDataList = new ArrayList<>();

    private LayoutInflater mInflater;

    public ListBaseAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    @androidx.annotation.NonNull
    public SuperViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false resolves the layout params against the
        // RecyclerView, which attaches the view itself.
        View itemView = mInflater.inflate(getLayoutId(), parent, false);
        return new SuperViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull SuperViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull SuperViewHolder holder, int position, @androidx.annotation.NonNull List<Object> payloads) {
        if (payloads.isEmpty())
            onBindViewHolder(holder, position);
        else
            onBindItemHolder(holder, position, payloads);
    }

    public abstract void onBindItemHolder(SuperViewHolder holder, int position);

    public void onBindItemHolder(SuperViewHolder holder, int position, @androidx.annotation.NonNull List<Object> payloads) {

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public abstract int getLayoutId();

    //////////////////////////////////////////以下是操作数据的方法/////////////////////////////////////////
    public List<T> getDataList() {
        return mDataList;
    }

    public void setDataList(Collection<T> list) {
        mDataList.clear();
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public void addAll(Collection<T> list) {
        // The old size is where the new items start: with 5 items, adding 3 notifies an insert at
        // 5 for 3. If addAll reports no change, nothing is notified.
        int lastIndex = mDataList.size();
        if (mDataList.addAll(list)) {
            notifyItemRangeInserted(lastIndex, list.size());
        }
    }

    public void remove(int position) {
        mDataList.remove(position);
        notifyItemRemoved(position);
        // Items after the removed one shift down by one, so their bindings are refreshed. For
        // example, removing position 2 from 6 items leaves 5 and refreshes positions 2 to 4.
        if (position != getDataList().size()) { // 如果移除的是最后一个，忽略
            notifyItemRangeChanged(position, mDataList.size() - position);
        }
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }
}
