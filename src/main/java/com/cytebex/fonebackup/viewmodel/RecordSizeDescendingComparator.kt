/*
 * Orders records by size, largest first, by swapping compareValues' arguments.
 */
package com.cytebex.fonebackup.viewmodel

import com.cytebex.fonebackup.model.Record

class RecordSizeDescendingComparator : Comparator<Record> {
    override fun compare(a: Record, b: Record): Int = compareValues(b.size, a.size)
}
