/*
 * Holds one contact record as Gson reads or writes it, with each property bound to the JSON key in
 * its SerializedName annotation. Several keys differ from the Kotlin names, such as Title to
 * namePrefix, Suffix to nameSuffix and Photo to imageName, so renaming a property alone keeps the
 * JSON key.
 */
package com.cytebex.fonebackup.model.pcbean

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode, copy and toString cover all twenty-two constructor
 * properties, including the nested lists.
 */
data class ContactInfo(
    @SerializedName("CreationDate") val creationDate: Long,
    @SerializedName("ModificationDate") val modificationDate: Long,
    @SerializedName("FirstName") val firstName: String,
    @SerializedName("LastName") val lastName: String,
    @SerializedName("MiddleName") val middleName: String,
    @SerializedName("NickName") val nickName: String,
    @SerializedName("Suffix") val nameSuffix: String,
    @SerializedName("Title") val namePrefix: String,
    @SerializedName("DisplayName") val displayName: String,
    @SerializedName("Company") val companyName: String,
    @SerializedName("Department") val departmentName: String,
    @SerializedName("JobTitle") val jobTitle: String,
    @SerializedName("Notes") val note: String,
    @SerializedName("Photo") val imageName: String,
    @SerializedName("Birthday") val birthday:Long,
    @SerializedName("Numbers") val phoneNumbers: List<ContactNumber>,
    @SerializedName("Emails") val emails: List<ContactEmail>,
    @SerializedName("ImAccounts") val ims: List<ContactIm>,
    @SerializedName("Relations") val relatedPeople: List<ContactRelation>,
    @SerializedName("Urls") val urlAddresses: List<ContactUrl>,
    @SerializedName("Addresses") val addresses: List<ContactAddress>,
    @SerializedName("Dates") val dates: List<ContactDate>,
) {

}
