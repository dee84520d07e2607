package com.cytebex.fonebackup.model

/**
 * img is a drawable resource id.
 */
class MusicAllBean(val title: String, val img: Int)
