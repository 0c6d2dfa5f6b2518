/*
 * Holds error details as mutable, nullable fields: a code, messages and raw JSON.
 */
package nzhi.apps.epresensicilacap.model

data class FailureModel(
    var code : Int? = null,
    var message : String? = null,
    var messageSystem : String? = null,
    var dataJson : String? = null
)
