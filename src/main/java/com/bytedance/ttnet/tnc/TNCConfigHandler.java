/*
 * Receives network-control configuration as JSON, either pushed from a server or loaded from local
 * storage or a bundled asset, and turns its "tnc_config" section into a TNCConfig object. Before
 * parsing, each path hands the raw JSON to URLDispatcher and HttpDns, so they see the new config
 * even when parsing fails. A pushed config first passes a store-region check. Its text, eTag and
 * A/B group are then saved both to SharedPreferences and to TNCConfigStore slots 4, 5 and 6. The
 * other-process loader reads those same slots back.
 */
package com.bytedance.ttnet.tnc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.baselib.network.http.ok3.impl.httpdns.HttpDns;
import com.bytedance.frameworks.baselib.network.http.ok3.impl.urldispatcher.URLDispatcher;
import com.bytedance.frameworks.baselib.network.http.storeregion.StoreRegionManager;
import com.bytedance.ttnet.utils.KeyValueParser;
import com.bytedance.ttnet.utils.TNCConfigStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理配置和读取本地配置的逻辑
 */
public class TNCConfigHandler {
    /**
     * When false, handleConfigChanged returns false and loadLocalConfig returns at once;
     * loadLocalConfigForOtherProcess does not check it.
     */
    private boolean enabled;
    /**
     * Current parsed config; it starts as a default TNCConfig and is replaced only when a parse
     * returns non-null.
     */
    public TNCConfig config;
    private Context context;
    /**
     * Set together with storeRegionSrc only when checkStoreRegion accepts an incoming region.
     */
    private String storeRegion = "";
    private String pendingConfig = "";
    private String storeRegionSrc = "";
    /**
     * Written to storage on every handleConfigChanged call and passed to URLDispatcher with the
     * pushed config.
     */
    public String abTestGroup = "";

    public TNCConfigHandler(Context context, boolean enabled) {
        this.context = context;
        this.enabled = enabled;
        config = new TNCConfig();
    }

    /**
     * Returns true when there is no region string or the region rule is off, so a pushed config is
     * accepted by default.
     */
    private boolean checkStoreRegion(String storeRegionConfig) {
        if (TextUtils.isEmpty(storeRegionConfig) || !StoreRegionManager.inst().isStoreRegionRuleEnabled()) {
            return true;
        }
        List<Pair<String, String>> resultList = new ArrayList<Pair<String, String>>();
        // The string must split into exactly three pairs; a parse failure or any other count
        // rejects the config. Only positions matter for the first two pairs (region, then source),
        // as their keys are never checked.
        if (!KeyValueParser.parse(storeRegionConfig, ";", "=", resultList)
                || resultList.size() != 3) {
            return false;
        }

        String src = resultList.get(1).second;
        String region = resultList.get(0).second;
        // A third pair of force_accept=true accepts the region and source without comparing them
        // with the local ones.
        if (resultList.get(2).first.equals("force_accept") && resultList.get(2).second.equals("true")) {
            storeRegion = region;
            storeRegionSrc = src;
            return true;
        }

        boolean accept = true;
        String localSrc = StoreRegionManager.inst().getStoreRegionSrc();

        // A local source of "did" or "uid" needs both source and region to match the local values.
        // For example, local "did"/"a" with incoming "did"/"b" is rejected. Any other local source
        // rejects only incoming "did" or "uid".
        if (localSrc.equals("did") || localSrc.equals("uid")) {
            if (!src.equals(localSrc) || !region.equals(StoreRegionManager.inst().getStoreRegion())) {
                accept = false;
            }
        } else {
            if (src.equals("did") || src.equals("uid")) {
                accept = false;
            }
        }

        if (accept) {
            storeRegion = region;
            storeRegionSrc = src;
        }

        return accept;
    }

