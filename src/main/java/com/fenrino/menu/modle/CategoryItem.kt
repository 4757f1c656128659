/*
 * Plain data holder for an entry with text, id, pId, type and viewCount, plus an optional nested
 * list of CategoryItem entries in invisibleChildren.
 */
package com.fenrino.menu.modle

class CategoryItem {
    var text = ""

    var id = ""
    var pId = ""
    var type = 0
    var viewCount = 0

    var invisibleChildren: MutableList<CategoryItem>? = null

    constructor() {}

    /**
     * This form copies id into pId, while the other sets pId separately and zeroes viewCount.
     */
    constructor(type: Int, text: String, id: String, viewCount: Int) {
        this.type = type
        this.text = text
        this.id = id
        pId = id
        this.viewCount = viewCount

    }

    constructor(type: Int, text: String, id: String, pId: String) {
        this.type = type
        this.text = text
        this.id = id
        this.pId = pId
        this.viewCount = 0

    }
}
