/*
 * Stand-in for Google's old GCM client library, which no registry serves, for a push service that
 * these machines cannot reach. Only what the app calls. There is nothing to check or release here,
 * and register sends nothing: the id comes when the push service's REGISTRATION intent reaches
 * GCMBaseIntentService, which keeps it for getRegistrationId.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {

	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
	}

	public static void onDestroy(Context context) {
	}

	/** The id last handed over by the push service, "" before. */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
