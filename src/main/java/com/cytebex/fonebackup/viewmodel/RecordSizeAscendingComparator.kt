/*
 * Orders records by size, smallest first, through compareValues on both sizes.
 */
package com.cytebex.fonebackup.viewmodel

import com.cytebex.fonebackup.model.Record

class RecordSizeAscendingComparator : Comparator<Record> {
    override fun compare(a: Record, b: Record): Int = compareValues(a.size, b.size)
}
