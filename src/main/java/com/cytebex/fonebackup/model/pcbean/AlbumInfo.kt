/*
 * Immutable record of one album: category number, name, cover asset ID and member asset IDs.
 */
package com.cytebex.fonebackup.model.pcbean

data class AlbumInfo (
    val Category: Int,          //相册分类
    val Name: String,           //相册名称
    val KeyAssetId: String,     //封面资产ID
    val AssetIds: List<String>, //相册中的资产ID列表
)
