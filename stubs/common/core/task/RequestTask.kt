// Stands in for the effect SDK's runnable task type.
package common.core.task

interface RequestTask {
    fun execute()
}