    /**
     * Returns true only when parsing produced a config. The dispatcher and HttpDns are notified
     * before parsing, and storage is written in the finally block whatever the parse result.
     */
    public boolean handleConfigChanged(JSONObject tncConfig, ConfigAssetReader.ConfigSource source, String eTag, String storeRegionConfig, long detectTime) {
        if (!enabled) {
            Logger.debug();
            return false;
        } else if (!checkStoreRegion(storeRegionConfig)) {
            return false;
        } else {
            //由 URLDispatcher 处理 tnc 指令推送指令
            URLDispatcher.inst().onServerConfigChanged(tncConfig, source.mValue, eTag, this.abTestGroup, detectTime);

            //通知httpdns
            HttpDns.getService().onServerConfigChanged(tncConfig);

            String newTncContent = "";
            boolean success = false;
            try {
                TNCConfig newTncConfig = parseConfig(tncConfig);
                if (Logger.debug()) {
                    Logger.d("TNCConfigHandler", "handleConfigChanged, newConfig: " + (newTncConfig == null ? "null" : newTncConfig.toString()));
                }

                if (newTncConfig != null) {
                    // If parseConfig returns null, the old config stays in memory, but
                    // newTncContent stays "" and the stored copy is cleared below.
                    config = newTncConfig;
                    newTncContent = tncConfig.toString();
                    success = true;
                }
            } catch (Throwable t) {
                config = new TNCConfig();
            } finally {
                //存储tnc配置，解析失败时清空
                SharedPreferences.Editor editor = context.getSharedPreferences("ttnet_tnc_config", Context.MODE_PRIVATE).edit();
                // An empty string is saved on failure, so the next load falls through to the
                // bundled default.
                editor.putString("tnc_config_str", newTncContent).apply();
                TNCConfigStore.save(context, 4, newTncContent);

                //存储Etag
                if (!TextUtils.isEmpty(eTag)) {
                    editor.putString("ttnet_tnc_etag", eTag).apply();
                    TNCConfigStore.save(context, 5, eTag);
                }

                //存储AB实验标志
                if (TextUtils.isEmpty(abTestGroup)) {
                    abTestGroup = "";
                }
                editor.putString("ttnet_tnc_abtest", abTestGroup).apply();
                TNCConfigStore.save(context, 6, abTestGroup);
            }

            return success;
        }
    }

