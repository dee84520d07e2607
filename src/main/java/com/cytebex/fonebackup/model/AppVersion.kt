/*
 * Declares AppVersion as a class with no fields, methods or constructor parameters.
 */
package com.cytebex.fonebackup.model

class AppVersion
