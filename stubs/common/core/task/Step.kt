// Stands in for the effect SDK's pipeline step: one input to one output.
package common.core.task

interface Step<I, O> {
    fun apply(param: I): O
}
