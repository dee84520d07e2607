/*
 * Holds one postal address as six immutable text fields, from country to postal code.
 */
package com.cytebex.fonebackup.model.pcbean

data class AddressInfo (
    val Country: String,
    val CountryCode: String,
    val State: String,
    val Street: String,
    val City: String,
    val PostalCode: String
)
