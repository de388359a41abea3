// Stands in for the effect SDK's file helper: deletes a file or a folder with its contents.
package common.core.io.file

import java.io.File

object PathUtils {
    fun delete(path: String): Boolean = File(path).deleteRecursively()
}
