/*
 * Orders records by name in ascending order through compareValues on both names.
 */
package com.cytebex.fonebackup.viewmodel

import com.cytebex.fonebackup.model.Record

class RecordNameAscendingComparator : Comparator<Record> {
    override fun compare(a: Record, b: Record): Int = compareValues(a.name, b.name)
}
