package com.lm.components.crash

interface AlogFileLister {
    /**
     * 获取日志文件列表
     * @param dirPath 日志目录路径
     * @param lockedAt 最大时间间隔
     * @return 日志文件路径列表
     */
    fun listAlogFiles(dirPath: String?, lockedAt: Long): List<String>
}
