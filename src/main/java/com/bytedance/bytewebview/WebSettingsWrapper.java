/*
 * Wraps a WebSettings that may be null, so callers can set and read common options without null
 * checks. Every setter does nothing when settings is null. Every getter then returns a fixed
 * fallback instead: an empty user agent, false for booleans, NORMAL for layout and LOAD_DEFAULT
 * for cache mode. Layout modes pass between the wrapper enum and the platform enum by constant
 * name.
 */
package com.bytedance.bytewebview;

import android.webkit.WebSettings;

public class WebSettingsWrapper {
    private WebSettings settings;

    /**
     * Package-private; settings may be null, and the wrapper never replaces it afterwards.
     */
    WebSettingsWrapper(WebSettings settings) {
        this.settings = settings;
    }

    public void setBuiltInZoom(boolean enabled) {
        if (settings == null) {
            return;
        }
        settings.setBuiltInZoomControls(enabled);
    }

    public void setAllowFileAccess(boolean enabled) {
        if (settings == null) {
            return;
        }
        settings.setAllowFileAccess(enabled);
    }

    public void setSavePassword(boolean enabled) {
        if (settings != null) {
            settings.setSavePassword(enabled);
        }
    }

    public String getUserAgent() {
        return settings != null ? settings.getUserAgentString() : "";
    }

    public void setUserAgent(String userAgent) {
        if (settings != null) {
            settings.setUserAgentString(userAgent);
        }
    }

    public void setUseWideViewPort(boolean enabled) {
        if (settings != null) {
            settings.setUseWideViewPort(enabled);
        }
    }

    public void setLayoutAlgorithm(LayoutMode layoutMode) {
        if (settings != null) {
            // Maps by name, so NARROW_COLUMNS becomes LayoutAlgorithm.NARROW_COLUMNS; a null
            // layoutMode throws NullPointerException when settings exist.
            settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(layoutMode.name()));
        }
    }

    public void setDomStorageEnabled(boolean enabled) {
        if (settings == null) {
            return;
        }
        settings.setDomStorageEnabled(enabled);
    }

    public void setDatabaseEnabled(boolean enabled) {
        if (settings == null) {
            return;
        }
        settings.setDatabaseEnabled(enabled);
    }

    public void setGeolocationEnabled(boolean enabled) {
        if (settings == null) {
            return;
        }
        settings.setGeolocationEnabled(enabled);
    }

    @Deprecated
    public void setJavaScriptEnabled(boolean enabled) {
        // Any Throwable from the platform call is caught and dropped, so a failing call returns
        // silently with nothing reported.
        try {
            if (settings == null) {
                return;
            }
            settings.setJavaScriptEnabled(enabled);
        } catch (Throwable e) {
        }
    }

    /**
     * The only synchronized method here; it locks on the wrapper rather than the settings, so it
     * imposes no order on the other setters.
     */
    public synchronized void setJavaScriptCanOpenWindowsAutomatically(boolean enabled) {
        if (settings == null) {
            return;
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(enabled);
    }

    public void setCacheMode(int mode) {
        if (settings != null) {
            settings.setCacheMode(mode);
        }
    }

    public boolean getJavaScriptEnabled() {
        return settings != null && settings.getJavaScriptEnabled();
    }

    public boolean getAllowFileAccess() {
        return settings != null && settings.getAllowFileAccess();
    }

    public LayoutMode getLayoutAlgorithm() {
        // Converts back by name, the reverse of setLayoutAlgorithm; with no settings it reports
        // NORMAL.
        return settings != null ? LayoutMode.valueOf(settings.getLayoutAlgorithm().name()) : LayoutMode.NORMAL;
    }

    public boolean getBuiltInZoom() {
        return settings != null && settings.getBuiltInZoomControls();
    }

    public boolean getDatabaseEnabled() {
        return settings != null && settings.getDatabaseEnabled();
    }

    public boolean getDomStorageEnabled() {
        return settings != null && settings.getDomStorageEnabled();
    }

    public int getCacheMode() {
        // With no settings it reports the platform default cache mode rather than a sentinel.
        return settings != null ? settings.getCacheMode() : WebSettings.LOAD_DEFAULT;
    }

    public boolean getSavePassword() {
        return settings != null && settings.getSavePassword();
    }

    public String getUserAgentString() {
        // Alias that matches the platform method name; it shares getUserAgent's empty-string
        // fallback.
        return getUserAgent();
    }

    public void setUserAgentString(String userAgent) {
        setUserAgent(userAgent);
    }

    /**
     * The constant names must match the platform LayoutAlgorithm names, because both conversions
     * call valueOf on name().
     */
    public enum LayoutMode {
        NORMAL,
        SINGLE_COLUMN,
        NARROW_COLUMNS
    }
}
