/*
 * Marker interface with no methods, implemented by NetworkManager's WeakHost for RequestBuilder.
 */
package com.bytedance.network;

interface Host {
}
