/*
 * Supplies a GeckoGlobalConfig to code that holds an implementation.
 */
package com.bytedance.geckox;

public interface GlobalConfigProvider {
    GeckoGlobalConfig getGlobalConfig();
}
