package com.cytebex.fonebackup.adapter

import android.view.View

/** Row holder of MessageAdapter; the view type picks the send or receive layout. */
class ViewHolder(itemView: View, viewType: Int) : AppViewHolder(itemView)
