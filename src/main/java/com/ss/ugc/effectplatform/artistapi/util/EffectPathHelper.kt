/*
 * Sets an effect's local path to parentDir, the platform separator and the effect's identityID,
 * for one effect or a list.
 */
package com.ss.ugc.effectplatform.artistapi.util

import platform.foundation.file.util.PathUtils
import com.ss.ugc.effectplatform.artistapi.model.ArtistEffectModel

object EffectPathHelper {
    fun assignFilePath(
        parentDir : String,
        effect : ArtistEffectModel
    ) {
        effect._filePath = parentDir + PathUtils.seperator() + effect.identityID
    }

    fun assignFilePaths(parentDir: String, list : List<ArtistEffectModel?>?) {
        if (list == null) {
            return
        }

        for (e in list) {
            // A null list returns early and null elements are skipped.
            assignFilePath(parentDir, e ?: continue)
        }
    }
}
