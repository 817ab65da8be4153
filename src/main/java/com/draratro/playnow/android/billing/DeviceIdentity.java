/*
 * Reads and caches the device and subscriber identifiers from the telephony service, fetching each
 * on its first request and reusing it afterwards.
 */
package com.draratro.playnow.android.billing;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

final class DeviceIdentity {
    private String deviceId;
    private String subscriberId;
    private Context context;

    DeviceIdentity(Context context) {
        this.context = context;
    }

    final String getDeviceId() {
        if (deviceId == null) {
            deviceId = getTelephonyManager().getDeviceId();
            // A missing or empty telephony id falls back to the device name and serial joined by a
            // hyphen, such as name-serial.
            if (deviceId == null || deviceId.isEmpty()) {
                deviceId = Build.DEVICE + "-" + Build.SERIAL;
            }
            if (deviceId == null) {
                deviceId = "";
            }
        }
        return deviceId;
    }

    final String getSubscriberId() {
        if (subscriberId == null) {
            subscriberId = getTelephonyManager().getSubscriberId();
            // A null id is cached as an empty string, so the telephony service is not queried
            // again on later calls.
            if (subscriberId == null) {
                subscriberId = "";
            }
        }
        return subscriberId;
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

}
