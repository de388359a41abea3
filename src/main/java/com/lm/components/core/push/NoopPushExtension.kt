/*
 * Implements PushMonitor without overriding anything, so every call uses the interface's own
 * behavior.
 */
package com.lm.components.core.push

import com.lm.components.push.api.PushMonitor

class NoopPushExtension : PushMonitor
