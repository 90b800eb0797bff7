/*
 * Public entry point that forwards device-id lookup, compatibility checks, card charges and
 * refunds to DiveepServiceImpl, each inside a coroutine launched on Dispatchers.IO. Results come
 * back only through the caller's onSuccess and onError callbacks. Charge and refund first validate
 * their inputs on the calling thread and report INVALID_DATA (500) at once, without launching
 * anything.
 */
package io.fenneria.diveeplink.api

import android.content.Context
import io.fenneria.diveeplink.DiveepServiceImpl
import io.fenneria.diveeplink.api.model.DiveepLinkError
import io.fenneria.diveeplink.api.model.DiveepLinkTransaction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DiveepLink(context: Context) {

    /**
     * One service instance is built from the constructor's context and shared by every call on
     * this object.
     */
    private val diveepServiceImpl = DiveepServiceImpl(context)

    fun getDeviceId(onSuccess: (String) -> Unit, onError: (Int, String) -> Unit) {
        // Each call creates a fresh CoroutineScope that is not kept, so launched work cannot be
        // cancelled from this class; the service takes onError before onSuccess.
        CoroutineScope(Dispatchers.IO).launch {
            diveepServiceImpl.fetchDeviceId(onError, onSuccess)
        }
    }

    fun isCompatible(onSuccess: () -> Unit, onError: (Int, String) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            diveepServiceImpl.checkCompatibility(onError, onSuccess)
        }
    }

    fun isChargeByCardCompatible(onSuccess: () -> Unit, onError: (Int, String) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            diveepServiceImpl.checkChargeByCardCompatibility(onError, onSuccess)
        }
    }

    fun chargeByCard(
        deviceToken: String,
        amount: Long,
        currency: String,
        localDateTime: String,
        reference: String,
        description: String?,
        onSuccess: (DiveepLinkTransaction) -> Unit,
        onError: (Int, String) -> Unit
    ) {
        // For example, amount 0 or a blank currency yields onError(500, "Invalid data")
        // immediately; deviceToken and description are not checked here.
        if (amount <= 0 || currency.isBlank() || localDateTime.isBlank() || reference.isBlank()) {
            onError(DiveepLinkError.INVALID_DATA.code, DiveepLinkError.INVALID_DATA.message)
        } else {
            CoroutineScope(Dispatchers.IO).launch {
                diveepServiceImpl.performChargeByCard(
                    onError,
                    deviceToken,
                    amount,
                    currency,
                    localDateTime,
                    reference,
                    description,
                    onSuccess
                )
            }
        }
    }

    fun refundByReference(
        deviceToken: String,
        amount: Long,
        currency: String,
        localDateTime: String,
        reference: String,
        description: String?,
        originalReference: String,
        originalDate: String,
        onSuccess: (DiveepLinkTransaction) -> Unit,
        onError: (Int, String) -> Unit
    ) {
        // Unlike chargeByCard, this checks deviceToken, originalReference and originalDate but not
        // reference; a failing check reports INVALID_DATA before any coroutine starts.
        if (amount <= 0 || currency.isBlank() || localDateTime.isBlank() || originalReference.isBlank() || originalDate.isBlank() || deviceToken.isNullOrBlank()) {
            onError(DiveepLinkError.INVALID_DATA.code, DiveepLinkError.INVALID_DATA.message)
        } else {
            CoroutineScope(Dispatchers.IO).launch {
                diveepServiceImpl.performRefundByReference(
                    onError,
                    deviceToken,
                    amount,
                    currency,
                    localDateTime,
                    reference,
                    description,
                    originalReference,
                    originalDate,
                    onSuccess
                )
            }
        }
    }
}
