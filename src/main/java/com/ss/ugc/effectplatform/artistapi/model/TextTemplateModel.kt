/*
 * Text template that lists its dependent resources, each given by a type, a resource id and a
 * source.
 */
package com.ss.ugc.effectplatform.artistapi.model

class TextTemplateModel {
    var depend_resource_list: MutableList<DependResource>? = null

    class DependResource {
        var type: String? = null
        var resource_id: String? = null
        var source: Int? = null
    }
}
