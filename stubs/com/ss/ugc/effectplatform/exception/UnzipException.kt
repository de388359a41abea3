// Stands in for the effect SDK's unzip failure.
package com.ss.ugc.effectplatform.exception

class UnzipException(message: String) : Exception(message)
