/*
 * Picks up to two .hot log files from a directory for upload. It keeps only names that belong to
 * the current process and ranks them by a timestamp parsed from the name. The process name is read
 * once and cached. It then sets both the '-' rule and the substring each name must contain. One
 * pass keeps two running slots, and the older file of the pair is returned first.
 */
package com.lm.components.alog

import com.bytedance.crash.p
import com.bytedance.crash.util.b_2
import com.lm.components.crash.AlogFileLister
import java.io.File

class LatestLogFileStrategy : AlogFileLister {

    /**
     * Filled from b_2.c(p.j()) on the first listAlogFiles call; it is read again only while it is
     * still empty.
     */
    private var processName = ""

    /**
     * 说明
     *   读取log中的最近两个log文件用于上传；对于Alog， 比较的是log文件名中的epochtime
     *
     * 约定说明
     *   子进程日志文件名中的进程名以“-”代替“：”，主进程日志文件名不含“-”，据此只选取当前进程的.hot文件
     */
    override fun listAlogFiles(dirPath: String?, lockedAt: Long): List<String> {
        if (processName.isEmpty()) {
            processName = b_2.c(p.j())
        }
        val isMainProcess = !processName.contains(":")
        val result = mutableListOf<String>()
        if (dirPath.isNullOrEmpty()) {
            return result
        }
        // result is filled only after the scan ends, so an exception thrown during the scan yields
        // an empty list.
        try {
            val logsDir = File(dirPath)
            var latestFile: File? = null
            var secondFile: File? = null
            var latestFileTime = 0L
            var secondFileTime = 0L
            if (logsDir.exists() && logsDir.listFiles() != null) {
                var matchProcessName = if (isMainProcess) {
                    processName
                } else {
                    processName.replace(":", "-")
                }
                for (file in logsDir.listFiles()) {
                    if (file.name.endsWith(".hot")) {
                        // 根据当前进程名称判断分别上传当前进程的日志
                        if (isMainProcess && file.name.contains("-")) {
                            continue
                        } else if (!isMainProcess && !file.name.contains("-")) {
                            continue
                        }
                        // In the main process the whole processName must appear in the file name;
                        // in a child process the ':' form is matched as '-'.
                        if (!file.name.contains(matchProcessName)) {
                            continue
                        }
                        var epochTime = 0L
                        // 文件名按“_”分段，取其中的时间戳
                        val nameParts = file.name.split("_".toRegex()).toTypedArray()
                        // Example: "a_b_c_1700_x.hot" splits into five parts, so part 3 gives
                        // 1700. With two or three parts the first part is used. A file whose part
                        // is non-numeric is skipped.
                        epochTime = if (nameParts.size >= 4) {
                            nameParts[3].toLongOrNull() ?: continue
                        } else if (nameParts.size > 1) {
                            nameParts[0].toLongOrNull() ?: continue
                        } else {
                            0L
                        }
                        // lockedAt 有效时，跳过晚于锁定时间生成的日志
                        if (lockedAt >= 1 && epochTime > lockedAt) {
                            // Only a lockedAt of 1 or more filters anything, and a file stamped
                            // exactly at lockedAt is kept.
                            continue
                        }
                        // 保留时间最新的两个文件
                        if (latestFileTime < epochTime) {
                            // Comparisons are strict and both slots start at 0. For example, times
                            // 5, 9, 7 end as latest 9 and second 7. A second file stamped 9
                            // becomes the second slot. A time of 0 or less, such as from a
                            // one-part name, is never kept.
                            secondFile = latestFile
                            secondFileTime = latestFileTime
                            latestFileTime = epochTime
                            latestFile = file
                        } else if (secondFileTime < epochTime) {
                            secondFileTime = epochTime
                            secondFile = file
                        }
                    }
                }
            }
            // Zero-length files are dropped here, so the list holds zero, one or two paths, with
            // the older one first.
            secondFile?.let {
                if (it.length() > 0) {
                    result.add(it.absolutePath)
                }
            }
            latestFile?.let {
                if (it.length() > 0) {
                    result.add(it.absolutePath)
                }
            }
        } catch (e: Exception) {
            // 出错时返回已收集的结果
        }
        return result
    }
}
