package com.cytebex.fonebackup.model.pcbean

/**
 * Counts start at zero, and copy() shares the same mutable AssetIds list between copies.
 */
data class AlbumEntity (
    var id: String,
    var name : String,
    var photoNum : Long = 0,
    var path :String,
    var coverImageId:String,
    var totalSize: Long=0,
    val AssetIds: ArrayList<String> = ArrayList(),
)
