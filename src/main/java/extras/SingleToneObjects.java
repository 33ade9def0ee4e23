/*
 * Holds process-wide app state and connectivity checks. Callers reach it through getInstance. It
 * stores the current user, the parent route map, the base URL, and the logout and tutorial flags.
 */
package extras;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.util.HashMap;

public class SingleToneObjects extends Application {
	public boolean firstTimeToutrial = false;
	public HashMap<String, String> currentUser, currentParentRoute;
	public static Context currentContext;
	public String baseURL;
	public boolean isLogout = false;

	/**
	 * Casts the application context to this class, so this throws ClassCastException unless this
	 * class is the declared application. Each call also overwrites the static currentContext.
	 */
	public static synchronized SingleToneObjects getInstance(Context context) {
		currentContext = context;
		return (SingleToneObjects) context.getApplicationContext();
	}

	/**
	 * Tries DNS resolution of a host name, and any exception makes it return false. On Android's
	 * main thread, the network-on-main-thread exception lands here as well.
	 */
	public boolean isInternetAvailable() {

		boolean isAvail = false;
		try {
			InetAddress ipAddr = InetAddress.getByName("www.google.com");
			if (ipAddr.equals(""))
				isAvail = false;
			else
				isAvail = true;
		} catch (Exception e) {
			return isAvail;
		}
		return isAvail;

	}

	/**
	 * Only inspects the active network state and performs no network I/O.
	 */
	public boolean isOnline(Context con) {
		ConnectivityManager conMgr = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		// should check null because in air plan mode it will be null
		return (netInfo != null && netInfo.isConnected() && netInfo
				.isAvailable());
	}

	public HashMap<String, String> getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(HashMap<String, String> currentUser) {
		this.currentUser = currentUser;
	}
}
