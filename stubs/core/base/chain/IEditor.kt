// Stands in for the effect SDK's chain link: turns one input into one output.
package core.base.chain

interface IEditor<I, O> {
    fun process(t: I): O
}
