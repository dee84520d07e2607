/*
 * Same key-based ordering with the arguments swapped, so larger keys come first and null keys
 * last.
 */
package com.cytebex.fonebackup.viewmodel

class SortByDescendingComparator<T>(private val selector: (T?) -> Comparable<*>?) : Comparator<T> {
    override fun compare(a: T?, b: T?): Int = compareValues(selector(b), selector(a))
}
