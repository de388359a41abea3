// Stands in for the APM SDK's remote settings store; it holds the settings last fetched.
package com.bytedance.apm.settings;

public class SettingsManager {
    private static final SettingsManager INSTANCE = new SettingsManager();
    private AppSettings appSettings = new AppSettings.Builder().build();

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }
}
