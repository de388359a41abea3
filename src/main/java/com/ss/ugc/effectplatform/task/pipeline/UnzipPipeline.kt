/*
 * Extracts the archive at the given path into unzipDir, deletes the archive and returns unzipDir;
 * if extraction fails it throws UnzipException and leaves the archive in place.
 */
package com.ss.ugc.effectplatform.task.pipeline

import common.core.io.file.PathUtils
import common.core.task.Step
import com.ss.ugc.effectplatform.exception.UnzipException
import com.ss.ugc.effectplatform.util.ZipUtil

// 解压逻辑
class UnzipPipeline(private val unzipDir: String) : Step<String, String> {
    override fun apply(param: String): String {
        val success = ZipUtil.unzip(param, unzipDir)
        if (!success) {
            throw UnzipException("unzip file failed!")
        }
        PathUtils.delete(param)
        return unzipDir
    }
}
