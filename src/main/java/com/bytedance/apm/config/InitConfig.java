/*
 * Gathers startup parameters through a Builder and freezes most of them into final fields of
 * InitConfig. App identity values go into a JSONObject through putString and putInt. build checks
 * aid, app_version, update_version_code and device_id in that object before constructing. The
 * constructor copies builder values by reference and registers the builder's process callback and
 * cipher with Hooks, so building has global side effects. listA, listB, listC and dispatcher are
 * not final and can be replaced after construction.
 */
package com.bytedance.apm.config;

import android.os.Build;

import com.bytedance.apm.ApmCore;
import com.bytedance.apm.constant.Constants;
import com.bytedance.apm.core.ApmContext;
import com.bytedance.apm.pipeline.Dispatcher;
import com.bytedance.apm.pipeline.EventFilter;
import com.bytedance.apm.pipeline.Encryptor;
import com.bytedance.apm.pipeline.Logger2;
import com.bytedance.apm.pipeline.ReportHandler;
import com.bytedance.apm.pipeline.Uploader;
import com.bytedance.apm.hook.Hooks;
import com.bytedance.apm.hook.ProcessCallback;
import com.bytedance.apm.impl.DefaultTTNetImpl;
import com.bytedance.apm.util.Preconditions;
import com.bytedance.common.cipher.ByteCipher;
import com.bytedance.frameworks.codec.compress.Compressor;
import com.bytedance.services.apm.api.IApmService;
import com.bytedance.services.apm.api.ICompressor;
import com.bytedance.services.apm.api.IHttpService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class InitConfig {

    /**
     * 应用基础参数，包含AID、版本号等，必须包含的参数不能为空
     */
    public final JSONObject params;

    /**
     * 上下文
     */
    public final ApmContext context;

    public final ExecutorService executor;

    public final Set<IApmService> services;

    public List<String> listA;

    public final boolean enabledB;

    public final IHttpService httpService;


    public final boolean enabledF;

    public final boolean enabledE;

    public final boolean enabledH;

    public final boolean enabledG;

    public final ICompressor compressor;

    public final boolean enabledC;

    public final boolean enabledD;

    public final boolean enabledI;
    public final boolean enabledJ;

    public final long timeoutMillis;
    public final boolean enabledM;
    public final long delayMillis;
    public final String deviceId;

    public List<String> listB;
    public List<String> listC;

    public final Encryptor encryptor;

    public Dispatcher dispatcher;

    public final Logger2 logger;

    public final Uploader uploader;

    public final EventFilter filter;

    public final ReportHandler reportHandler;

    /**
     * Collections and params are shared with the builder, not copied. Calling addService on the
     * builder after build therefore also changes this config's services set.
     */
    private InitConfig(Builder builder) {
        params = builder.params;
        enabledA = builder.enabledA;
        enabledB = builder.enabledB;
        context = builder.context;
        listA = builder.listA;
        httpService = builder.httpService;
        enabledF = builder.enabledF;
        enabledE = builder.enabledE;
        enabledD = builder.enabledD;
        enabledI = builder.enabledI;
        enabledJ = builder.enabledJ;
        timeoutMillis = builder.timeoutMillis;
        enabledM = builder.enabledM;
        services = builder.services;
        listB = builder.listB;
        listC = builder.listC;
        delayMillis = builder.delayMillis;
        enabledH = builder.enabledH;
        enabledG = builder.enabledG;
        filter = builder.filter;
        reportHandler = builder.reportHandler;
        uploader = builder.uploader;
        executor = builder.executor;
        dispatcher = builder.dispatcher;
        compressor = builder.compressor;
        enabledC = builder.enabledC;
        deviceId = builder.deviceId;
        encryptor = builder.encryptor;
        logger = builder.logger;

        // These registrations run on every construction, with whatever the builder holds, even a
        // null callback or cipher.
        Hooks.registerProcessCallback(builder.processCallback);
        Hooks.registerCipher(builder.cipher);
    }

    /**
     * Declared after the constructor but still a final field assigned there; placement has no
     * effect.
     */
    public final boolean enabledA;

    public static Builder builder() {
        return new Builder();
    }

    public final static class Builder {

        JSONObject params;

        ApmContext context;

        ReportHandler reportHandler;

        ExecutorService executor;

        EventFilter filter;

        Dispatcher dispatcher;

        Uploader uploader;
        boolean enabledA;
        /**
         * Lists start as the Constants defaults and are replaced wholesale, not merged, by the set
         * methods.
         */
        List<String> listA = Constants.DEFAULT_LIST_A;
        List<String> listB = Constants.DEFAULT_LIST_B;
        List<String> listC = Constants.DEFAULT_LIST_C;
        ProcessCallback processCallback;
        ByteCipher cipher;
        Set<IApmService> services = new HashSet<>();
        IHttpService httpService;
        boolean enabledB;
        long delayMillis = 0L;
        long timeoutMillis = 2500L;

        /**
         * The default compressor passes the whole array length, so src must be non-null.
         */
        ICompressor compressor = new ICompressor() {
            @Override
            public byte[] compress(byte[] src) {
                return Compressor.compress(src, src.length);
            }
        };
        boolean enabledC;
        Logger2 logger;
        String deviceId;
        boolean enabledD = ConfigDefaults.enabledD;
        boolean enabledE = ConfigDefaults.enabledE;
        boolean enabledF = true;
        boolean enabledG;
        boolean enabledH = ConfigDefaults.enabledH;
        boolean enabledI;
        boolean enabledJ;
        boolean enabledM;

        Encryptor encryptor;

        /**
         * Package-private; callers outside the package go through InitConfig.builder(). Every
         * builder starts with its own empty params object.
         */
        Builder() {
            params = new JSONObject();
        }

        public Builder setAid(int aid) {
            // Stored as a JSON number; build reads it back with optString, so an aid of 1234 is
            // checked as "1234".
            return putInt("aid", aid);
        }

        /**
         * Stores the id on the builder and writes it into params under device_id.
         */
        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return putString("device_id", deviceId);
        }


        public Builder setAppVersion(String version) {
            return putString("app_version", version);
        }

        public Builder setUpdateVersionCode(String code) {
            return putString("update_version_code", code);
        }

        public Builder setChannel(String channel) {
            return putString("channel", channel);
        }

        public Builder setEnabledF(boolean enabledF) {
            this.enabledF = enabledF;
            return this;
        }

        public Builder setEnabledE(boolean enabledE) {
            this.enabledE = enabledE;
            return this;
        }

        public Builder setEnabledG(boolean enabledG) {
            this.enabledG = enabledG;
            return this;
        }

        public Builder setEnabledD(boolean enabledD) {
            // Always overwrites. On an API level below LOLLIPOP, setEnabledD(true) stores false.
            this.enabledD = enabledD && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            return this;
        }

        public Builder setTimeoutMillis(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public Builder setEnabledM(boolean enabledM) {
            // Unlike setEnabledD, a true request below LOLLIPOP is ignored and the previous value,
            // false by default, is kept. A false request is always stored.
            if (!enabledM || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.enabledM = enabledM;
            }
            return this;
        }

        public Builder setEnabledH(boolean enabledH) {
            this.enabledH = enabledH;
            return this;
        }

        public Builder setListB(List<String> list) {
            this.listB = list;
            return this;
        }

        public Builder setListC(List<String> list) {
            this.listC = list;
            return this;
        }

        public Builder setListA(List<String> list) {
            this.listA = list;
            return this;
        }

        public Builder setContext(ApmContext context) {
            this.context = context;
            return this;
        }

        public Builder setDefaultHttpService(boolean enabled) {
            // Passing false leaves whatever httpService already holds rather than clearing it.
            if (enabled) {
                httpService = new DefaultTTNetImpl();
            }
            return this;
        }

        public Builder setProcessCallback(ProcessCallback callback) {
            this.processCallback = callback;
            return this;
        }

        public Builder setReportHandler(ReportHandler handler) {
            this.reportHandler = handler;
            return this;
        }

        public Builder addService(IApmService service) {
            // A null service is dropped. In a non-main process, only services whose
            // isOnlyMainProcess() is false are kept. The process check happens at add time, and
            // the HashSet collapses duplicates by equals.
            if (service != null) {
                if (ApmCore.isMainProcess()
                        || !service.isOnlyMainProcess()) {
                    this.services.add(service);
                }
            }
            return this;
        }

        public Builder putString(String key, String value) {
            try {
                // With org.json, a null value removes the key, so putString("channel", null)
                // erases an earlier channel. A JSONException is swallowed and the builder is
                // returned unchanged.
                params.put(key, value);
            } catch (JSONException e) {
                // do nothing
            }
            return this;
        }

        public Builder putInt(String key, int value) {
            try {
                // An int value cannot be rejected as non-finite, so the catch only matters for a
                // bad key.
                params.put(key, value);
            } catch (JSONException e) {
                // do nothing
            }
            return this;
        }

        public InitConfig build() {
            // aid uses requireNotEmpty while the other three keys use checkNotEmpty. All four read
            // params, so only values written through the put helpers count. The Hooks registration
            // in the constructor runs only after these calls return.
            Preconditions.requireNotEmpty(params.optString("aid"), "aid");
            Preconditions.checkNotEmpty(params.optString("app_version"), "app_version");
            Preconditions.checkNotEmpty(params.optString("update_version_code"), "update_version_code");
            Preconditions.checkNotEmpty(params.optString("device_id"), "device_id");
            return new InitConfig(this);
        }

    }

}
