package cn.zenbedex.android.readphone;

import static cn.zenbedex.android.readphone.telephony.PhoneInfoCollector.KEY_NAMES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import cn.zenbedex.android.readphone.telephony.PhoneInfoCollector;
import cn.zenbedex.android.readphone.util.StringDecoder;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class PhoneInfoHelperTest {
    private Context context;
    private TelephonyManager telephonyManager;
    private ShadowTelephonyManager phone;

    @Before
    public void setUp() {
        PhoneInfoCollector.clearCache();
        context = RuntimeEnvironment.getApplication();
        telephonyManager = context.getSystemService(TelephonyManager.class);
        phone = shadowOf(telephonyManager);
    }

    /** Calls one of PhoneInfoHelper's private static methods, as the native caller does. */
    static Object callHelper(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = PhoneInfoHelper.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    private Map collect() throws Exception {
        return (Map) callHelper("collectPhoneInfo",
                new Class<?>[]{Context.class, HashMap.class, TelephonyManager.class},
                context, new HashMap(), telephonyManager);
    }

    @Test
    public void collectsOneSlotPhoneFromTelephonyManager() throws Exception {
        phone.setNetworkCountryIso("cn");
        phone.setNetworkOperatorName("Unicom");
        phone.setNetworkOperator("46001");
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        phone.setDeviceSoftwareVersion("sw-7");

        Map map = collect();

        assertEquals("cn", map.get(KEY_NAMES[6]));
        assertEquals("Unicom", map.get(KEY_NAMES[7]));
        assertEquals("46001", map.get(KEY_NAMES[8]));
        assertEquals(String.valueOf(TelephonyManager.NETWORK_TYPE_LTE), map.get(KEY_NAMES[11]));
        assertEquals("sw-7", map.get(KEY_NAMES[15]));
    }

    @Test
    public void countsActiveSimCards() throws Exception {
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());

        assertEquals("2", callHelper("getSimCount", new Class<?>[]{Context.class}, context));
    }

    @Test
    public void prefetchDropsCachedReadings() throws Exception {
        phone.setNetworkOperatorName("Before");
        collect();
        phone.setNetworkOperatorName("After");
        assertEquals("Before", collect().get(KEY_NAMES[7]));

        callHelper("prefetchSimInfo", new Class<?>[0]);

        assertEquals("After", collect().get(KEY_NAMES[7]));
    }

    @Test
    public void checksSdkAndDecodesPermissionNames() {
        assertTrue(StringDecoder.isAtLeastSdk(Build.VERSION.SDK_INT));
        assertFalse(StringDecoder.isAtLeastSdk(Build.VERSION.SDK_INT + 1));
        assertFalse(StringDecoder.ENCODED_FIRST.isEmpty());
        assertNotEquals(StringDecoder.ENCODED_FIRST, StringDecoder.ENCODED_SECOND);
    }
}
