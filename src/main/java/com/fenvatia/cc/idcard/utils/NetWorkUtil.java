/*
 * Answers questions about the device's current connection using the system connectivity, Wi-Fi and
 * telephony services, querying them afresh with the passed Context on each call. Most checks take
 * the active network, require its type name to be "MOBILE", and then compare its extra info with
 * one of the fixed names declared here. isWifi and getNetWorkName read the same active network,
 * while isUmts and isEdge read the radio network type instead. isSupportNetWork combines four of
 * the name checks, and queryNetWork guards getNetworkConnectionStatus against a null Context.
 */
package com.fenvatia.cc.idcard.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 网络工具类
 *
 */

public class NetWorkUtil {

	private final static String TAG = "NetWorkUtil";
	/**
	 * These names are compared with case-sensitive equals against the active network's extra info,
	 * so an extra info of "CMWAP" would not match this constant.
	 */
	public final static String CMWAP = "cmwap";
	public final static String CMNET = "cmnet";
	public final static String UNIWAP = "uniwap";
	public final static String UNINET = "uninet";
	public final static String GNET_3 = "3gnet";
	public final static String GWAP_3 = "3gwap";
	public final static String CTNET = "ctnet";
	public final static String CTWAP = "ctwap";
	/**
	 * Unlike the other names, this one is upper case, and isCTNet accepts it alongside CTNET.
	 */
	public final static String CTC = "CTC";

	private NetWorkUtil() {
	}

