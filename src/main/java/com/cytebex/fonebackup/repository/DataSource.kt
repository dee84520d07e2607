/*
 * Empty interface that both data sources here implement; it declares no members.
 */
package com.cytebex.fonebackup.repository

interface DataSource {


}
