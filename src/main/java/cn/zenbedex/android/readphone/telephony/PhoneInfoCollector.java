/*
 * Gathers carrier and radio details for up to two SIM slots and returns them as a map whose keys
 * are decoded strings. Every class name, method name, URI, column, format and key is stored
 * hex-encoded and turned into text by decode. getDeviceInfo tries up to three reflective sources
 * in turn, handing each to getReflectInfo, and falls back to getPhoneInfo, which reads
 * TelephonyManager directly. Both paths read the per-slot content query through querySimInfo.
 * TelephonyManager readings go through getCached, a static map shared by every caller until
 * clearCache empties it.
 */
package cn.zenbedex.android.readphone.telephony;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.zenbedex.android.readphone.util.StringDecoder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * All members are static. The arrays and strings below are decoded when the class initialises, so
 * a decode failure there leaves empty strings rather than throwing.
 */
public class PhoneInfoCollector {

    /**
     * 解码十六进制编码的混淆字符串
     */
    private static String decode(String hexStr, int x) {
        // Stays empty when anything below throws, for example an empty input where b[0] does not
        // exist, so callers get an empty string instead of an exception.
        String str = "";
        try{
            // Two hex digits make one byte. With an odd-length input the last digit is dropped by
            // the integer division.
            int i = hexStr.length() / 2;
            char[] c = hexStr.toCharArray();
            byte[] b = new byte[i];
            for(int n = 0; n < i;n++) {
                // Looks each digit up in a lowercase table, so the pair "4f" gives (4 << 4) | 15 =
                // 79. Only lowercase hex digits map to their values here.
                b[n] = (byte)(("0123456789abcdef".indexOf(c[(n * 2)]) << 4) | "0123456789abcdef".indexOf(c[(n * 2 + 1)]));
            }

            // The key x is folded into one mask byte; for example x = 28 gives 28 ^ 0x7D = 0x61.
            byte m = (byte)(x ^ 0x7D);
            // The first byte uses a fixed mask and ignores x, so a one-byte input decodes the same
            // for every x. Because of this, all decode("0e", ...) calls in the class return one
            // shared value.
            b[0] = (byte)(b[0] ^ 0x23);
            i = b[0];
            // Each later byte is unmasked with the previously decoded byte and the key mask. Bytes
            // must be processed strictly in order, and one wrong input byte changes every byte
            // after it.
            for(int n = 1; n < b.length; n++)
            {
                b[n] = (byte)(b[n] ^ i ^ m);
                i = b[n];
            }
            // The unmasked bytes are read as UTF-8.
            str = new String(b,"UTF-8");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Decoded names used only as getCached keys; indices 0 and 4 through 9 are the ones read in
     * this class.
     */
    public static final String METHOD_NAMES[] = new String[]{
            decode("446370455966606a474d7b7a7b", 28),
            decode("445c4f7978494f4e4f455559496573", 35),
            decode("4403103120121e0b072d2c", 124),
            decode("445c4f7c675854587672565b7c6546515949", 35),
            decode("44495a71605a4853565263675150514d407b7157",
                    54),
            decode("44485b70615b495257536e755f5d595f515776654642",
                    55),
            decode("444f5c77665c4e5550546972585a5e585650", 48),
            decode("440516203d032538121014121c1a3b280b0f", 122),
            decode("447f6c59457a7c764c507468", 0),
            decode("443d2e05142e3c2722260012362a", 66),
            decode("44071432230c052526090710180304", 120),
            decode("4456456179547b725d5471735c5d", 41),
            decode("446370465b655f57767a696c435a796e6676", 28)
    };

    /**
     * Each entry serves both as a reflective method name passed to invokeString and as a key in
     * the returned maps. Indices 6 through 11 and 15 are read here.
     */
    public static final String KEY_NAMES[] = new String[]{
            decode("444350657946404a676d5b5a5b",
                    60),
            decode("445b487e7f4e48494842525e4e6274", 36),
            decode("4403103924060a557e3a190e0616", 124),
            decode("4451426372404c59557f7e", 46),
            decode("447d6e5d467975795753777a5d4467707868", 2),
            decode("44495a6c714f757d5c504346697053444c5c", 54),
            decode("4477644f5e64766d686c5d596f6e6f737e454f69",
                    8),
            decode("445e4d66774d5f4441457863494b4f49474160735054",
                    33),
            decode("446073584973617a7f7b465d77757177797f", 31),
            decode("443b281e033d1b062c2e2a2c222405163531", 68),
            decode("44283b0e122d2b211b07233f", 87),
            decode("4422311a0b3123383d391f0d2935", 93),
            decode("44607355446b6242416e60777f6463", 31),
            decode("445e4d6677505253565141475b55787a555c797b5455",
                    33),
            decode("4437240018351a133c3510123d3c", 72),
            decode("441506273604081d11212b1e0514010400242400160d1116",
                    106)
    };
    /**
     * Process-wide cache keyed by METHOD_NAMES entries. A value stays until clearCache runs, so
     * later calls reuse the first reading.
     */
    private static HashMap CACHE = new HashMap<>();

    private static final String decodedValue = decode("401e1051511a131f1a07031c5748031b1b070a1513054568231b1b070a151305263e1d1d141005252f",
            111);

    private static final String label = decode("4264617d766d6621317a62627e736c6a7c3c0875516f525a62627e736c6a7c5f4764646d697c",
            22);


    /**
     * Looks up the row for one slot in a content provider and wraps its id, display name, carrier
     * name and a combined operator code. It returns null when the cursor is null, the slot has no
     * row, the id is not positive, or anything throws. The cursor is closed in every case.
     */
    public static SimInfo querySimInfo(int simSlot, Context context) {
        Cursor cursor = null;
        Uri simUri = Uri.parse(decode("40070a111a0011451e0b501a02021e130c0a1c5d57110f0f0c0302",
                118));
        SimInfo simInfo = null;

        try {
            // The selection has one placeholder bound to the slot number, and only the first
            // returned row is used.
            cursor = context.getContentResolver().query(simUri, new String[]{
                            decode("7c665d",
                                    45),
                            decode("506d7345417a", 10),
                            decode("4a3f35090338", 72),
                            decode("403726352e392218043a393d",
                                    72),
                            decode("4e5c52", 47), decode("4e4a44", 52)},
                    decode("505d4375714a035a5a58", 58), new String[]{String.valueOf(simSlot)},
                    null);// 按卡槽查询sim信息
            if (null == cursor) {
                return simInfo;
            }

            if (cursor.moveToFirst()) {
                int subId = cursor.getInt(cursor.getColumnIndex(decode("7c0f34",
                        68)));
                String displayName = cursor.getString(cursor.getColumnIndex(decode("4a29231f152e",
                        94)));
                String carrierName = cursor.getString(cursor.getColumnIndex(decode("402736253e293208142a292d",
                        88)));
                int mcc = cursor.getInt(cursor.getColumnIndex(decode("4e212f",
                        82)));
                // The mcc integer is prepended as plain decimal, then the other integer column is
                // formatted with a decoded pattern. Locale.US keeps the digits Latin whatever the
                // device locale.
                String operatorCode = mcc+String.format(Locale.US, decode("06223561", 74),
                        cursor.getInt(cursor.getColumnIndex(decode("4e737d",
                                13))));

                // A non-positive id counts as no SIM, so simInfo stays null.
                if (subId <= 0) {
                    return simInfo;
                }
                simInfo = new SimInfo(subId, displayName, carrierName, operatorCode);
            }
        } catch (Throwable e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return simInfo;
    }


    /**
     * Tries sources in a fixed order and stops at the first that fills the map. The order is a
     * class named by a decoded string and built with the Context, then on API 23 and above the
     * TelephonyManager itself when it reports two or more phones, then a decoded system service or
     * static factory, and finally getPhoneInfo. Because getReflectInfo always returns six entries,
     * any source that reaches it without throwing ends the search.
     */
    public static Map getDeviceInfo(Context context, HashMap invokeMap,
                                    final TelephonyManager telephonyManager) {
        Map map = new HashMap();
        boolean gotValue = false;
        try {
            final Class<?> clazz = Class.forName(decode("4016185959121b17120f0b145f400b13130f021d1b0d4d602b13130f021d1b0d2e3615151c180d2d27",
                    103));
            // Needs a public constructor taking a Context. If the class or the constructor is
            // absent, the exception is swallowed and the next source is tried.
            final Constructor<?> constructor = clazz.getConstructor(Context.class);
            Object obj = constructor.newInstance(context);
            map = getReflectInfo(context, telephonyManager, obj, clazz);
            if (map.size() > 0) {
                gotValue = true;
            }
        } catch (Exception e) {
        }

        if (!gotValue && StringDecoder.isAtLeastSdk(Build.VERSION_CODES.M)) {
            // The phone count is cached under METHOD_NAMES[0], so it is read from TelephonyManager
            // at most once until clearCache.
            int phoneCount = (Integer) getCached(METHOD_NAMES[0], new ValueGetter() {
                @Override
                public Object get() {
                    return telephonyManager.getPhoneCount();
                }
            });
            if (phoneCount >= 2) {
                // Passes telephonyManager as both the receiver and the class, so the same
                // per-subscription lookups run against its own declared methods.
                map = getReflectInfo(context, telephonyManager, telephonyManager, telephonyManager.getClass());
                if (map.size() > 0) {
                    gotValue = true;
                }
            }
        }
        if (!gotValue) {
            // Only a missing class is caught in this block; any other exception from it reaches
            // the caller.
            try {
                Class<?> clazz = null;
                Object romService = null;

                clazz = Class.forName(decode("425d58444f545f1808435b5b474a55534505314c68566b635b5b474a555345667e5d5d545045",
                        47));
                // The system service lookup comes first. When it returns null, a no-argument
                // static method on the loaded class supplies the instance.
                romService = context
                        .getSystemService(decode("534c53555f6e664a4e50", 41));
                if (romService == null) {
                    romService = invokeNoArg(null,
                            clazz,
                            decode("444a5978694b4f5c5150", 53));
                }
                // romService may still be null here. Each reflective instance call then throws
                // inside invokeString and yields the sentinel instead of propagating.
                map = getReflectInfo(context, telephonyManager, romService, clazz);
                if (map.size() > 0) {
                    gotValue = true;
                }
            } catch (ClassNotFoundException e) {
            }
        }
        if (!gotValue) {
            // The last resort reads TelephonyManager directly, giving single values rather than
            // joined slot pairs.
            map = getPhoneInfo(context, telephonyManager);
        }

        // Added after whichever source won, so the software version key is present in every
        // returned map, possibly with a null value.
        String version = telephonyManager.getDeviceSoftwareVersion();
        map.put(KEY_NAMES[15], version);

        return map;
    }

    /**
     * Builds single values for six keys. Country, phone type and network type always come from
     * TelephonyManager, while carrier name and operator code prefer the slot 0 row and otherwise
     * use the network values.
     */
    public static Map getPhoneInfo(final Context context, final TelephonyManager telephonyManager) {
        Map map = new HashMap();
        SimInfo simInfo0 = querySimInfo(0, context);
        // Each anonymous getter wraps the call in a named helper; getCached only ever invokes
        // get().
        String networkCountryIso = (String) getCached(METHOD_NAMES[4], new ValueGetter() {
            public String networkCountryIso() {
                return telephonyManager.getNetworkCountryIso();
            };

            @Override
            public Object get() {
                return networkCountryIso();
            }
        });
        String operatorName;
        String operatorCode;
        map.put(KEY_NAMES[6], networkCountryIso);
        if (null != simInfo0) { // 卡槽0有sim信息时直接使用
            operatorName = simInfo0.getCarrierName();
            operatorCode = simInfo0.getOperatorCode();
        } else {
            operatorName = (String) getCached(METHOD_NAMES[5], new ValueGetter() {
                public String networkOperatorName() {
                    return telephonyManager.getNetworkOperatorName();
                }

                @Override
                public Object get() {
                    return networkOperatorName();
                }
            });
            operatorCode = (String) getCached(METHOD_NAMES[6], new ValueGetter() {
                public String networkOperator() {
                    return telephonyManager.getNetworkOperator();
                }
                ;

                @Override
                public Object get() {
                    return networkOperator();
                }
            });
        }
        map.put(KEY_NAMES[7], operatorName);
        map.put(KEY_NAMES[8], operatorCode);
        String simOperatorName = "";
        // The SIM operator name is read only when the SIM state is ready. Otherwise an empty
        // string is stored and nothing is cached for it.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            simOperatorName = (String) getCached(METHOD_NAMES[7], new ValueGetter() {
                public String simOperatorName() {
                    return telephonyManager.getSimOperatorName();
                }
                ;

                @Override
                public Object get() {
                    return simOperatorName();
                }
            });

        }

        map.put(KEY_NAMES[9], simOperatorName);
        final int phoneType = (Integer) getCached(METHOD_NAMES[8], new ValueGetter() {
            @Override
            public Object get() {
                return telephonyManager.getPhoneType();
            }
        });

        try {
            // Calls a two-argument method on a decoded class with the Class object as receiver,
            // passing 46 and the phone type wrapped in an array. The result is discarded and every
            // failure is ignored, so it never changes the returned map.
            Class<?> clazz = Class
                    .forName(decode("400548521309010b1913484707021e150e054255130501084a45040a080a09486e2501141d1f300c0f",
                            117));
            clazz.getMethod(decode("4615000a1513", 117),
                    new Class[]{Integer.class, Object.class})
                    .invoke(clazz, 46, new Object[]{phoneType});
        } catch (Throwable e) {
        }

        map.put(KEY_NAMES[10], phoneType + "");

        // String.valueOf turns a null cache result into the text "null" rather than failing.
        String networkType = String.valueOf(getCached(METHOD_NAMES[9], new ValueGetter() {
            @Override
            public Object get() {
                return telephonyManager.getNetworkType();
            }
        }));

        map.put(KEY_NAMES[11], networkType);
        return map;
    }

