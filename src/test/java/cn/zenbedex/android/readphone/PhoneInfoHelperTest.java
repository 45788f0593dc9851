package cn.zenbedex.android.readphone;

import static cn.zenbedex.android.readphone.telephony.PhoneInfoCollector.KEY_NAMES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import cn.zenbedex.android.readphone.telephony.PhoneInfoCollector;
import cn.zenbedex.android.readphone.stubs.SimInfoProvider;
import cn.zenbedex.android.readphone.util.StringDecoder;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class PhoneInfoHelperTest {
    private Context context;
    private TelephonyManager telephonyManager;
    private ShadowTelephonyManager phone;
    private ContentProvider simRecords;

    /**
     * CACHE is static, so it is cleared here; otherwise readings from an earlier test would be
     * returned.
     */
    @Before
    public void setUp() {
        PhoneInfoCollector.clearCache();
        context = RuntimeEnvironment.getApplication();
        telephonyManager = context.getSystemService(TelephonyManager.class);
        phone = shadowOf(telephonyManager);
    }

    /**
     * Closes the stub provider's in-memory database when a test created one.
     */
    @After
    public void tearDown() {
        if (simRecords != null) {
            simRecords.shutdown();
        }
    }

    /** Calls one of PhoneInfoHelper's private static methods, as the native caller does. */
    static Object callHelper(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = PhoneInfoHelper.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    static Map collect(Context context, TelephonyManager telephonyManager) throws Exception {
        return (Map) callHelper("collectPhoneInfo",
                new Class<?>[]{Context.class, HashMap.class, TelephonyManager.class},
                context, new HashMap(), telephonyManager);
    }

    /** Gives the phone two slots and the SIM-records provider, with no records yet. */
    static ContentProvider twoSlotPhone(ShadowTelephonyManager phone) {
        phone.setPhoneCount(2);
        return Robolectric.setupContentProvider(SimInfoProvider.class,
                Telephony.SimInfo.CONTENT_URI.getAuthority());
    }

    /** Adds a slot's SIM record to the phone's SIM-records provider. */
    static void simRecord(Context context, int slot, int subId, String carrier, int mcc, int mnc) {
        ContentValues values = new ContentValues();
        values.put(Telephony.SimInfo.COLUMN_UNIQUE_KEY_SUBSCRIPTION_ID, subId);
        values.put(Telephony.SimInfo.COLUMN_SIM_SLOT_INDEX, slot);
        values.put(Telephony.SimInfo.COLUMN_ICC_ID, "8986" + subId);
        values.put(Telephony.SimInfo.COLUMN_CARRIER_NAME, carrier);
        values.put(Telephony.SimInfo.COLUMN_MCC, mcc);
        values.put(Telephony.SimInfo.COLUMN_MNC, mnc);
        context.getContentResolver().insert(Telephony.SimInfo.CONTENT_URI, values);
    }

    static void twoActiveSubscriptions(Context context) {
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
    }

    private Map collect() throws Exception {
        return collect(context, telephonyManager);
    }

    /**
     * A one-slot phone with no SIM records takes the single-slot values directly from
     * TelephonyManager.
     */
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
    public void twoSlotsTakeCarrierAndOperatorCodeFromSimRecords() throws Exception {
        simRecords = twoSlotPhone(phone);
        simRecord(context, 0, 1, "Mobile", 460, 2);
        simRecord(context, 1, 2, "Unicom", 460, 11);

        Map map = collect();

        assertEquals("Mobile,Unicom", map.get(KEY_NAMES[7]));
        assertEquals("46002,46011", map.get(KEY_NAMES[8]));
    }

    /**
     * Slot 0 has an empty carrier name and slot 1 has no record, so both carrier sides become "-".
     * Slot 1's operator code does too.
     */
    @Test
    public void slotWithNoRecordOrEmptyValueGivesDash() throws Exception {
        simRecords = twoSlotPhone(phone);
        simRecord(context, 0, 1, "", 460, 1);

        Map map = collect();

        assertEquals("-,-", map.get(KEY_NAMES[7]));
        assertEquals("46001,-", map.get(KEY_NAMES[8]));
    }

    @Test
    public void countsActiveSimCards() throws Exception {
        twoActiveSubscriptions(context);

        assertEquals("2", callHelper("getSimCount", new Class<?>[]{Context.class}, context));
    }

    /**
     * The second collect still sees "Before" because the reading is cached. prefetchSimInfo must
     * clear the cache for "After" to appear.
     */
    @Test
    public void prefetchDropsCachedReadings() throws Exception {
        phone.setNetworkOperatorName("Before");
        collect();
        phone.setNetworkOperatorName("After");
        assertEquals("Before", collect().get(KEY_NAMES[7]));

        callHelper("prefetchSimInfo", new Class<?>[0]);

        assertEquals("After", collect().get(KEY_NAMES[7]));
    }

    /**
     * isAtLeastSdk is inclusive: the current SDK passes, and the next one does not.
     */
    @Test
    public void checksSdkAndDecodesPermissionNames() {
        assertTrue(StringDecoder.isAtLeastSdk(Build.VERSION.SDK_INT));
        assertFalse(StringDecoder.isAtLeastSdk(Build.VERSION.SDK_INT + 1));
        assertFalse(StringDecoder.ENCODED_FIRST.isEmpty());
        assertNotEquals(StringDecoder.ENCODED_FIRST, StringDecoder.ENCODED_SECOND);
    }
}
