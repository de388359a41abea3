/*
 * Search-word payload: a list of recommended words plus a default word, each possibly null.
 */
package com.ss.ugc.effectplatform.artistapi.model

class GetSearchWordsModel {
    var recommend_words: MutableList<String>? = null
    var default_word: String? = null
}
