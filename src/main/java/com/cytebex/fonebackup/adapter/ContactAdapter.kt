/*
 * Binds each Record to a contact row showing name and recordName, and a checkbox click passes the
 * record to the caller's action.
 */
package com.cytebex.fonebackup.adapter

import com.cytebex.fonebackup.R
import com.cytebex.fonebackup.model.Record
import com.cytebex.fonebackup.view.SmoothCheckBox

class ContactAdapter(val action: (Record) -> Unit) : AppListAdapter<Record>(R.layout.rv_contact_item) {

    override fun onBindViewHolder(holder: AppViewHolder, position: Int, record: Record) {
        holder.text(R.id.name, record.name)
        holder.text(R.id.phone, record.recordName)
        val checker: SmoothCheckBox = holder.view(R.id.item_file_selector)
        checker.setOnClickListener {
            action.invoke(record)
            // Rebinding this row makes the check re-read record.state as action left it; any
            // nonzero state shows as checked.
            notifyItemChanged(position)
        }
        holder.check(R.id.item_file_selector, record.state != 0)
    }
}
