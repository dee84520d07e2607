/*
 * Generic ascending comparator on the key from selector; compareValues places null keys before
 * non-null ones.
 */
package com.cytebex.fonebackup.viewmodel

class SortByComparator<T>(private val selector: (T?) -> Comparable<*>?) : Comparator<T> {
    override fun compare(a: T?, b: T?): Int = compareValues(selector(a), selector(b))
}
