/*
 * One suggested word entry with its group id, both possibly null.
 */
package com.ss.ugc.effectplatform.artistapi.model

class SuggestWordsItem {
    var words: String? = null
    var group_id: String? = null
}
