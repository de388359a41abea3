/*
 * Provides one shared loader that looks up a keeper implementation by reflection each time it is
 * needed and forwards calls to it. If no keeper loads, the start methods do nothing and
 * isPackageAlive reports true. keepAliveAsync passes the push handler on and leaves the main
 * thread for AsyncExecutor, while doKeepAlive starts the keeper inline without a handler.
 */
package com.bytedance.push.alive;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.bytedance.common.executor.AsyncExecutor;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.message.PushThreadHandler;

public class KeeperLoader {

	public final Context context;
	public final WeakHandler handler;
	private static volatile KeeperLoader instance;

	public static KeeperLoader getInstance(Context context) {
		if (instance == null) {
			synchronized (KeeperLoader.class) {
				if (instance == null) {
					instance = new KeeperLoader(context);
				}
			}
		}
		return instance;
	}

	private KeeperLoader(Context context) {
		this.context = context.getApplicationContext();
		handler = PushThreadHandler.getInstance().handler;
	}

	public boolean isPackageAlive(String packageName) throws PackageManager.NameNotFoundException {
		AliveKeeper keeper = loadKeeper();
		if (keeper != null) {
			return keeper.isAlive(context, packageName);
		}
		// With no keeper loaded, the package is reported as alive.
		return true;
	}

	public void keepAliveAsync() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				AliveKeeper aliveKeeper = loadKeeper();
				if (aliveKeeper != null) {
					aliveKeeper.start(context, handler);
				}
			}
		};
		// From the main thread the load and start go to AsyncExecutor; from any other thread they
		// run inline.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			AsyncExecutor.execute(runnable);
		} else {
			runnable.run();
		}
	}

	public void doKeepAlive() {
		AliveKeeper aliveKeeper = loadKeeper();
		if (aliveKeeper != null) {
			aliveKeeper.start(context);
		}
	}

	/**
	 * Synchronized on this instance, so concurrent loads run one at a time.
	 */
	public synchronized AliveKeeper loadKeeper() {
		try {
			Class cls = Class.forName("com.a.b.AKeeperImpl");
			// inst is invoked as a static method. Any failure in the lookup, the call or the cast
			// returns null, which callers treat as no keeper.
			AliveKeeper keeper = (AliveKeeper) cls.getMethod("inst").invoke(cls);
			return keeper;
		} catch (Throwable e) {
			// No keeper implementation available
			return null;
		}
	}
}
