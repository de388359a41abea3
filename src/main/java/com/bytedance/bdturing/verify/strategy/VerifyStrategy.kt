/*
 * Defines a BaseStrategy subclass reporting type 12, name "verify" and timeout 6 * 1000, and
 * appending nothing to the query.
 */
package com.bytedance.bdturing.verify.strategy

class VerifyStrategy : BaseStrategy() {

    override fun getType(): Int {
        return 12
    }

    override fun getName(): String {
        return "verify"
    }

    override fun getTimeout(): Int {
        return 6 * 1000;
    }

    override fun appendQuery(queryBuilder: StringBuilder) {
    }
}
