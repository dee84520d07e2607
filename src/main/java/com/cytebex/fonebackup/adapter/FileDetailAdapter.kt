/*
 * Backs a BaseAdapter with the infos SparseArray. Each key is a string resource id used as the row
 * label, and each value is the text shown beside it. Rows follow the array's ascending key order,
 * and getItem and getView index by position, not by key.
 */
package com.cytebex.fonebackup.adapter

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.cytebex.fonebackup.R
import java.io.File

class FileDetailAdapter(context: Context, path:String) : BaseAdapter() {
    init {
        File(path)
    }

    val infos = SparseArray<String>()

    override fun getItem(position: Int): String? {
        return infos.valueAt(position)
    }
    override fun getView(position: Int, contentView: View?, parent: ViewGroup?): View {
        var file_detail = contentView

        if (file_detail == null) {
            var context: Context? = null
            if (parent != null) {
                context = parent.context
            }
            var inflater = LayoutInflater.from(context)
            // A view is inflated only when none is recycled; passing false leaves attaching it to
            // the parent.
            file_detail = inflater.inflate(R.layout.item_file_detail, parent, false)

        }
        var type: Int = infos.keyAt(position)
        var info: String? = infos.get(type)
        var tip = file_detail!!.findViewById<TextView>(R.id.item_tv_file_detail_label)
        var information = file_detail.findViewById<TextView>(R.id.item_tv_file_detail_value)
        // The key is resolved as a string resource, so a key that names no string makes getString
        // throw.
        tip.setText(file_detail.context.getString(type) + "：")

        information.setText(info)
        return file_detail
    }

    override fun getItemId(index: Int): Long {
        return index.toLong()
    }

    override fun getCount(): Int {
        return infos.size()
    }
}
