package com.cytebex.fonebackup.view.breadcrumbs.model

/** One crumb of a BreadcrumbsView. */
class BreadcrumbItem(val title: String) {
    companion object {
        @JvmStatic
        fun createSimpleItem(title: String): BreadcrumbItem = BreadcrumbItem(title)
    }
}
