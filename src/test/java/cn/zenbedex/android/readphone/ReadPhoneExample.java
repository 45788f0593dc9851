package cn.zenbedex.android.readphone;

import static cn.zenbedex.android.readphone.PhoneInfoHelperTest.callHelper;
import static cn.zenbedex.android.readphone.PhoneInfoHelperTest.collect;
import static cn.zenbedex.android.readphone.PhoneInfoHelperTest.simRecord;
import static cn.zenbedex.android.readphone.PhoneInfoHelperTest.twoActiveSubscriptions;
import static cn.zenbedex.android.readphone.PhoneInfoHelperTest.twoSlotPhone;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Plays the native caller on a two-slot phone: {@code mvn -B -q test -Dtest=ReadPhoneExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadPhoneExample {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        ShadowTelephonyManager phone = shadowOf(telephonyManager);
        phone.setNetworkCountryIso("cn");
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        phone.setDeviceSoftwareVersion("01");
        ContentProvider simRecords = twoSlotPhone(phone);
        simRecord(context, 0, 1, "China Mobile", 460, 0);
        simRecord(context, 1, 2, "China Unicom", 460, 1);
        twoActiveSubscriptions(context);

        // No network operator name is set, so any operator value shown comes from the SIM records.
        System.out.println("collectPhoneInfo: " + collect(context, telephonyManager));
        System.out.println("getSimCount: " + callHelper("getSimCount",
                new Class<?>[]{Context.class}, context));
        callHelper("prefetchSimInfo", new Class<?>[0]);
        System.out.println("prefetchSimInfo: cached readings dropped");
        simRecords.shutdown();
    }
}
