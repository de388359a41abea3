/*
 * Keeps a push job in line with the allow_push_job_service online setting. start registers a
 * listener for that key and applies the current value at once. Each later change is posted to the
 * given handler and applied again, but only when the region is China. scheduleJob reads the
 * setting and calls PushJobService.a when it is allowed and PushJobService.b otherwise, logging
 * register or unregister. The way is available only on Lollipop or later and only in the main
 * process.
 */
package com.bytedance.push.alive;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.bytedance.push.settings.AliveOnlineSettings;
import com.bytedance.push.settings.SettingsManager;
import com.bytedance.push.settings.ValueChangeListener;
import com.bytedance.push.utils.Logger;
import com.ss.android.common.util.ProcessUtils;
import com.ss.android.message.AppContextHolder;
import com.ss.android.message.PushJobService;
import com.ss.android.pushmanager.setting.PushSetting;

public class JobScheduleAliveWay implements AliveWay {
	public final Handler handler;
	private ValueChangeListener settingsListener;
	private boolean jobEnabled;

	JobScheduleAliveWay(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void start(final Context context) {
		settingsListener = new ValueChangeListener() {
			@Override
			public void onValueChanged() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (Logger.isDebug()) {
							Logger.d("PushService", "BUNDLE_ALLOW_PUSH_JOB_SERVICE");
						}
						boolean isChina = PushSetting.getInstance().isChinaRegion();
						if (!isChina) {
							return;
						}
						scheduleJob(context);
					}
				});
			}
		};
		SettingsManager.obtain(context, AliveOnlineSettings.class).registerValChanged(context, "allow_push_job_service", "boolean", settingsListener);
		scheduleJob(context);
	}

	@Override
	public boolean isAvailable(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ProcessUtils.isMainProcess(context);
	}

	public void scheduleJob(Context context) {
		boolean newJobEnabled = SettingsManager.obtain(AppContextHolder.getContext(), AliveOnlineSettings.class).isAllowPushJobService();
		// jobEnabled always ends equal to the value just read, so the branch below acts on the
		// current setting, not only on a change.
		if (newJobEnabled != jobEnabled) {
			jobEnabled = newJobEnabled;
		}
		if (jobEnabled) {
			// This SDK check repeats the one in isAvailable for callers that go straight to
			// scheduleJob.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				PushJobService.a(context);
				Logger.d("PushAlive", "register JobSchedule success");
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				PushJobService.b(context);
				Logger.d("PushAlive", "unregister JobSchedule success");
			}
		}
	}

	@Override
	public String toString() {
		return "JobSchedule";
	}
}
