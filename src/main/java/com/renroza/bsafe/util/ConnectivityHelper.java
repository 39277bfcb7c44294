/*
 * Static helpers that read the device's active network from ConnectivityManager each time they are
 * called, keeping no state between calls. isConnected can also confirm the server by logging in
 * with the stored user's credentials. isServerOnline strips a URL down to its host and tests
 * whether that host is reachable. getConnectionType turns the active network type and subtype into
 * a short label.
 */
package com.renroza.bsafe.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.renroza.bsafe.base.orm.OEHelper;
import com.renroza.bsafe.base.support.OEUser;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

public class ConnectivityHelper {

	public static final Logger aLog = Logger.getLogger(ConnectivityHelper.class
			.getSimpleName());

	/**
	 * getActiveNetworkInfo returns null when no network is active; the callers below check for
	 * that, except getConnectionType, which relies on its catch.
	 */
	public static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * With checkServer false, the result is true whenever the active network is connected. With it
	 * true, the result is true only if login returns a non-null result, and any exception counts
	 * as offline.
	 */
	public static boolean isConnected(Context context, boolean checkServer) {
		boolean flag = false;
		NetworkInfo info = ConnectivityHelper.getNetworkInfo(context);
		if (info != null && info.isConnected()) {
			if (checkServer) {
				OEHelper helper = new OEHelper(context, false);
				try {
					OEUser mUser = OEUser.current(context);
					if ((helper.login(mUser.getUseremail(),
							mUser.getPassword(), mUser.getDatabase(),
							mUser.getHost())) != null) {
						flag = true;
					}
				} catch (Exception ex) {
					aLog.error(ex);
				}
			} else {
				flag = true;
			}
		}
		return flag;
	}

	public static boolean isConnectedWifi(Context context) {
		NetworkInfo info = ConnectivityHelper.getNetworkInfo(context);
		return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isConnectedMobile(Context context) {
		NetworkInfo info = ConnectivityHelper.getNetworkInfo(context);
		return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
	}

	public static boolean isServerOnline(String host) {
		InetAddress in = null;
		try {
			in = InetAddress.getByName(host.replaceAll("^[a-zA-Z]+://", "").replaceAll("[:/].*$", ""));
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		boolean reachable = false;
		try {
			// Waits at most 600 ms, and any exception leaves the result false.
			reachable = in.isReachable(600);
		}catch(Exception e){

		}

		return reachable;
	}

	/**
	 * Returns "WIFI", a cellular subtype name, "ETHR", or the raw type number as text. With no
	 * active network the chained getType call throws and the result is "ERR".
	 */
	public static String getConnectionType(Context thisConnectionContext) {
		String connectionType = "";

		try {
			ConnectivityManager conMan = (ConnectivityManager)thisConnectionContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			int netType=conMan.getActiveNetworkInfo().getType();
			int netSubtype=conMan.getActiveNetworkInfo().getSubtype();

			if (netType == ConnectivityManager.TYPE_WIFI) {
				connectionType = "WIFI";
			} else if (netType == ConnectivityManager.TYPE_MOBILE) {

				switch (netSubtype) {
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						connectionType = "1xRTT";
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA:
						connectionType = "CDMA";
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						connectionType = "EDGE";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						connectionType = "EVDO0";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						connectionType = "EVDOA";
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
						connectionType = "GPRS";
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						connectionType = "HSDPA";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA:
						connectionType = "HSPA";
						break;
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						connectionType = "HSUPA";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						connectionType = "UMTS";
						break;
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						connectionType = "EHRPD";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						connectionType = "EVDOB";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						connectionType = "HSPAP";
						break;
					case TelephonyManager.NETWORK_TYPE_IDEN:
						connectionType = "IDEN";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						connectionType = "LTE";
						break;
					// Unknown
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					// Cellular subtypes not listed above also map to "UNKWN".
					default:
						connectionType = "UNKWN";
						break;
				}
			} else if (netType == ConnectivityManager.TYPE_ETHERNET) {
				connectionType = "ETHR";
			} else {
				// Other network types come back as their numeric constant, e.g. TYPE_BLUETOOTH (7)
				// gives "7".
				connectionType = netType + "";
			}
		} catch (Exception ex) {
			aLog.error("ConnectivityHelper.getConnectionType():" + ex);
			connectionType = "ERR";
		}
		return connectionType;
	}
}
