package cn.zenbedex.android.readphone;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.zenbedex.android.readphone.telephony.PhoneInfoCollector;
import cn.zenbedex.android.readphone.telephony.SimInfo;

import java.util.HashMap;
import java.util.Map;

public class PhoneInfoHelper {
    /**
     * Forwards the caller's map and manager unchanged to the collector and returns its result.
     */
    private static Map collectPhoneInfo(Context context, HashMap hashMap, TelephonyManager telephonyManager) {
        return PhoneInfoCollector.getDeviceInfo(context, hashMap, telephonyManager);
    }
    /**
     * Returns the count as text; see SimInfo for the pre-22 fallback.
     */
    private static String getSimCount(Context context) {
        return SimInfo.getActiveSimCount(context);
    }

    private static void prefetchSimInfo() {
        SimInfo.prefetch();
    }
}
