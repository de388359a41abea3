// Stands in for the effect SDK's hash builder: an MD5 digest of the text handed in.
package core.base.crypto

import java.security.MessageDigest

class HashBuilder {
    private val digest = MessageDigest.getInstance("MD5")

    fun update(text: String): HashBuilder = apply { digest.update(text.toByteArray(Charsets.UTF_8)) }

    fun digest(): ByteArray = digest.digest()
}
