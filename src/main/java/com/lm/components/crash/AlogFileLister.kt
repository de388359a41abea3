package com.lm.components.crash

interface AlogFileLister {
    /**
     * 获取日志文件列表
     * @param dirPath 日志目录路径
     * @param lockedAt 锁定时间，有效（≥1）时跳过晚于它生成的日志
     * @return 日志文件路径列表
     */
    fun listAlogFiles(dirPath: String?, lockedAt: Long): List<String>
}
