/*
 * Wraps an InputStream for the SDK: reads pass straight to the stream, a() closes it, and b()
 * holds while available() returns a non-negative count.
 */
package com.bytedance.heycan.editor.effect

import java.io.InputStream

class InputStreamBody(private val stream: InputStream) : com.ss.ugc.effectplatform.a.b.a_2 {
  override fun b(): Boolean {
    return stream.available() >= 0
  }

  override fun a() {
    stream.close()
  }

  override fun a(buffer: ByteArray, offset: Int, length: Int): Int {
    return stream.read(buffer, offset, length)
  }
}
