/*
 * Adds nothing to AppViewModel and offers its async helpers under its own type.
 */
package com.cytebex.fonebackup.viewmodel

class BeforeViewModel : AppViewModel()
