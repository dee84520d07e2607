/*
 * Orders records by name, descending, by passing the names to compareValues swapped.
 */
package com.cytebex.fonebackup.viewmodel

import com.cytebex.fonebackup.model.Record

class RecordNameDescendingComparator : Comparator<Record> {
    override fun compare(a: Record, b: Record): Int = compareValues(b.name, a.name)
}
