/*
 * Logging abstraction with debug, info and warn levels, each taking a logger name and message,
 * some an optional throwable.
 */
package com.lm.components.report

interface Logger2 {

  //name: logger名字
  fun debug(name: String, msg: String)

  fun debug(name: String, msg: String, throwable: Throwable?)

  fun info(name: String, msg: String)

  fun info(name: String, msg: String, throwable: Throwable?)

  fun warn(name: String, msg: String)

}