    /**
     * Returns the "data" string field of the bundled asset JSON, or null when the asset is empty
     * or the JSON lacks that field or is malformed.
     */
    private String readDefaultConfig() {
        if (!TextUtils.isEmpty(ConfigAssetReader.read())) {
            try {
                return new JSONObject(ConfigAssetReader.read()).getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void loadLocalConfig(long detectTime) {
        if (!enabled) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences("ttnet_tnc_config", Context.MODE_PRIVATE);
        // Read order is SharedPreferences first, then the bundled default; with neither, nothing
        // is notified and config is unchanged.
        String tncContent = sp.getString("tnc_config_str", null);
        String eTag = sp.getString("ttnet_tnc_etag", null);
        String abTestGroupStr = sp.getString("ttnet_tnc_abtest", null);

        if (TextUtils.isEmpty(tncContent)) {
            tncContent = readDefaultConfig();
            if (TextUtils.isEmpty(tncContent)) {
                return;
            }
        }

        // Any exception, including malformed stored text, is swallowed and the previous config is
        // kept.
        try {
            JSONObject tncConfig = new JSONObject(tncContent);
            //由 URLDispatcher 加载本地部署的 tnc 指令
            URLDispatcher.inst().onServerConfigChanged(tncConfig, ConfigAssetReader.ConfigSource.TTCACHE.mValue, eTag, abTestGroupStr, detectTime);

            //通知httpdns
            HttpDns.getService().onServerConfigChanged(tncConfig);

            TNCConfig newTncConfig = parseConfig(tncConfig);
            if (newTncConfig != null) {
                config = newTncConfig;
            }

            if (Logger.debug()) {
                Logger.d("TNCConfigHandler", "loadLocalConfig: " + ((newTncConfig == null) ? "null" : newTncConfig.toString()));
            }
        } catch (Throwable t) {
            Logger.debug();
        }
    }
    
    /**
     * 读取其他进程存储的配置信息，更新相应的配置
     * @param detectTime
     */
    public void loadLocalConfigForOtherProcess(long detectTime) {
        try {
            // Reads the slots that handleConfigChanged writes (4 config, 5 eTag, 6 A/B group),
            // letting a process pick up a config another process saved.
            String tncContent = TNCConfigStore.load(context, 4);
            if (TextUtils.isEmpty(tncContent)) {
                tncContent = readDefaultConfig();
                if (TextUtils.isEmpty(tncContent)) {
                    return;
                }
            }
            
            JSONObject tncConfig = new JSONObject(tncContent);
            // Parsing happens before the dispatcher is notified here, but config is still assigned
            // only after both notifications.
            TNCConfig newConfig = parseConfig(tncConfig);
            String etag = TNCConfigStore.load(context, 5);
            String tncAbTestGroup = TNCConfigStore.load(context, 6);
            
            //由 URLDispatcher 加载本地部署的 tnc 指令
            URLDispatcher.inst().onServerConfigChanged(tncConfig, ConfigAssetReader.ConfigSource.TTCACHE.mValue, etag, tncAbTestGroup, detectTime);

            //通知httpdns
            HttpDns.getService().onServerConfigChanged(tncConfig);

            if (Logger.debug()) {
                Logger.d("TNCConfigHandler", "loadLocalConfigForOtherProcess, config: " + ((newConfig == null) ? "null" : newConfig.toString()));
            }

            if (newConfig != null) {
                config = newConfig;
            }
        } catch (Throwable t) {
            Logger.debug();
        }
    }

    /**
     * Returns a default TNCConfig when "tnc_config" is absent, and null on any exception, such as
     * a non-integer "local_enable".
     */
    private TNCConfig parseConfig(JSONObject tncJsonConfig) {
        try {
            // The dispatcher's host replacement map is emptied first, so hosts from an earlier
            // config do not survive. It is refilled below as a side effect rather than stored in
            // the returned object, and stays cleared if parsing throws.
            URLDispatcher.inst().getHostReplaceMap().clear();

            JSONObject config = tncJsonConfig.optJSONObject("tnc_config");

            TNCConfig newConfig = new TNCConfig();
            if (config == null) {
                return newConfig;
            }

            if (config.has("local_enable")) {
                newConfig.localEnable = config.getInt("local_enable") != 0;
            }

            if (config.has("probe_enable")) {
                newConfig.probeEnable = config.getInt("probe_enable") != 0;
            }

            // An absent key leaves the filter null, while a present but empty array gives an empty
            // map. Each non-empty host maps to 0, so only the keys carry meaning.
            if (config.has("local_host_filter")) {
                JSONArray filters = config.getJSONArray("local_host_filter");
                HashMap<String, Integer> hostFilters = new HashMap<>();
                if (filters.length() > 0) {
                    for (int i = 0; i < filters.length(); i++) {
                        String item = filters.getString(i);
                        if (!TextUtils.isEmpty(item)) {
                            hostFilters.put(item, 0);
                        }
                    }
                }

                newConfig.localHostFilter = hostFilters;
            } else {
                newConfig.localHostFilter = null;
            }

            if (config.has("host_replace_map")) {
                JSONObject hostReplaceMap = config.getJSONObject("host_replace_map");
                if (hostReplaceMap.length() > 0) {
                    Iterator<String> itor = hostReplaceMap.keys();
                    while (itor.hasNext()) {
                        String key = itor.next();
                        String value = hostReplaceMap.getString(key);
                        // Pairs with an empty host or replacement are skipped.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            URLDispatcher.inst().getHostReplaceMap().put(key, value);
                        }
                    }
                }
            }

            // optInt keeps the TNCConfig default when a key is missing or not numeric. For
            // example, with no "req_to_cnt", reqToCnt keeps its constructor value.
            newConfig.reqToCnt = config.optInt("req_to_cnt", newConfig.reqToCnt);
            newConfig.reqToApiCnt = config.optInt("req_to_api_cnt", newConfig.reqToApiCnt);
            newConfig.reqToIpCnt = config.optInt("req_to_ip_cnt", newConfig.reqToIpCnt);
            newConfig.reqErrCnt = config.optInt("req_err_cnt", newConfig.reqErrCnt);
            newConfig.reqErrApiCnt = config.optInt("req_err_api_cnt", newConfig.reqErrApiCnt);
            newConfig.reqErrIpCnt = config.optInt("req_err_ip_cnt", newConfig.reqErrIpCnt);
            newConfig.updateInterval = config.optInt("update_interval", newConfig.updateInterval);

            newConfig.updateRandomRange = config.optInt("update_random_range", newConfig.updateRandomRange);
            newConfig.httpCodeBlack = config.optString("http_code_black", newConfig.httpCodeBlack);

            return newConfig;
        } catch (Throwable throwable) {
            return null;
        }
    }
}
