// Stands in for the effect SDK's file helper: the path separator, and whether a path exists,
// reading, writing, making folders and deleting a file or a folder with its contents.
package common.core.io.file

import java.io.File

object PathUtils {
    fun separator(): String = File.separator

    fun exists(path: String): Boolean = File(path).exists()

    /** The file's text, or null when it can't be read. */
    fun readText(path: String): String? = try {
        File(path).readText()
    } catch (e: Exception) {
        null
    }

    fun mkdirs(path: String, withParents: Boolean): Boolean =
        if (withParents) File(path).mkdirs() else File(path).mkdir()

    /** Writes the text, replacing the file or (with overwrite false) adding to its end. */
    fun writeText(path: String, text: String, overwrite: Boolean) {
        if (overwrite) File(path).writeText(text) else File(path).appendText(text)
    }

    fun delete(path: String): Boolean = File(path).deleteRecursively()
}
