package com.cytebex.fonebackup.model.pcbean

import com.google.gson.annotations.SerializedName

/**
 * Counts start at zero, and copy() shares the same mutable assetIds list between copies.
 */
data class AlbumEntity (
    var id: String,
    var name : String,
    var photoNum : Long = 0,
    var path :String,
    var coverImageId:String,
    var totalSize: Long=0,
    @SerializedName("AssetIds") val assetIds: ArrayList<String> = ArrayList(),
)
