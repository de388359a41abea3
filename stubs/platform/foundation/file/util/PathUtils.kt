// Stands in for the effect SDK's platform path helper: the path separator.
package platform.foundation.file.util

import java.io.File

object PathUtils {
    fun seperator(): String = File.separator
}
