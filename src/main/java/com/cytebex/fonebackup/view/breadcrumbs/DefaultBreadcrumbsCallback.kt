package com.cytebex.fonebackup.view.breadcrumbs

/**
 * Receives crumb taps. By default a tap on an earlier crumb removes the crumbs after it and
 * reports onNavigateBack.
 */
abstract class DefaultBreadcrumbsCallback<T> {
    abstract fun onNavigateBack(item: T?, position: Int)

    abstract fun onNavigateNewLocation(newItem: T?, changedPosition: Int)

    @Suppress("UNCHECKED_CAST")
    open fun onItemClick(view: BreadcrumbsView, position: Int) {
        if (position >= view.items.size - 1) return
        view.removeItemAfter(position + 1)
        onNavigateBack(view.items[position] as T?, position)
    }
}
