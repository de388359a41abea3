/*
 * Logging callback with two string levels, info and error.
 */
package com.bytedance.news.preload.callback;

/**
 * @description: 二级日志
 **/
public interface Logger2 {
    void info(String log);

    void error(String log);
}
