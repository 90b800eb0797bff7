/*
 * Fixed catalogue of error codes with user-facing messages, grouped by range: 1xx card transaction
 * outcomes, 4xx installation, compatibility and authorization, 5xx request data and reference
 * problems, 6xx service and connectivity, and 900 as the fallback. DiveepLink passes these to
 * onError as (code, message) pairs.
 */
package io.fenneria.diveeplink.api.model

enum class DiveepLinkError(
    val code : Int,
    val message : String,
) {
    /**
     * Codes are not contiguous: 106 to 109 and 111 to 197 are unused within the transaction range.
     */
    TRANSACTION_DENIED_CARD_EXPIRED(101, "Transaction card is expired"),
    TRANSACTION_DENIED_ISSUER_DECLINED(102, "The issuer has declined the card"),
    TRANSACTION_DENIED_PIN_EXCEEDED(103, "The transaction card has passed PIN attempts"),
    TRANSACTION_DENIED_PIN_INVALID(104, "The card PIN is invalid"),
    TRANSACTION_DENIED_CARD_NOT_SUPPORTED(105, "The transaction card is not supported"),
    TRANSACTION_NOT_PROCESSED(110, "The transaction card could not be processed"),
    TRANSACTION_CANCELLED(198, "Transaction cancelled"),
    TRANSACTION_ERROR(199, "Unspecified transaction error"),
    NOT_INSTALLED(400, "Fenneria app is not installed in this device"),
    INCOMPATIBLE_LIBRARY(401, "Incompatible library. Update Diveplink library and Fenneria app"),
    INCOMPATIBLE_DEVICE(406, "Incompatible device"),
    EXTRA_PERMISSIONS_NEEDED(407, "The service needs to be allowed to display pop-ups. Go to \"Other permissions\" > \"Display pop-up while in background\" to allow it"),
    INVALID_TOKEN(408, "Unauthorized - Invalid or expired token"),
    INVALID_DATA(500, "Invalid data"),
    USED_REFERENCE_ERROR(501, "The transaction reference has already been used today"),
    NOT_REFERENCE_ERROR(502, "There is no transaction with the indicated reference"),
    AMOUNT_LIMIT_ERROR(503, "The amount of the transaction exceeds the allowed limit"),
    SERVICE_ERROR(600, "Diveep service could not be loaded"),
    CONNECTIVITY_ERROR(601, "Connectivity error"),
    UNSPECIFIC_ERROR(900, "Unspecified error");
    companion object {
        /**
         * Linear search over entries; an unknown code such as 402 matches nothing and maps to
         * UNSPECIFIC_ERROR (900), so the result is never null.
         */
        fun getByCode(code: Int): DiveepLinkError = entries.find { it.code == code } ?: UNSPECIFIC_ERROR
    }
}
