package com.lm.components.lynx.view.json

/**
 * Formatters run in list order. Each gets the previous result, and the first gets empty text.
 */
interface NodeFormatter {

    /**
     * 格式化，一般是链式执行
     * @param jsonNode JSON节点
     * @param input JSON或者其他格式化器的执行结果
     * @return 格式化处理后的文本，每项比如某一行为一次调用
     */
    fun format(jsonNode: JsonNode, input: CharSequence): CharSequence
}
