/*
 * Binds each MusicAllBean to a row through BaseQuickAdapter with the layout given to the
 * constructor, showing the bean's title in tv_title and its image resource in img_all_music.
 */
package com.cytebex.fonebackup.adapter;

import androidx.annotation.Nullable;

import com.cytebex.fonebackup.R;
import com.cytebex.fonebackup.model.MusicAllBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class MusicMainAdapter extends BaseQuickAdapter<MusicAllBean, BaseViewHolder> {
    public MusicMainAdapter(int layoutResId, @Nullable List<MusicAllBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MusicAllBean item) {

        helper.setText(R.id.tv_title,item.getTitle());
        helper.setImageResource(R.id.img_all_music,item.getImg());

    }
}
