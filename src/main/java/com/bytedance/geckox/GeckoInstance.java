/*
 * Builds update instances from a config and runs resource update checks for them. create validates
 * the config, builds the instance and records it in the instance manager under the config's
 * instance key. The constructor creates the resource directory and registers access keys with the
 * global manager under that directory's absolute path, then sets up storage, V4, statistics and a
 * lazy update policy. checkUpdate is the entry point: it stops early when updates are globally
 * disabled, validates channel keys, then either hands off to the lazy updater or runs the update
 * pipeline on the config's executor. The pipeline run is wrapped by the global settings hooks and
 * the listener's finish callback.
 */
package com.bytedance.geckox;

import android.text.TextUtils;

import com.bytedance.geckox.listener.UpdateListener;
import com.bytedance.geckox.logger.GeckoLogger;
import com.bytedance.geckox.model.CheckRequestBodyModel;
import com.bytedance.geckox.statistic.StatisticReporter;
import com.bytedance.geckox.utils.ContextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class GeckoInstance {
    public File rootDir;
    public GeckoConfig2 config;
    private final List<String> pendingKeys = new ArrayList<>();
    /**
     * Receives every request flagged as lazy in checkUpdate; its config field is set at the end of
     * the constructor.
     */
    private com.bytedance.geckox.policy.lazy.LazyUpdatePolicy lazyUpdater;

    private GeckoInstance(GeckoConfig2 config) {
        this.config = config;
        rootDir = config.resourceDir;
        // Must run before the keys are registered with this directory's path; the return value
        // isn't checked, so an already existing directory is fine.
        rootDir.mkdirs();
        com.bytedance.geckox.init.InstanceInitializer.init(this, this.config);
        com.bytedance.geckox.policy.storage.StoragePolicy.getInstance().init(this.config);

        // Local keys are registered only when localKeysEnabled is set, while regular access keys
        // are registered unconditionally.
        if (config.localKeysEnabled) {
            for (String accessKey : this.config.localAccessKeys) {
                GeckoGlobalManager.getInstance().registerLocalAccessKey(accessKey, rootDir.getAbsolutePath());
            }
        }

        for (String accessKey : this.config.accessKeys) {
            GeckoGlobalManager.getInstance().registerAccessKey(accessKey, rootDir.getAbsolutePath());
        }
        // Runs after both registration loops, so the accessKeyDirs map it receives already holds
        // this instance's keys.
        com.bytedance.geckox.policy.v4.V4Policy.getInstance().init(
                this.config, GeckoGlobalManager.getInstance().accessKeyDirs);
        com.bytedance.geckox.statistic.monitor.StatisticMonitor.getInstance().init(config.context, config);
        lazyUpdater = new com.bytedance.geckox.policy.lazy.LazyUpdatePolicy();
        lazyUpdater.config = config;

    }

    /**
     * Throws IllegalArgumentException for a null config or a null or empty accessKeys list, before
     * any directory or registration work happens.
     */
    public static GeckoInstance create(GeckoConfig2 config) {
        if (config == null) {
            throw new IllegalArgumentException("config == null");
        }
        List<String> accessKeys = config.accessKeys;
        if (accessKeys == null || accessKeys.isEmpty()) {
            throw new IllegalArgumentException("access key empty");
        }

        // Runs before the instance is constructed and its initializers are called.
        ContextUtils.init(config.context);

        GeckoInstance geckoInstance = new GeckoInstance(config);
        GeckoInstanceManager.INSTANCE.addInstance(config.getInstanceKey(), geckoInstance);
        return geckoInstance;
    }

    /**
     * The channels map is keyed by access key, and a null or empty map skips key validation. When
     * updates are disabled, only the listener's onUpdateFailed is called, with a null first
     * argument. Keys outside config.accessKeys throw instead of reaching the listener.
     */
    public void checkUpdate(final String target, final Map<String, List<CheckRequestBodyModel.TargetChannel>> channels, final OptionCheckUpdateParams checkParams) {
        boolean isGeckoEnable = GeckoGlobalManager.getInstance().isGeckoEnabled();
        GeckoLogger.debug("gecko-debug-tag", "gecko update enable:", isGeckoEnable);
        if (!isGeckoEnable) {
            if (checkParams != null && checkParams.getListener() != null) {
                checkParams.getListener().onUpdateFailed(null, new IllegalStateException("gecko is disabled"));
            }
            return;
        }
        if (!isTargetKeysValid(channels)) {
            throw new IllegalArgumentException("target keys are not in deployments keys");
        }
        // A null or empty target becomes "default", so "" is handled the same as "default".
        final String target1 = TextUtils.isEmpty(target) ? "default" : target;
        // A null checkParams is replaced so later calls need no null checks; the listener is then
        // null.
        final OptionCheckUpdateParams params = checkParams == null ? new OptionCheckUpdateParams() : checkParams;
        if (params.isLazyUpdate()) {
            lazyUpdater.checkUpdate(target1, channels, params);
        } else {
            // The caller's throttle flag is combined with the global setting, and the result is
            // written back so the pipeline sees it.
            boolean isGeckoGlobalThrottleEnable = GeckoGlobalManager.getInstance().isThrottleEnabled(params.isEnableThrottle());
            GeckoLogger.debug("gecko-debug-tag", "gecko update throttle enable:", isGeckoGlobalThrottleEnable);
            params.setEnableThrottle(isGeckoGlobalThrottleEnable);
            // A non-null loop level registers the local keys as loop keys and, when
            // loopUpdateEnabled is set, registers this target, keys, channels and params with
            // LoopManager.
            if (params.getLoopLevel() != null) {
                for (String accessKey : this.config.localAccessKeys) {
                    GeckoGlobalManager.getInstance().registerLoopAccessKey(accessKey, rootDir.getAbsolutePath());
                }
            }
            if (!params.isLazyUpdate() && this.config.loopUpdateEnabled) {
                if (params != null && params.getLoopLevel() != null) {
                    com.bytedance.geckox.policy.loop.LoopManager.getInstance().register(target1, config.accessKeys, channels, params);
                }
            }
            // The pipeline runs on the executor, so checkUpdate returns before any result is
            // known.
            config.checkUpdateExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    GeckoLogger.debug("gecko-debug-tag", "start check update...", target1);
                    com.bytedance.geckox.global.settings.GlobalSettingsHandler globalSettingsHandler = null;

                    // The hooks run only when globalSettings is set; afterUpdate sits in finally
                    // so it still runs when the pipeline throws.
                    if (GeckoInstance.this.config.globalSettings != null) {
                        globalSettingsHandler = GeckoInstance.this.config.globalSettings.handler;
                        globalSettingsHandler.beforeUpdate(GeckoInstance.this.config.globalSettings, GeckoInstance.this.config.resourceDir,
                                GeckoInstance.this.config.accessKeys);
                    }
                    final UpdateListener listener = params == null ? null : params.getListener();

                    List packages = null;
                    try {
                        // The pipeline takes target1 as input and its result is cast to List;
                        // packages stays null if it throws.
                        packages = (List) com.bytedance.geckox.pipeline.UpdatePipeline.build(listener, rootDir, config, channels, target1, params, new com.bytedance.geckox.policy.loop.LoopInterceptor()).proceed((Object) target1);
                        GeckoLogger.debug("gecko-debug-tag", "update finished");
                    } catch (Exception e) {
                        GeckoLogger.debug("gecko-debug-tag", "Gecko update failed:", e);
                    } finally {
                        if (listener != null) {
                            listener.onUpdateFinish();
                        }
                        if (globalSettingsHandler != null) {
                            globalSettingsHandler.afterUpdate();
                        }
                        GeckoLogger.debug("gecko-debug-tag", "all channel update finished");
                        // report statistics only when some packages were updated
                        if (packages != null && packages.size() > 0) {
                            StatisticReporter.report();
                        }
                    }
                }
            });
        }

    }

    /**
     * Every map key must equal some configured access key. For example, with accessKeys [a, b],
     * keys {a} pass and {a, c} fail. TextUtils.equals also matches two nulls.
     */
    private boolean isTargetKeysValid(Map<String, List<CheckRequestBodyModel.TargetChannel>> targetKeys) {
        if (targetKeys == null || targetKeys.isEmpty()) {
            return true;
        }
        List<String> accessKeys = this.config.accessKeys;
        for (Map.Entry<String, List<CheckRequestBodyModel.TargetChannel>> entry : targetKeys.entrySet()) {
            boolean b = false;
            for (String accessKey : accessKeys) {
                if (TextUtils.equals(accessKey, entry.getKey())) {
                    b = true;
                }
            }
            if (!b) {
                return false;
            }
        }
        return true;
    }
}
