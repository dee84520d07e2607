package com.cytebex.fonebackup.model

/**
 * One photo album row: its records and a check state (0 none, 1 all selected).
 */
class PhotoType(
    var typeName: String,
    var count: Int,
    var recordList: ArrayList<Record>,
    var state: Int = 0
)
