// Stands in for the effect SDK's byte encoding: bytes as lower-case hex.
package core.base.crypto

object ByteEncoding {
    fun encode(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
