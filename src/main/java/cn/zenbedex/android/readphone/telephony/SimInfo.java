package cn.zenbedex.android.readphone.telephony;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;

public class SimInfo {
    /**
     * SubscriptionManager exists only from API 22, so older devices report "0" rather than
     * failing.
     */
    public static String getActiveSimCount(Context context) {
        return String.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? SubscriptionManager.from(context).getActiveSubscriptionInfoCount() : 0);
    }

    public static void prefetch() {
        PhoneInfoCollector.clearCache();
    }
}
