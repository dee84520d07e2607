/*
 * Orders records by ascending date value using compareValues on both dates.
 */
package com.cytebex.fonebackup.viewmodel

import com.cytebex.fonebackup.model.Record

class RecordDateAscendingComparator : Comparator<Record> {
    override fun compare(a: Record, b: Record): Int = compareValues(a.date, b.date)
}
