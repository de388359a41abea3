/*
 * Declares a keep-alive component that can be started with or without a handler and can report
 * whether a named package is alive.
 */
package com.bytedance.push.alive;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

public interface AliveKeeper {
	void start(Context context);

	void start(Context context, Handler handler);

	boolean isAlive(Context context, String packageName) throws PackageManager.NameNotFoundException;
}