	/**
	 * 取得网络连接状态
	 */
	public static boolean getNetworkConnectionStatus(Context context) {
		// An active network is needed first. After that, an enabled Wi-Fi radio alone gives true,
		// even when the active network is mobile. Otherwise the telephony data state must be
		// DATA_CONNECTED. A missing connectivity or telephony service leaves the result false.
		boolean bResult = false;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (null != networkInfo) {
				WifiManager wm = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				if ((null != wm) && wm.isWifiEnabled()) {
					bResult = true;
				} else {
					TelephonyManager telephonyManager = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					if (telephonyManager != null) {
						switch (telephonyManager.getDataState()) {
						case TelephonyManager.DATA_CONNECTED:
							bResult = true;
							break;
						default:
							bResult = false;
							break;
						}
					}
				}
			}
		}
		return bResult;
	}

	/**
	 * 判断 指定网络连接是否可用
	 *
	 * @param context
	 *            context
	 * @return 有网络返回true, 没有返回false
	 */
	public static boolean isNetworkConnectionActive(Context context) {
		// 获得连接管理器
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 是否有网络连接
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

		// The active network must report both connected and available. With no active network the
		// result is false.
		return networkInfo != null && networkInfo.isConnected()
				&& networkInfo.isAvailable();
	}

	/**
	 * 是否连接联通的net
	 *
	 * @param context
	 * @return
	 */
	public static boolean isUNINet(Context context) {
		// This pattern repeats in each carrier check below. The active network's type name must
		// equal "MOBILE" ignoring case, and its extra info must equal the constant exactly. No
		// active network, or null extra info, gives false.
		boolean mRet = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = (NetworkInfo) conManager.getActiveNetworkInfo();
		if ((ni != null)
				&& (0 == ni.getTypeName().compareToIgnoreCase("MOBILE"))) {
			String mProxy = ni.getExtraInfo();
			if (mProxy != null && (mProxy.equals(UNINET))) {
				mRet = true;
			}
		}
		return mRet;
	}

	/**
	 * 是否连接联通的wap
	 *
	 * @param context
	 * @return
	 */
	public static boolean isUNIWap(Context context) {
		boolean mRet = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = (NetworkInfo) conManager.getActiveNetworkInfo();
		if ((ni != null)
				&& (0 == ni.getTypeName().compareToIgnoreCase("MOBILE"))) {
			String mProxy = ni.getExtraInfo();
			if (mProxy != null && (mProxy.equals(UNIWAP))) {
				mRet = true;
			}
		}
		return mRet;
	}

	/**
	 * 是否连接移动的wap
	 *
	 * @param context
	 * @return
	 */
	public static boolean isCMWap(Context context) {
		boolean mRet = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = (NetworkInfo) conManager.getActiveNetworkInfo();
		if ((ni != null)
				&& (0 == ni.getTypeName().compareToIgnoreCase("MOBILE"))) {
			String mProxy = ni.getExtraInfo();
			if (mProxy != null && (mProxy.equals(CMWAP))) {
				mRet = true;
			}
		}
		return mRet;
	}

	/**
	 * 是否连接联通的wap
	 *
	 * @param context
	 * @return
	 */
	public static boolean is3GWAP(Context context) {
		boolean mRet = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = (NetworkInfo) conManager.getActiveNetworkInfo();
		if ((ni != null)
				&& (0 == ni.getTypeName().compareToIgnoreCase("MOBILE"))) {
			String mProxy = ni.getExtraInfo();
			if (mProxy != null && (mProxy.equals(GWAP_3))) {
				mRet = true;
			}
		}
		return mRet;
	}

	/**
	 * 是否连接联通的net
	 *
	 * @param context
	 * @return
	 */
	public static boolean is3GNet(Context context) {
		boolean mRet = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = (NetworkInfo) conManager.getActiveNetworkInfo();
		if ((ni != null)
				&& (0 == ni.getTypeName().compareToIgnoreCase("MOBILE"))) {
			String mProxy = ni.getExtraInfo();
			if (mProxy != null && (mProxy.equals(GNET_3))) {
				mRet = true;
			}
		}
		return mRet;
	}

	/**
	 * 是连接移动网络
	 */
	public static boolean isCMNet(Context context) {
		boolean mRet = false;
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = (NetworkInfo) conMan.getActiveNetworkInfo();
		if ((ni != null)
				&& (0 == ni.getTypeName().compareToIgnoreCase("MOBILE"))) {
			String mProxy = ni.getExtraInfo();
			if (mProxy != null && (mProxy.equals(CMNET))) {
				mRet = true;
			}
		}
		return mRet;
	}

	/**
	 * 是否电信的net网络
	 *
	 */
	public static boolean isCTNet(Context context) {
		boolean mRet = false;
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = (NetworkInfo) conMan.getActiveNetworkInfo();
		if ((ni != null)
				&& (0 == ni.getTypeName().compareToIgnoreCase("MOBILE"))) {
			String mProxy = ni.getExtraInfo();
			if (mProxy != null) {
				// True when the extra info is "ctnet" or "CTC".
				if ((mProxy.equals(CTNET)) || (mProxy.equals(CTC))) {
					mRet = true;
				}
			}
		}
		return mRet;
	}

	/**
	 * 是否电信wap
	 *
	 */
	public static boolean isCTWap(Context context) {
		boolean mRet = false;
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = (NetworkInfo) conMan.getActiveNetworkInfo();
		if ((ni != null)
				&& (0 == ni.getTypeName().compareToIgnoreCase("MOBILE"))) {
			String mProxy = ni.getExtraInfo();
			if (mProxy != null && (mProxy.equals(CTWAP))) {
				mRet = true;
			}
		}
		return mRet;
	}

	/**
	 * WIFI网络
	 *
	 * @param ctx
	 * @return boolean true 是WiFi网，false 不是WiFi网络
	 */
	public static boolean isWifi(Context ctx) {
		ConnectivityManager conMan = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = (NetworkInfo) conMan.getActiveNetworkInfo();
		// Judged by the active network's type name alone; whether it is actually connected is not
		// checked.
		if ((ni != null)
				&& (0 == ni.getTypeName().compareToIgnoreCase("WIFI"))) {
			return true;
		}
		return false;
	}

	/**
	 * 是否3G网络
	 *
	 * @param ctx
	 * @return
	 */
	public static boolean isUmts(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Relies on the numeric order of the NETWORK_TYPE constants, so every type at or above
		// UMTS counts, except the 2G CDMA and 1xRTT types numbered among them.
		int type = tm.getNetworkType();
		if (type >= TelephonyManager.NETWORK_TYPE_UMTS && type != TelephonyManager.NETWORK_TYPE_CDMA
				&& type != TelephonyManager.NETWORK_TYPE_1xRTT) {
			return true;
		}
		return false;
	}

	/**
	 * 是否Edge网络
	 *
	 * @param ctx
	 * @return
	 */
	public static boolean isEdge(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		// True only for NETWORK_TYPE_EDGE, so other mobile types such as GPRS give false.
		if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE) {
			return true;
		}
		return false;
	}

	/**
	 * 查询是否联网.
	 *
	 * @param ctx
	 * @return
	 */
	public static boolean queryNetWork(Context ctx) {
		// Fails early with its own message, rather than inside getNetworkConnectionStatus when it
		// calls getSystemService on the null Context.
		if (ctx == null) {
			throw new NullPointerException("Context == null");
		}
		boolean bConnection = getNetworkConnectionStatus(ctx);

		return bConnection;
	}

	/**
	 * 判断当前网络是否支持（非wap网络）
	 *
	 * @param ctx
	 * @return 支持返回：true
	 */
	public static boolean isSupportNetWork(Context ctx) {
		// Starts false, so an exception thrown by any of the checks leaves the network reported as
		// unsupported.
		boolean bResult = false;
		try {
			// 移动
			boolean bCMWap = isCMWap(ctx);
			// 联通
			boolean b3GWAP = is3GWAP(ctx);
			// 电信
			boolean bCTWap = isCTWap(ctx);
			// 联通
			boolean bUNIWap = isUNIWap(ctx);
			// Any one of the four wap names makes the network unsupported. Everything else counts
			// as supported, including Wi-Fi, the net names and having no active network at all.
			if (b3GWAP || bCMWap || bCTWap || bUNIWap) {
				bResult = false;
			} else {
				bResult = true;
			}
		} catch (Exception e) {
		}
		return bResult;
	}

	/**
	 * 取网络类型
	 *
	 * @param context
	 * @return String
	 */
	public static String getNetWorkName(Context context) {

		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = (NetworkInfo) conMan.getActiveNetworkInfo();
		if (ni != null) {
			// A non-Wi-Fi network returns its raw extra info, which may be null. Wi-Fi returns the
			// fixed "wifi", and no active network returns null.
			if (0 != ni.getTypeName().compareToIgnoreCase("WIFI")) {
				return ni.getExtraInfo();
			} else {
				return "wifi";
			}
		}

		return null;
	}
}
