/*
 * Exercises the expression engine through ExprEngine.execute and prepare, and through
 * ExpressionParser directly. Identifiers are resolved by an ExprEnvironment backed by a fixed map,
 * and a CelFunction named max is registered to test function calls. A response carries a code, 0
 * on success, and the result value. The parser test checks the postfix command list, including the
 * argument count of each function call.
 */
package com.bytedance.expr

import com.bytedance.expr.command.CallFunctionCommand
import com.bytedance.expr.command.OperatorCommand
import com.bytedance.expr.command.PushStringCommand
import com.bytedance.expr.command.PushValueCommand
import com.bytedance.expr.function.CelFunction
import com.bytedance.expression.parser.ExpressionParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExprEngineTest {

    private val env = object : ExprEnvironment {
        override fun resolve(name: String): Any? = mapOf("count" to 4, "status" to "background")[name]
    }

    private val max = object : CelFunction("max") {
        // Each argument is read as a Number and cut to an Int before the largest one is taken.
        override fun execute(args: List<Any?>): Any? = args.maxOf { (it as Number).toInt() }
    }

    @Test
    fun executesWithPrecedenceIdentifiersAndRegisteredFunctions() {
        val engine = ExprEngine()
        engine.registerFunction(max)

        // With precedence, count + 2 * 3 is 4 + 6 = 10 and max(4, 1, -7) is 4, and "background"
        // differs from "foreground", so all three parts are true.
        val response = engine.execute("count + 2 * 3 == 10 && max(count, 1, -7) == 4 && status != 'foreground'", env)
        assertEquals(0, response.code)
        assertEquals(true, response.result)
        // (4 - 1) * 2 % 4 = 6 % 4 = 2, an Int; the next line's 3 / 2.0 mixes in a double and gives
        // 1.5.
        assertEquals(2, engine.execute("(count - 1) * 2 % 4", env).result)
        assertEquals(1.5, engine.execute("3 / 2.0", env).result)
        // a string that ends in an escaped backslash is closed by its quote
        assertEquals(true, engine.execute("status != 'x\\\\'", env).result)
        assertTrue(engine.prepare("max(1, 2) > 1"))
    }

    @Test
    fun badInputGivesTheErrorCodes() {
        // This engine has no max registered, so any call to max or min here is an unknown
        // function.
        val engine = ExprEngine()
        // an unknown function, an unclosed string, a word that is no identifier
        assertEquals(103, engine.execute("min(1, 2)", env).code)
        assertEquals(107, engine.execute("status == 'back", env).code)
        assertEquals(106, engine.execute("count # 2", env).code)
        // operands of the wrong type fail at run time
        val mismatch = engine.execute("status > 2", env)
        assertEquals(100, mismatch.code)
        assertNull(mismatch.result)
        assertFalse(engine.prepare("min(1)"))
    }

    @Test
    fun parserEmitsPostfixCommandsWithArgumentCounts() {
        val parser = ExpressionParser()
        parser.addFunction(max)

        // In postfix order operands come before their operator, and * binds tighter than +, so
        // max(b, 2) * 3 is emitted in full before the +.
        val commands = parser.parse("a + max(b, 2) * 3")
        assertEquals(
            listOf("a", "b", 2, "max/2", 3, "*", "+"),
            commands.map {
                when (it) {
                    is PushStringCommand -> it.identifier
                    is PushValueCommand -> it.value
                    is CallFunctionCommand -> "${it.function.name}/${it.argCount}"
                    is OperatorCommand -> it.operator.text
                    else -> it
                }
            }
        )
    }
}
