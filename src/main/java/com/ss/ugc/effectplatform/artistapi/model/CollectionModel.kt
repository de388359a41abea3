/*
 * Collection payload: the member resource id strings plus an optional tab icon image with its
 * width and height.
 */
package com.ss.ugc.effectplatform.artistapi.model

class CollectionModel {
    var resource_id_list: List<String>? = null
    var tab_icon: TabIcon? = null

    class TabIcon {
        var image_url: String? = null
        var width: Int? = null
        var height: Int? = null
    }
}
