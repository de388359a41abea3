/*
 * Reports success, or an error with a message.
 */
package com.bytedance.heycan.editor.effect

interface SimpleCallback {
  fun onSuccess()
  fun onError(message: String)
}
