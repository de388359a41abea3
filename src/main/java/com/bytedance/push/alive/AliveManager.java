/*
 * Builds one shared manager that holds four keep-alive ways and starts those that report
 * themselves available for the application context. keepAlive filters the list by isAvailable and
 * then calls start on each remaining way. The running flag is set here and never cleared in this
 * class, so the ways start at most once per manager. A call from the main thread moves the work to
 * AsyncExecutor; a call from any other thread runs it inline.
 */
package com.bytedance.push.alive;

import android.content.Context;
import android.os.Looper;

import com.bytedance.common.executor.AsyncExecutor;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.push.utils.Logger;
import com.ss.android.message.PushThreadHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AliveManager {

	public final Context context;
	public AtomicBoolean running = new AtomicBoolean(false);
	public List<AliveWay> aliveWays = new ArrayList<>();
	private static volatile AliveManager instance;

	public static AliveManager getInstance(Context context) {
		if (instance == null) {
			// The lock is the KeeperLoader class object, so this singleton and KeeperLoader's are
			// created under the same monitor.
			synchronized (KeeperLoader.class) {
				if (instance == null) {
					instance = new AliveManager(context);
				}
			}
		}
		return instance;
	}

	private AliveManager(Context context) {
		this.context = context.getApplicationContext();
		final WeakHandler handler = PushThreadHandler.getInstance().handler;
		// The ways are started in the order they are added to this list.
		aliveWays.add(new JobScheduleAliveWay(handler));
		aliveWays.add(new ParamInfo());
		aliveWays.add(new DaemonAliveWay());
		aliveWays.add(new ProcessAliveWay());
	}

	public void keepAlive() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Only the first call that flips running from false to true goes on; any later or
				// concurrent call returns at once.
				if (!running.compareAndSet(false, true)) {
					return;
				}
				Logger.d("PushAlive", "start keep alive");
				List<AliveWay> availableWays = new ArrayList<>();
				for (AliveWay aliveWay : aliveWays) {
					if (aliveWay.isAvailable(context)) {
						availableWays.add(aliveWay);
					}
				}
				Logger.d("PushAlive", "alive ways: " + availableWays);
				for (AliveWay aliveWay : availableWays) {
					aliveWay.start(context);
				}
			}
		};
		if (Looper.getMainLooper() == Looper.myLooper()) {
			AsyncExecutor.execute(runnable);
		} else {
			runnable.run();
		}
	}
}