    /**
     * 反射获取 deviceInfo
     **/
    static Map getReflectInfo(Context context, final TelephonyManager telephonyManager, Object obj, Class<?> clazz) {
        // Fills six keys, each with a slot 0 value and a slot 1 value joined by joinValues. Most
        // values come from reflective calls on obj that take an int id.
        Map map = new HashMap();
        if (decode("403b3574743f363a3f222639726d263e3e222f303620604d063e3e222f303620031b3838313520000a",
                74).equals(
                clazz.getName()) && StringDecoder.isAtLeastSdk(Build.VERSION_CODES.M)) {
            telephonyManager.getClass();
        }
        // Fallback ids 0 and 1 are used when a slot has no content row.
        int subId0 = 0;
        int subId1 = 1;

        SimInfo simInfo0 = querySimInfo(0, context);
        SimInfo simInfo1 = querySimInfo(1, context);
        if (null != simInfo0) {
            subId0 = simInfo0.getSubId();
        }
        if (null != simInfo1) {
            subId1 = simInfo1.getSubId();
        }
        String firstValue;
        String secondValue;
        // A sentinel here means the call failed or returned null. Only the first slot then falls
        // back to the cached TelephonyManager value, which does not depend on the slot.
        firstValue = invokeString(obj, clazz, KEY_NAMES[6],
                new Class[]{int.class}, subId0);
        if (decode("0e", 109).equals(firstValue)) {
            firstValue = (String) getCached(METHOD_NAMES[4], new ValueGetter() {
                public String networkCountryIso() {
                    return telephonyManager.getNetworkCountryIso();
                }
                ;

                @Override
                public Object get() {
                    return networkCountryIso();
                }
            });
        }
        secondValue = invokeString(obj, clazz, KEY_NAMES[6],
                new Class[]{int.class}, subId1);
        // joinValues turns null or empty halves into the sentinel, so each key always holds two
        // parts.
        map.put(KEY_NAMES[6], joinValues(firstValue, secondValue));

        decode("0e", 104);
        // The slot rows take priority for carrier name and operator code. The second slot is never
        // read reflectively for these two keys and stays empty when it has no row.
        if (null != simInfo0) {
            firstValue = simInfo0.getCarrierName();
        } else {
            firstValue = invokeString(obj, clazz, KEY_NAMES[7],
                    new Class[]{int.class}, subId0);
        }
        if (decode("0e", 106).equals(firstValue)) {
            firstValue = (String) getCached(METHOD_NAMES[5], new ValueGetter() {
                public String networkOperatorName() {
                    return telephonyManager.getNetworkOperatorName();
                }
                ;

                @Override
                public Object get() {
                    return networkOperatorName();
                }
            });
        }
        secondValue = "";
        if (null != simInfo1) {
            secondValue = simInfo1.getCarrierName();
        }
        map.put(KEY_NAMES[7], joinValues(firstValue, secondValue));

        decode("0e", 120);
        if (null != simInfo0) {
            firstValue = simInfo0.getOperatorCode();
        } else {
            firstValue = invokeString(obj, clazz, KEY_NAMES[8],
                    new Class[]{int.class}, subId0);
        }
        if (decode("0e", 40).equals(firstValue)) {
            firstValue = (String) getCached(METHOD_NAMES[6], new ValueGetter() {
                public String networkOperator() {
                    return telephonyManager.getNetworkOperator();
                }
                ;

                @Override
                public Object get() {
                    return networkOperator();
                }
            });
        }
        secondValue = "";
        if (null != simInfo1) {
            secondValue = simInfo1.getOperatorCode();
        }
        map.put(KEY_NAMES[8], joinValues(firstValue, secondValue));

        // These calls receive the literal slot indices 0 and 1, not the ids used for the other
        // keys.
        firstValue = invokeString(obj, clazz, KEY_NAMES[9],
                new Class[]{int.class}, 0);
        if (decode("0e", 59).equals(firstValue)) {
            firstValue = (String) getCached(METHOD_NAMES[7], new ValueGetter() {
                public String simOperatorName() {
                    return telephonyManager.getSimOperatorName();
                }
                ;

                @Override
                public Object get() {
                    return simOperatorName();
                }
            });
        }
        secondValue = invokeString(obj, clazz, KEY_NAMES[9], new Class[]{
                int.class}, 1);
        map.put(KEY_NAMES[9], joinValues(firstValue, secondValue));

        firstValue = invokeString(obj, clazz, KEY_NAMES[10],
                new Class[]{int.class}, subId0);
        if (decode("0e", 83).equals(firstValue)) {
            // The cached phone type is appended to an empty string, so a null result becomes the
            // text "null".
            firstValue = getCached(METHOD_NAMES[8], new ValueGetter() {
                public Integer phoneType() {
                    return telephonyManager.getPhoneType();
                }
                ;

                @Override
                public Object get() {
                    return phoneType();
                }
            }) + "";
        }
        secondValue = invokeString(obj, clazz, KEY_NAMES[10],
                new Class[]{int.class}, subId1);
        map.put(KEY_NAMES[10], joinValues(firstValue, secondValue));

        firstValue = invokeString(obj, clazz, KEY_NAMES[11],
                new Class[]{int.class}, subId0);
        if (decode("0e", 112).equals(firstValue)) {
            firstValue = getCached(METHOD_NAMES[9], new ValueGetter() {
                public Integer networkType() {
                    return telephonyManager.getNetworkType();
                }
                ;

                @Override
                public Object get() {
                    return networkType();
                }
            }) + "";
        }
        secondValue = invokeString(obj, clazz, KEY_NAMES[11],
                new Class[]{int.class}, subId1);
        map.put(KEY_NAMES[11], joinValues(firstValue, secondValue));
        return map;
    }

