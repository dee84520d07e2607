/*
 * Orders records by date, largest value first, by swapping compareValues' arguments.
 */
package com.cytebex.fonebackup.viewmodel

import com.cytebex.fonebackup.model.Record

class RecordDateDescendingComparator : Comparator<Record> {
    override fun compare(a: Record, b: Record): Int = compareValues(b.date, a.date)
}
