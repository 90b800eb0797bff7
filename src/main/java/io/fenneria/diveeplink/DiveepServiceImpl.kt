/*
 * Each public call packs its arguments into a Bundle under fixed keys and picks one MSG_ code. It
 * then passes request a lambda that turns the reply Bundle into the caller's result. payment
 * builds the keys that charge and refund share, and transaction reads a reply into a
 * DiveepLinkTransaction. For every call, request creates a new object that is both the
 * ServiceConnection and the reply Handler.Callback, so binding, sending, the reply and unbinding
 * all end in its finish method. Requests share nothing but the context and the main-thread
 * Handler.
 */
package io.fenneria.diveeplink

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import io.fenneria.diveeplink.api.model.DiveepLinkError
import io.fenneria.diveeplink.api.model.DiveepLinkTransaction

/**
 * Hands each DiveepLink request to the Diveep service of the Fenneria app installed on the device.
 * Every request binds the service by an explicit Intent and sends it a Message whose data Bundle
 * holds the request; the reply's arg1 is 0 or a DiveepLinkError code and its data the result.
 * Callbacks run on the main thread, exactly one per request.
 */
class DiveepServiceImpl(context: Context) {

    /**
     * Binds through the application context when there is one, so the binding is not tied to the
     * component that made the call.
     */
    private val context: Context = context.applicationContext ?: context
    private val mainHandler = Handler(Looper.getMainLooper())

    fun fetchDeviceId(onError: (Int, String) -> Unit, onSuccess: (String) -> Unit) =
        request(MSG_DEVICE_ID, Bundle(), onError) { onSuccess(it.getString("deviceId", "")) }

    fun checkCompatibility(onError: (Int, String) -> Unit, onSuccess: () -> Unit) =
        request(MSG_COMPATIBILITY, Bundle().apply { putInt("version", LIBRARY_VERSION) }, onError) { onSuccess() }

    fun checkChargeByCardCompatibility(onError: (Int, String) -> Unit, onSuccess: () -> Unit) =
        request(MSG_CHARGE_COMPATIBILITY, Bundle(), onError) { onSuccess() }

    fun performChargeByCard(
        onError: (Int, String) -> Unit,
        deviceToken: String,
        amount: Long,
        currency: String,
        localDateTime: String,
        reference: String,
        description: String?,
        onSuccess: (DiveepLinkTransaction) -> Unit
    ) = request(MSG_CHARGE, payment(deviceToken, amount, currency, localDateTime, reference, description), onError) {
        onSuccess(transaction(it))
    }

    fun performRefundByReference(
        onError: (Int, String) -> Unit,
        deviceToken: String,
        amount: Long,
        currency: String,
        localDateTime: String,
        reference: String,
        description: String?,
        originalReference: String,
        originalDate: String,
        onSuccess: (DiveepLinkTransaction) -> Unit
    ) {
        val data = payment(deviceToken, amount, currency, localDateTime, reference, description)
        data.putString("originalReference", originalReference)
        data.putString("originalDate", originalDate)
        request(MSG_REFUND, data, onError) { onSuccess(transaction(it)) }
    }

    private fun payment(deviceToken: String, amount: Long, currency: String, localDateTime: String, reference: String, description: String?) =
        Bundle().apply {
            putString("deviceToken", deviceToken)
            putLong("amount", amount)
            putString("currency", currency)
            putString("localDateTime", localDateTime)
            putString("reference", reference)
            // description may be null and is stored as such; transaction reads it back without a
            // default, so null stays null.
            putString("description", description)
        }

    /**
     * Keys missing from the reply read as 0, false or "", except description, which can come back
     * null.
     */
    private fun transaction(b: Bundle) = DiveepLinkTransaction(
        b.getInt("type"), b.getLong("amount"), b.getString("currency", ""), b.getString("commerceName", ""),
        b.getString("commerceNumber", ""), b.getString("panNumber", ""), b.getString("dateTime", ""),
        b.getString("authorizationNumber", ""), b.getString("reference", ""), b.getBoolean("pin"),
        b.getString("aid", ""), b.getString("scheme", ""), b.getString("applicationName", ""), b.getString("description")
    )

    /** Binds the Fenneria service, sends it one request and ends with onReply or onError on the main thread. */
    private fun request(what: Int, data: Bundle, onError: (Int, String) -> Unit, onReply: (Bundle) -> Unit) {
        val connection = object : ServiceConnection, Handler.Callback {
            // Written on the calling thread before bindService and read in finish on the main
            // thread.
            @Volatile var bound = false
            var answered = false

            fun finish(code: Int, reply: Bundle = Bundle.EMPTY) {
                // finish can be reached from a reply, a disconnect, a failed send or a failed
                // bind; only the first one produces a callback.
                if (answered) return
                answered = true
                // unbindService can throw, for example after a bind that returned false;
                // runCatching keeps that from skipping the callback below.
                if (bound) runCatching { context.unbindService(this) }
                if (code == 0) onReply(reply) else DiveepLinkError.getByCode(code).let { onError(it.code, it.message) }
            }

            override fun handleMessage(reply: Message): Boolean {
                finish(reply.arg1, reply.data)
                return true
            }

            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                try {
                    val message = Message.obtain(null, what)
                    message.data = data
                    // The reply Handler runs on the main looper with this object as its callback,
                    // so replies arrive in handleMessage, and so in finish, on the main thread.
                    message.replyTo = Messenger(Handler(Looper.getMainLooper(), this))
                    Messenger(service).send(message)
                } catch (e: Exception) {
                    finish(DiveepLinkError.SERVICE_ERROR.code)
                }
            }

            // A disconnect before the reply ends the request with SERVICE_ERROR; after a reply the
            // answered flag turns it into a no-op.
            override fun onServiceDisconnected(name: ComponentName?) = finish(DiveepLinkError.SERVICE_ERROR.code)
        }
        val code = try {
            // Called only to check that the app is installed. NameNotFoundException is caught
            // ahead of the general Exception, so it maps to NOT_INSTALLED.
            context.packageManager.getPackageInfo(FENNERIA_PACKAGE, 0)
            val intent = Intent().setComponent(ComponentName(FENNERIA_PACKAGE, FENNERIA_SERVICE))
            // Set before bindService so that any later finish, including one for a false return,
            // calls unbindService.
            connection.bound = true
            // 0 means only that binding has started; the result comes later through
            // onServiceConnected.
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) 0 else DiveepLinkError.SERVICE_ERROR.code
        } catch (e: PackageManager.NameNotFoundException) {
            DiveepLinkError.NOT_INSTALLED.code
        } catch (e: Exception) {
            DiveepLinkError.SERVICE_ERROR.code
        }
        // Failures are posted rather than called directly, so onError also runs on the main
        // thread, after request has returned, just like a reply.
        if (code != 0) mainHandler.post { connection.finish(code) }
    }

    companion object {
        /** The Fenneria app and its Diveep service. */
        const val FENNERIA_PACKAGE = "io.fenneria.app"
        const val FENNERIA_SERVICE = "$FENNERIA_PACKAGE.DiveepService"
        /** Sent with the compatibility check; the app answers INCOMPATIBLE_LIBRARY if it does not serve it. */
        const val LIBRARY_VERSION = 1

        /**
         * Sent as Message.what; the service has to use the same numbers.
         */
        const val MSG_DEVICE_ID = 1
        const val MSG_COMPATIBILITY = 2
        const val MSG_CHARGE_COMPATIBILITY = 3
        const val MSG_CHARGE = 4
        const val MSG_REFUND = 5
    }
}
