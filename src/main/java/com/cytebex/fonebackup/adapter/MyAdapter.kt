/*
 * Lists MyModel names and marks one row as selected with a visible check icon and blue text, while
 * other rows get a hidden icon and black text. The selected index lives in the public
 * selectedPosition. It starts at -1, and the first bind replaces it with the stored
 * "languageIndex". A click moves the selection to the clicked row and rebinds only the old and new
 * rows. The new choice is not written back to storage here.
 */
package com.cytebex.fonebackup.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.MyModel
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.utils.SpUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class MyAdapter(private val dataList: List<MyModel>) : RecyclerView.Adapter<MyAdapter.MyViewHolder>() {
    /**
     * A value of -1 means nothing has been loaded yet. Any other value is a row index.
     */
    var selectedPosition = -1

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.tv_language_name)
        val imgCheck: ImageView = itemView.findViewById(R.id.img_language_check)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_layout, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = dataList[position]
        holder.textView.text = data.name
        // 判断当前项是否选中
        if (selectedPosition == -1)
            // This runs only while the value is still -1, so later binds keep any selection set by
            // a click.
            selectedPosition = SpUtil.getInt("languageIndex")
        // Setting isSelected lets state-based drawables on the row follow the same choice as the
        // icon and colour.
        holder.itemView.isSelected = selectedPosition == position
        // 根据选中状态设置文本颜色
        if (selectedPosition == position) {
            LogUtil.e("根据选中状态设置文本颜色$selectedPosition")
            holder.imgCheck.visibility = View.VISIBLE
            holder.textView.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.app_color_blue))
        } else {
            holder.imgCheck.visibility = View.GONE
            holder.textView.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.app_color_black))
        }
        // 点击事件处理
        holder.itemView.setOnClickListener {
            LogUtil.e("获取到了列表项点击事件$selectedPosition")
            // The update is sent to the main dispatcher, so it runs on the UI thread after the
            // click handler returns.
            GlobalScope.async {
                withContext(Dispatchers.Main) {
                    // 更新选中位置并刷新列表
                    val previousSelectedPosition = selectedPosition
                    // position is the one captured when this row was bound. For example, if row 2
                    // is selected and row 5 is tapped, the previous value is 2, the new value is
                    // 5, and rows 2 and 5 are redrawn.
                    selectedPosition = position
                    notifyItemChanged(previousSelectedPosition)
                    notifyItemChanged(selectedPosition)
                }
            }
        }
    }
    override fun getItemCount(): Int {
        // The count comes straight from the list passed to the constructor, so an empty list shows
        // no rows and never reaches the stored index.
        return dataList.size
    }
}
