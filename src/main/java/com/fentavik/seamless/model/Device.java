/*
 * Gathers device facts as plain values: model name, advertising ID, display metrics, storage
 * roots, installed packages, SIM operator, ringer mode and network generation, plus an access
 * token that the caller sets. Most lookups take a Context and query a system service each time
 * they are called. Signal strength works differently: a listener pushes each reading into a static
 * field that every instance shares, and callers read that field after registering the listener.
 */
package com.fentavik.seamless.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.fentavik.seamless.util.StringHelper;

import java.io.File;
import java.io.IOException;

public class Device extends PhoneStateListener {

	/**
	 * Holds the latest GSM reading in dBm as text, written by the listener that
	 * getCurrentSignalStrength registers. It stays empty until a valid reading arrives, and
	 * because it is static, all instances share it.
	 */
	public static String	currentSignalStrength	= "";

	public String			accessToken;

	public String getName()
	{
		return getName(new StringHelper());
	}

	/**
	 * When the model already begins with the manufacturer, only the model is capitalized, so the
	 * brand is not repeated. For example, Foo and "Foo X1" give the capitalized "Foo X1". The
	 * check is case-sensitive, so foo and "Foo X1" give the capitalized "foo" followed by " Foo
	 * X1".
	 */
	public String getName(StringHelper stringHelper)
	{

		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return stringHelper.capitalize(model);
		} else {
			return stringHelper.capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Returns an empty string when Play services report a repairable error or are missing, when no
	 * info comes back, or when the ID is null. The library call must not run on the main thread.
	 */
	public String getAdvertisingID(Context context)
	{
		AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

		} catch (IOException e) {
			// Unrecoverable error connecting to Google Play services (e.g.,
			// the old version of the service doesn't support getting
			// AdvertisingId).
		} catch (GooglePlayServicesRepairableException e) {
			// Encountered a recoverable error connecting to Google Play
			// services.
			return "";
		} catch (GooglePlayServicesNotAvailableException e) {
			// Google Play services is not available entirely.
			return "";
		}

		// adInfo is still null here after an IOException, because that catch falls through instead
		// of returning.
		if (adInfo == null) {
			return "";
		}

		String GAID;
		GAID = adInfo.getId();

		if (GAID == null) {
			return "";
		}

		return GAID;
	}

	public DisplayMetrics getDisplayMetrics()
	{
		return Resources.getSystem().getDisplayMetrics();
	}

	public Battery getBattery()
	{
		return new Battery();
	}

	public Storage getInternalStorage()
	{
		File path = Environment.getDataDirectory();
		return new Storage(path);
	}

	public Storage getExternalStorage()
	{
		File path = Environment.getExternalStorageDirectory();
		return new Storage(path);
	}

	public boolean isAppInstalled(Context context, String packageName)
	{
		// Presence is tested by asking for the package info; NameNotFoundException means the
		// package is not installed.
		PackageManager packagemanager = context.getPackageManager();

		boolean appInstalled = false;

		try {
			packagemanager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			appInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			appInstalled = false;
		}

		return appInstalled;
	}

	public String getCarrierName(Context context)
	{
		// this will work on single SIM devices. we need to do UICC card lookup
		// on the device
		// to give doubleSIM devices carrierNames for both SIM slots.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getSimOperator gives the SIM's MCC+MNC code rather than a display name, and the code is
		// lowercased before it is returned.
		String carrierName = tm.getSimOperator();

		return carrierName.toLowerCase();
	}

	private PhoneStateListener signalStrengthListener = null;

	/**
	 * Returns nothing; on the first call it registers a listener that updates currentSignalStrength on
	 * each change.
	 */
	public void getCurrentSignalStrength(Context context)
	{
		// Registration happens once per instance. Without this guard, each call would add another
		// listener. Each Device keeps its own guard, so separate instances each register a
		// listener.
		if (signalStrengthListener != null)
			return;
		TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		PhoneStateListener phoneStateListener = new PhoneStateListener() {
			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength)
			{
				super.onSignalStrengthsChanged(signalStrength);
				int asu = signalStrength.getGsmSignalStrength();
				// 99 is the unknown ASU (e.g. on LTE or CDMA); it is no reading, so it is not stored.
				if (asu == 99)
					return;
				// GSM ASU maps linearly to dBm; for example, ASU 15 gives -113 + 30 = -83 dBm.
				int dBm = -113 + (2 * asu);
				currentSignalStrength = "" + dBm;
			}
		};
		// Storing the listener here is what makes the guard above skip later calls.
		signalStrengthListener = phoneStateListener;
		mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	/**
	 * Returns a label rather than a boolean: Mute, Vibration or Ringing, and "unknown" for any
	 * other ringer mode.
	 */
	public String isInMuteState(Context context)
	{
		String state = "unknown";
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			state = "Mute";
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			state = "Vibration";
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			state = "Ringing";
			break;
		}
		return state;
	}

	/**
	 * Returns wifi, 2g, 3g, gprs or 4g. It returns an empty string when there is no active
	 * network, when the network is neither wifi nor mobile, or when the mobile type is not listed
	 * below.
	 */
	public String getConnectionType(Context context)
	{
		String networkStatus = "";
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// no active network
		if (activeNetwork == null) {
			return networkStatus;
		}

		int networkType = activeNetwork.getType();
		if (networkType == ConnectivityManager.TYPE_WIFI) {
			networkStatus = "wifi";
		} else if (networkType == ConnectivityManager.TYPE_MOBILE) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int mobileNetworkType = telephonyManager.getNetworkType();

			// EVDO, UMTS, the HSPA variants, eHRPD, CDMA and 1xRTT count as 3g; EDGE and iDEN
			// count as 2g; GPRS has its own label; only LTE counts as 4g.
			switch (mobileNetworkType) {
			case (TelephonyManager.NETWORK_TYPE_EVDO_A):
			case (TelephonyManager.NETWORK_TYPE_EVDO_0):
			case (TelephonyManager.NETWORK_TYPE_UMTS):
			case (TelephonyManager.NETWORK_TYPE_EVDO_B):
			case (TelephonyManager.NETWORK_TYPE_HSPA):
			case (TelephonyManager.NETWORK_TYPE_HSPAP):
			case (TelephonyManager.NETWORK_TYPE_HSUPA):
			case (TelephonyManager.NETWORK_TYPE_HSDPA):
			case (TelephonyManager.NETWORK_TYPE_EHRPD):
			case (TelephonyManager.NETWORK_TYPE_CDMA):
			case (TelephonyManager.NETWORK_TYPE_1xRTT):
				networkStatus = "3g";
				break;
			case (TelephonyManager.NETWORK_TYPE_EDGE):
			case (TelephonyManager.NETWORK_TYPE_IDEN):
				networkStatus = "2g";
				break;
			case (TelephonyManager.NETWORK_TYPE_GPRS):
				networkStatus = "gprs";
				break;
			case (TelephonyManager.NETWORK_TYPE_LTE):
				networkStatus = "4g";
				break;
			case (TelephonyManager.NETWORK_TYPE_UNKNOWN):
				networkStatus = "";
				break;
			default:
				networkStatus = "";
				break;
			}

		} else {
			networkStatus = "";
		}

		return networkStatus;

	}

	public String getAccessToken()
	{
		return this.accessToken;
	}

	/**
	 * accessToken is also public, so it can be assigned without this setter.
	 */
	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}

}
