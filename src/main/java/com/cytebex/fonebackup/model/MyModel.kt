/*
 * Data class of one name; copies with the same name are equal.
 */
package com.cytebex.fonebackup.model

data class MyModel(val name: String)
