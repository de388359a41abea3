/*
 * Holds the return Type that encodeReturnType maps to a letter.
 */
package com.lm.components.lynx.bridge

import java.lang.reflect.Type

data class ReturnDesc(val type: Type)
