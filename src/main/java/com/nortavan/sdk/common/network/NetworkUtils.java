/*
 * Static queries over the Android connectivity, Wi-Fi and telephony services that report whether a
 * network is up, which kind is active, Wi-Fi signal strength, a local IP address, the mobile
 * generation and the carrier. Each method fetches its system service from the given Context on
 * every call and keeps no state. getNetworkGeneration and describeNetworkType share a numeric
 * code: 0 none, 1 other mobile, 2 to 4 for generations, 100 Wi-Fi. getCarrier turns the operator
 * code from getNetworkOperatorCode into a CarrierType.
 */
package com.nortavan.sdk.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nortavan.s.sdk.common.log.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络判断工具类
 */

public class NetworkUtils {

    static final String TAG = "d";

    /**
     * Private constructor, since the class holds only static methods.
     */
    private NetworkUtils() {

    }

    /**
     * 只是判断wifi是否可用
     *
     * @param context
     * @return false表示不可用，true表示可用
     */
    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            Logger.d(TAG, "isWifiAvailable UnAvailable");
            return false;
        } else {
            // Looks only at the active network, so Wi-Fi counts only when it is the network in use
            // and it is connected.
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断网络是否可用
     *
     * @param context
     * @return true表示可用，false表示无法使用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            Logger.d(TAG, "isNetworkAvailable 网络不可用");
            return false;
        }
        // Unlike isWifiAvailable, this scans every network the manager reports, not just the
        // active one, and returns true on the first in the CONNECTED state; a null or empty array
        // falls through to false.
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        if (info != null && info.length > 0) {
            for (NetworkInfo anInfo : info) {
                if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        Logger.d(TAG, "isNetworkAvailable 网络不可用");
        return false;
    }

    /**
     * 获取wifi信号强度
     *
     * @param context
     * @return
     */
    public static int getWifiSignalLevel(Context context) {
        // Stays 0 when the device runs below Android N or any step throws, so 0 means no reading
        // rather than a level.
        int signalLevel = 0;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int rssi = wifiInfo.getRssi();
                // Maps RSSI in dBm to a level where 1 is strongest: -65 falls between -50 and -70
                // and gives 2, while anything below -100 or above 0 reaches the else branch and
                // gives 5.
                if (rssi <= 0 && rssi >= -50) {
                    signalLevel = 1;
                } else if (rssi < -50 && rssi >= -70) {
                    signalLevel = 2;
                } else if (rssi < -70 && rssi >= -80) {
                    signalLevel = 3;
                } else if (rssi < -80 && rssi >= -100) {
                    signalLevel = 4;
                } else {
                    signalLevel = 5;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signalLevel;
    }

    /**
     * 获取本机的IPv4地址
     * wifi--xxx.xxx.x.xxx
     *
     * @param context
     * @return
     */
    public static String getLocalIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi enabled, the address comes from the Wi-Fi connection as a packed int;
        // otherwise every interface is scanned.
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            return formatIpv4(ipAddress);
        } else {
            try {
                Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
                while (enumeration.hasMoreElements()) {
                    NetworkInterface networkInterface = enumeration.nextElement();
                    Enumeration<InetAddress> en = networkInterface.getInetAddresses();
                    while (en.hasMoreElements()) {
                        InetAddress inetAddress = en.nextElement();
                        // Returns the first address that is neither loopback nor link-local, in
                        // enumeration order; it may be IPv6, since no address family is checked.
                        if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
                // No qualifying address on any interface gives null, as does a SocketException.
                return null;
            } catch (SocketException e) {
                Logger.d(TAG, "本机IPv4地址获取失败");
                e.printStackTrace();
            }
        }
        return null;
    }

    private static String formatIpv4(int ipv4) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipv4 & 0xFF).append(".");
        sb.append((ipv4 >> 8) & 0xFF).append(".");
        sb.append((ipv4 >> 16) & 0xFF).append(".");
        sb.append((ipv4 >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * 获取当前正在使用的网络状态
     *
     * @param context
     * @return wifi 100, 2G 2, 3G 3, 4G 4, 其他移动网络 1, 无 0
     */
    public static int getNetworkGeneration(Context context) {
        int generation = 0;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns 0 when there is no manager or when the active network is missing or not
        // available.
        if (cm == null) {
            return generation;
        }
        //获取网络是否可用
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isAvailable()) {
            return generation;
        }
        //判断wifi是否连接上
        NetworkInfo wifiNet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi is tested before mobile, so when both are connected or connecting the result is
        // 100.
        if (wifiNet != null) {
            NetworkInfo.State state = wifiNet.getState();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    generation = 100;
                    return generation;
                }
            }
        }
        //判断移动网络是否连接上
        NetworkInfo mobNet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobNet != null) {
            NetworkInfo.State state = mobNet.getState();
            String subType = mobNet.getSubtypeName();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    // The subtype comes from the active network, while the connection state and
                    // the subtype name used in the default branch come from the mobile network.
                    switch (netInfo.getSubtype()) {
                        // A connected mobile network with an unknown subtype reports 1, the
                        // generic mobile code.
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            generation = 1;
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            generation = 2;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            generation = 3;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            generation = 4;
                            break;
                        default:
                            // Subtypes not listed above fall back to a case-insensitive match on
                            // the subtype name: a name of WCDMA gives 3, and any other name gives
                            // 1.
                            if (subType.equalsIgnoreCase("TD-SCDMA")
                                    || subType.equalsIgnoreCase("WCDMA")
                                    || subType.equalsIgnoreCase("CDMA2000")) {
                                generation = 3;
                            } else {
                                generation = 1;
                            }
                    }
                }
            }
        }
        // Still 0 here when neither Wi-Fi nor mobile is connected or connecting.
        return generation;
    }

    /**
     * 获取当前正在使用的网络类型
     *
     * @param context
     * @return 网络类型：NETWORK_TYPE_EDGE = 2
     * NETWORK_TYPE_GPRS = 1 NETWORK_TYPE_HSDPA = 8 NETWORK_TYPE_HSPA = 10
     * NETWORK_TYPE_HSUPA = 9 NETWORK_TYPE_UMTS = 3
     */
    public static int getTelephonyNetworkType(Context context) {
        try {
            // Returns the raw TelephonyManager network type; any exception, such as a missing
            // service, gives 0.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 获取手机的当前的活动网络类型
     *
     * @param context
     * @return wi (TYPE_WIFI) | ed (TYPE_MOBILE) | unknow
     */
    public static String getActiveNetworkTypeName(Context context) {
        // Stays unknow for active types other than mobile and Wi-Fi, and also when anything
        // throws, such as when there is no active network.
        String networkTypeName = "unknow";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            switch (connectivityManager.getActiveNetworkInfo().getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    networkTypeName = "ed";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    networkTypeName = "wi";
                    break;
            }
        } catch (Exception e) {
            return networkTypeName;
        }
        return networkTypeName;
    }

    public static String getNetworkOperatorCode(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager.getNetworkOperator();
        } catch (Exception e) {
            // An empty string here makes getCarrier return UNKNOWN.
            return "";
        }
    }

    /**
     * 根据网络运营商代码判断运营商
     *
     * @param context
     * @return 运营商类型
     */
    public static CarrierType getCarrier(Context context) {

        String code = getNetworkOperatorCode(context);

        // Only exact matches on the listed codes pick a carrier; null, empty or other codes return
        // UNKNOWN.
        if (code != null) {

            if (code.equals("46000")||code.equals("46002")||code.equals("46007")
                    || code.equals("46020")) {
                //中国移动
                return CarrierType.CMCC;

            } else if (code.equals("46001")||code.equals("46006")||code.equals("46009")) {
                //中国联通
                return CarrierType.UNICOM;

            } else if (code.equals("46003")||code.equals("46005")||code.equals("46011")) {
                //中国电信
                return CarrierType.TELECOM;
            }

        }
        return CarrierType.UNKNOWN;
    }

    public static int getCarrierCode(Context context){
        // Gives 1, 2 or 3 for a recognized carrier and 99 otherwise, taken from the CarrierType
        // constants.
        CarrierType carrier = NetworkUtils.getCarrier(context);
        return carrier.getCode();
    }

    /**
     * 输入网络类型的int码，返回网络类型描述。
     *
     * @param generation
     * @return wifi | 2G | 3G | 4G | none
     */
    public static String describeNetworkType(int generation) {
        // Decodes the codes from getNetworkGeneration; 1 (other mobile) and any unlisted value are
        // reported as none, the same as 0.
        if (generation == 0) {
            return "none";
        } else if (generation == 100) {
            return "wifi";
        } else if (generation == 2) {
            return "2G";
        } else if (generation == 3) {
            return "3G";
        } else if (generation == 4) {
            return "4G";
        }
        return "none";
    }
}
