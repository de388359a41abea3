/*
 * Supplies the settings request URL; a null or empty one stops config and requests.
 */
package com.lm.components.settings.callback

interface UrlProvider {
    fun getRequestUrl(): String
}
