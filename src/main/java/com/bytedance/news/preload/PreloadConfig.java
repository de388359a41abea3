/*
 * Builds and holds the process-wide preload configuration and decides whether a URL may be served
 * from the preload cache. init stores a builder, and the first getInstance after that builds the
 * singleton. Building fills every unset dependency with a default, wires a TaskListener, a storage
 * module and a LoaderAdapter around the same SourceLoader, and submits an initial request.
 * getSource then checks the enabled flag and the scheme and host lists before loading under a
 * UrlCacheKey.
 */
package com.bytedance.news.preload;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.bytedance.frameworks.service.locator.ServiceManager;
import com.bytedance.news.preload.callback.CachedEntry;
import com.bytedance.news.preload.callback.PreloadOptions;
import com.bytedance.services.storagemanager.api.ITTStorageManagerService;
import com.bytedance.services.storagemanager.api.StorageModule;
import com.ss.log.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class PreloadConfig {
    private volatile static PreloadConfig instance;
    private volatile static PreloadConfigBuilder builder;
    public Context context;
    public boolean enabled;
    /**
     * Static, so the builder's value applies process-wide, including to SourceData, which reads
     * PreloadConfig.debug directly.
     */
    static boolean debug;
    public volatile String userAgent;
    private ExecutorService executor;
    private List<String> hosts;
    private List<String> schemes = Arrays.asList("http", "https");
    private SourceLoader sourceCache;
    private EnabledChecker enabledChecker;
    public PreloadOptions preloader;
    private TaskListener loader;
    private Fetcher networkClient;
    private StorageModule storageAdapter;
    private boolean allowCacheWrite;


    PreloadConfig() {
    }

    private PreloadConfig(PreloadConfigBuilder builder) {
        this.context = builder.context;
        this.executor = builder.executor;
        this.sourceCache = builder.sourceCache;
        this.networkClient = builder.networkClient;
        this.userAgent = builder.userAgent;
        this.enabledChecker = builder.enabledChecker;
        // Writes the static flag only when the singleton is first built; until then it reads
        // false.
        this.debug = builder.debug;
        this.allowCacheWrite = builder.allowCacheWrite;

        //parse config args
        File dir = CacheConfig.getCacheDir(context.getApplicationContext());
        // A SourceLoader from the builder wins; otherwise one is created on the cache directory
        // with CacheConfig's size limit.
        if (sourceCache == null) {
            sourceCache = SourceLoaderFactory.create(dir, CacheConfig.getMaxSize());
        }
        if (executor == null) {
            executor = new PreloadExecutor();
            ((PreloadExecutor) executor).executorMonitor = new ExecutorListener();
        }
        if (builder.loaderHook == null) {
            DefaultHostProvider defaultHost = new DefaultHostProvider();
            hosts = defaultHost.getHosts();
        } else {
            hosts = builder.loaderHook.getHosts();
        }

        if (networkClient == null) {
            networkClient = new OkHttpFetcher();
        }
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "Mozilla/5.0 (Linux; Android 9; MIX 3 Build/PKQ1.180729.001; wv) " +
                    "AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/68.0.3440.91 Mobile " +
                    "Safari/537.36 JsSdk/2 NewsArticle/7.0.4 NetType/wifi";
        }

        // Read from the checker once here; later changes in the checker are not seen by getSource.
        if (enabledChecker == null) {
            enabled = false;
        } else {
            enabled = enabledChecker.isEnabled();
        }

        // Runs after the defaults above, so the TaskListener receives the filled-in executor,
        // cache and fetcher rather than nulls.
        loader = new TaskListener(executor, sourceCache, networkClient,
                this, allowCacheWrite);
        storageAdapter = new StorageAdapter(sourceCache,
                dir == null ? null : dir.getAbsolutePath());
        ITTStorageManagerService service =
                ServiceManager.getService(ITTStorageManagerService.class);
        if (service != null) {
            service.registerModule(storageAdapter);
        }
        preloader = new LoaderAdapter(loader, sourceCache);
        // Queues a request keyed "clean_database", with no URL, as soon as the singleton exists.
        BaseRequest request = PreloadRequest.newPreloadBuilder()
                .setCacheKey(new StringCacheKey("clean_database"))
                .build();
        loader.submit(request);
    }

    public static PreloadConfig getInstance() {
        // Throws only if no builder is set and debug is already on; without init and with debug
        // off it returns null instead.
        if (builder == null && debug) {
            throw new IllegalStateException("TTPreloadConfig is null");
        }
        // Double-checked locking on the volatile field builds the singleton at most once; later
        // init calls do not rebuild it.
        if (instance == null) {
            synchronized (PreloadConfig.class) {
                if (instance == null && builder != null) {
                    instance = new PreloadConfig(builder);
                }
            }
        }
        return instance;
    }

    /**
     * Hands in the builder that getInstance builds the singleton from.
     */
    public static void init(PreloadConfigBuilder configBuilder) {
        builder = configBuilder;
    }

    /**
     * Substring match, not prefix match: "https" matches the entry "http", and a host matches any
     * entry it contains, such as a subdomain of a listed host. Null or empty input never matches.
     */
    private boolean containsAny(List<String> prefixList, String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (String prefix : prefixList) {
            if (str.contains(prefix)) {
                return true;
            }
        }
        return false;
    }

    boolean isAllowedUrl(String url) {
        return isAllowedUri(Uri.parse(url));
    }

    boolean isAllowedUri(Uri uri) {
        if (!containsAny(schemes, uri.getScheme())) {
            return false;
        }
        // A null or empty host list lets every host through once the scheme passes.
        return null == hosts || hosts.isEmpty() || containsAny(hosts, uri.getHost());

    }

    /**
     * Returns null for an empty URL, when disabled, or when the scheme or host check fails.
     * Otherwise it returns Utils.loadSource's result for the URL keyed without its fragment.
     */
    public SourceData getSource(String url) {
        if (TextUtils.isEmpty(url)) {
            Log.warn("TTPreload", "getSource empty url");
            return null;
        }
        if (enabled) {
            if (debug) {
                Log.debug("TTPreload", "请求preload_cache===" + url);
            }
            if (isAllowedUrl(url)) {
                UrlCacheKey key = new UrlCacheKey(url);
                return Utils.loadSource(sourceCache, key);
            }
        }
        return null;
    }

    public WebResourceResponse toWebResponse(CachedEntry entry) {
        return Utils.toWebResponse(entry);
    }

    public interface EnabledChecker {
        boolean isEnabled();

    }

    public static class PreloadConfigBuilder {

        public ExecutorService executor;
        public SourceLoader sourceCache;
        public Fetcher networkClient;
        public EnabledChecker enabledChecker;
        public String userAgent;
        public HostProvider loaderHook;
        public boolean debug;
        public Context context;
        public boolean allowCacheWrite;
    }
}
