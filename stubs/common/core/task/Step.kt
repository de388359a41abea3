// Stands in for the effect SDK's pipeline step: one input to one output, usable as a chain link.
package common.core.task

import core.base.chain.IEditor

interface Step<I, O> : IEditor<I, O> {
    fun apply(param: I): O

    override fun process(t: I): O = apply(t)
}
