// Stand-in for UMeng push: the device's push registration id, made once and kept in prefs.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {
	static final String PREFS = "umeng_push";
	private static final String KEY_ID = "registration_id";

	public static String getRegistrationId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString(KEY_ID, null);
		// The real registrar returns an empty string until registration completes, but here an id
		// is created on the first call.
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_ID, id).commit();
		}
		return id;
	}
}
