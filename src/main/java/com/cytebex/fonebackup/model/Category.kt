/*
 * An abstract class declaring no members, so it cannot be instantiated directly.
 */
package com.cytebex.fonebackup.model

abstract class Category
