/*
 * Runs as a service that, once created, hands keep-alive setup to the push handler thread. There
 * it builds a SubscriberMethod keeper, starts it with the application context, and may move the
 * service to the foreground depending on push settings and the SDK level. onStartCommand reads the
 * online settings to choose between sticky and non-sticky restart, and onDestroy stops the keeper.
 */
package com.bytedance.push.alive;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;

import com.bytedance.helios.sdk.utils.ServiceLifecycle;
import com.bytedance.heycan.R;
import com.bytedance.push.settings.AliveOnlineSettings;
import com.bytedance.push.settings.SettingsManager;
import com.bytedance.push.utils.Logger;
import com.bytedance.push.utils.RomUtils;
import com.ss.android.message.AppContextHolder;
import com.ss.android.message.NotifyIntentService;
import com.ss.android.message.PushThreadHandler;
import com.ss.android.pushmanager.setting.PushSetting;

public class ForegroundService extends AlvService {

	private SubscriberMethod keeper;

	@Override
	public void onCreate() {
		super.onCreate();
		// Setup runs on the push thread rather than in onCreate, and any exception it throws is
		// caught and printed.
		PushThreadHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				try {
					startKeepAlive();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void startKeepAlive() {
		keeper = new SubscriberMethod(this, PushThreadHandler.getInstance().handler);
		keeper.start(getApplicationContext());
		startForegroundIfNeeded();
		if (Logger.isDebug()) {
			Logger.d("PushService NotifyService", "onCreate");
		}
	}

	private void startForegroundIfNeeded() {
		try {
			if (PushSetting.getInstance().isForegroundEnabled()) {
				// Below SDK 18 it enters the foreground with an empty Notification and id -2048.
				// From 18 to 23 it builds a notification with the status icon, unless the device
				// is MIUI with MiPush support. At 24 and above it does nothing.
				if (Build.VERSION.SDK_INT < 18) {
					startForeground(-2048, new Notification());
				} else if (Build.VERSION.SDK_INT < 24) {
					boolean isSupportMiPush = RomUtils.isMiui() && RomUtils.isMiPushSupported();
					if (!isSupportMiPush) {
						Notification notification = new Notification.Builder(getApplicationContext())
								.setSmallIcon(R.drawable.status_icon).build();
						// NotifyIntentService is started before this service calls startForeground
						// with id 1.
						startService(new Intent(this, NotifyIntentService.class));
						startForeground(1, notification);
					}
				}
			}
		} catch (Throwable throwable) {
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ServiceLifecycle.onStartCommand(this, intent, flags, startId);
		super.onStartCommand(intent, flags, startId);
		if (Logger.isDebug()) {
			Logger.d("PushService NotifyService", "onStartCommand");
		}
		// The sticky flag is read on every start command, so a settings change takes effect from
		// the next call.
		boolean enable = SettingsManager.obtain(AppContextHolder.getContext(), AliveOnlineSettings.class).isServiceSticky();
		if (enable) {
			return Service.START_STICKY;
		} else {
			return Service.START_NOT_STICKY;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// keeper is still null if onDestroy runs before the posted startKeepAlive. The
			// resulting exception is caught here.
			keeper.stop(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
