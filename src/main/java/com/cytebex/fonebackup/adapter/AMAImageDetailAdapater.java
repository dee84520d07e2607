/*
 * Supplies a BaseAdapter over a list of Record items, where each row is a photo item whose image
 * view Glide fills from that record's path. Count, item and id all come straight from the list,
 * and the position itself serves as the id.
 */
package com.cytebex.fonebackup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cytebex.fonebackup.R;
import com.cytebex.fonebackup.model.Record;
import com.cytebex.fonebackup.utils.LogUtil;
import com.cytebex.fonebackup.view.SmoothCheckBox;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class AMAImageDetailAdapater extends BaseAdapter {
    Context mContext;
    List<Record> paths = new ArrayList<>();

    public AMAImageDetailAdapater(Context mContext, List<Record> paths) {
        this.mContext = mContext;
        // The list is kept by reference, not copied.
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int i) {
        return paths.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view passed in is not reused; every call inflates a new row.
        view = LayoutInflater.from(mContext).inflate(R.layout.rv_photos_item, null);
        ImageView img_photos = view.findViewById(R.id.img_photos);
        SmoothCheckBox checkBox = view.findViewById(R.id.item_file_selector);
        LogUtil.e("checkBox.isChecked();"+checkBox.isChecked());

        // Glide loads the image from the record's path into the view asynchronously.
        Glide.with(mContext).load(paths.get(i).getPath()).into(img_photos);
        return view;
    }
}
