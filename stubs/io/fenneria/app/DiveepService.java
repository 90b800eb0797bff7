/*
 * Stand-in for the Fenneria app's Diveep service (not the real app): answers DiveepLink's requests
 * (io.fenneria.diveeplink.DiveepServiceImpl) sent by Messenger. It reads no card, so the card fields of a
 * transaction stay empty; the sales it charged are kept in its preferences to check references.
 */
package io.fenneria.app;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import io.fenneria.diveeplink.DiveepServiceImpl;
import io.fenneria.diveeplink.api.model.DiveepLinkError;

import java.util.UUID;

public class DiveepService extends Service {

    /** Library version this app serves. */
    static final int VERSION = 1;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::answer));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private boolean answer(Message msg) {
        Bundle req = msg.getData(), res = new Bundle();
        int code;
        switch (msg.what) {
            case DiveepServiceImpl.MSG_DEVICE_ID: res.putString("deviceId", deviceId()); code = 0; break;
            case DiveepServiceImpl.MSG_COMPATIBILITY: code = req.getInt("version") == VERSION ? 0 : DiveepLinkError.INCOMPATIBLE_LIBRARY.getCode(); break;
            case DiveepServiceImpl.MSG_CHARGE_COMPATIBILITY: code = getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC) ? 0 : DiveepLinkError.INCOMPATIBLE_DEVICE.getCode(); break;
            case DiveepServiceImpl.MSG_CHARGE: code = charge(req, res); break;
            case DiveepServiceImpl.MSG_REFUND: code = refund(req, res); break;
            default: code = DiveepLinkError.UNSPECIFIC_ERROR.getCode();
        }
        Message reply = Message.obtain(null, msg.what, code, 0);
        reply.setData(res);
        try {
            msg.replyTo.send(reply);
        } catch (RemoteException e) {
            // the caller is gone
        }
        return true;
    }

    private SharedPreferences prefs() {
        return getSharedPreferences("fenneria_diveep", MODE_PRIVATE);
    }

    private String deviceId() {
        String id = prefs().getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString("deviceId", id).apply();
        }
        return id;
    }

    /** A sale is known by its reference and its day (yyyy-MM-dd). */
    private static String sale(String reference, String date) {
        return "sale|" + reference + "|" + (date.length() > 10 ? date.substring(0, 10) : date);
    }

    private int charge(Bundle req, Bundle res) {
        if (req.getString("deviceToken", "").isEmpty()) return DiveepLinkError.INVALID_TOKEN.getCode();
        String sale = sale(req.getString("reference"), req.getString("localDateTime"));
        if (prefs().contains(sale)) return DiveepLinkError.USED_REFERENCE_ERROR.getCode();
        transaction(1, req, res);
        prefs().edit().putLong(sale, req.getLong("amount")).apply();
        return 0;
    }

    private int refund(Bundle req, Bundle res) {
        if (req.getString("deviceToken", "").isEmpty()) return DiveepLinkError.INVALID_TOKEN.getCode();
        if (!prefs().contains(sale(req.getString("originalReference"), req.getString("originalDate")))) return DiveepLinkError.NOT_REFERENCE_ERROR.getCode();
        transaction(2, req, res);
        return 0;
    }

    private void transaction(int type, Bundle req, Bundle res) {
        int authorization = prefs().getInt("authorization", 0) + 1;
        prefs().edit().putInt("authorization", authorization).apply();
        res.putInt("type", type);
        res.putLong("amount", req.getLong("amount"));
        res.putString("currency", req.getString("currency"));
        res.putString("dateTime", req.getString("localDateTime"));
        res.putString("reference", req.getString("reference"));
        res.putString("description", req.getString("description"));
        res.putString("authorizationNumber", String.format("%06d", authorization));
    }
}
