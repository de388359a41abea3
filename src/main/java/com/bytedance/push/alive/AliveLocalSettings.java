/*
 * Declares locally stored settings, under the storage key shown, that hold a single string value
 * with a getter and a setter.
 */
package com.bytedance.push.alive;

import com.bytedance.push.settings.ILocalSettings;
import com.bytedance.push.settings.annotation.Settings;

@Settings(storageKey = "ttpush_alive_local_settings")
public interface AliveLocalSettings extends ILocalSettings {

    String getValue();

    void setValue(String value);
}
