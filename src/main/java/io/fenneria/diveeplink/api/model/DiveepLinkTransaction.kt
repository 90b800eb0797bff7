/*
 * Mutable result record handed to onSuccess after a charge or refund; only description is optional
 * and defaults to null, and every other field is required.
 */
package io.fenneria.diveeplink.api.model

data class DiveepLinkTransaction(
    var type: Int,
    var amount: Long,
    var currency: String,
    var commerceName: String,
    var commerceNumber: String,
    var panNumber: String,
    var dateTime: String,
    var authorizationNumber: String,
    var reference: String,
    var pin: Boolean,
    var aid: String,
    var scheme: String,
    var applicationName: String,
    var description: String? = null,
)
