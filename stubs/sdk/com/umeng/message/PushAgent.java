// Stand-in for UMeng push: enable() registers this device for push (a registration id in prefs).
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private final Context context;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * A new agent is made on every call, whereas the real getInstance returns one shared agent.
	 */
	public static PushAgent getInstance(Context context) {
		return new PushAgent(context);
	}

	/**
	 * Nothing is registered with a server; this only creates the local id and stores an enabled
	 * flag.
	 */
	public void enable() {
		UmengRegistrar.getRegistrationId(context);
		context.getSharedPreferences(UmengRegistrar.PREFS, Context.MODE_PRIVATE).edit().putBoolean("enabled", true).commit();
	}
}
