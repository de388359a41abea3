/*
 * Plain holder for a category id and name, both nullable.
 */
package com.ss.ugc.effectplatform.artistapi.model

class CategoryModel {
    var category_id: Long? = null
    var category_name: String? = null
}