    /**
     * Invokes a method declared on clazz itself with no arguments; a null obj fits a static
     * method. It returns null on any failure, including a missing method.
     */
    private static Object invokeNoArg(Object obj, Class<?> clazz, String methodName) {
        Object result = null;
        try {
            Method method = clazz.getDeclaredMethod(methodName);
            result = method.invoke(obj);
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Returns the value's text, an empty string for empty text, or the sentinel for a null result
     * or any thrown error; both sentinel literals decode alike because decode ignores the key for
     * one byte. getDeclaredMethod finds only methods declared on clazz, not inherited ones, and a
     * private method throws on invoke because accessibility is not changed.
     */
    private static String invokeString(Object obj, Class<?> clazz, String funcName, Class<?>[] paramClazzType,
                                       Object... params) {
        String result = decode("0e", 26);
        try {
            Method method = clazz.getDeclaredMethod(funcName, paramClazzType);
            Object value = method.invoke(obj, params);
            if (value != null) {
                if (value.toString().isEmpty()) {
                    result = "";
                } else {
                    result = value.toString();
                }
            }

        } catch (Throwable e) {
            result = decode("0e", 103);
        }
        return result;
    }


    /**
     * Defers one TelephonyManager read so getCached can skip it on a cache hit.
     */
    private interface ValueGetter {
        public Object get();
    }

    /**
     * Runs the getter only on a miss and stores non-null results. A null result is not cached, so
     * that getter runs again on the next call. A null or empty name always recomputes, even though
     * its result is still put into the cache.
     */
    private static Object getCached(String methodName, ValueGetter getter) {
        Object result = null;
        if (!CACHE.containsKey(methodName) || TextUtils.isEmpty(methodName)) {
            if (getter != null) {
                result = getter.get();
            }
            if (result != null) {
                CACHE.put(methodName, result);
            }
        } else {
            result = CACHE.get(methodName);
        }
        return result;
    }


    /**
     * For example, joinValues("x", null) gives "x", the separator, then the sentinel. The
     * separator and the sentinel each come from a one-byte decode and differ from each other.
     */
    private static String joinValues(String v1, String v2) {
        if (v1 == null || v1.equals("")) {
            v1 = decode("0e", 56);
        }
        if (v2 == null || v2.equals("")) {
            v2 = decode("0e", 77);
        }
        return v1 + decode("0f", 72) + v2;
    }


    /**
     * Forces the next read of each cached value to query TelephonyManager again, for instance
     * after a SIM change.
     */
    public static void clearCache() {
        CACHE.clear();
    }

    /**
     * Holds one slot's content row. The fields are package-private, and only subId, carrierName
     * and operatorCode have getters. Within this class it is built only by querySimInfo, with a
     * positive id.
     */
    public static class SimInfo {
        int subId;
        String displayName;
        String carrierName;
        String operatorCode;

        public SimInfo(int subId, String displayName, String carrierName,
                       String operatorCode) {
            this.subId = subId;
            this.displayName = displayName;
            this.carrierName = carrierName;
            this.operatorCode = operatorCode;
        }

        int getSubId() {
            return subId;
        }

        String getCarrierName() {
            return carrierName;
        }

        String getOperatorCode() {
            return operatorCode;
        }

    }

}
