package com.cytebex.fonebackup.model.pcbean

/**
 * Equality and hashCode cover every field, so two contacts match only if all seven lists hold
 * equal entries in the same order.
 */
data class ContactInfo(
    val CreationDate: Long,
    val ModificationDate: Long,
    val FirstName: String,
    val LastName: String,
    val MiddleName: String,
    val NickName: String,
    val Suffix: String,
    val Title: String,
    val DisplayName: String,
    val Company: String,
    val Department: String,
    val JobTitle: String,
    val Notes: String,
    val Photo: String,
    val Birthday:Long,
    val Numbers: List<ContactNumber>,
    val Emails: List<ContactEmail>,
    val ImAccounts: List<ContactIm>,
    val Relations: List<ContactRelation>,
    val Urls: List<ContactUrl>,
    val Addresses: List<ContactAddress>,
    val Dates: List<ContactDate>,
) {

}
