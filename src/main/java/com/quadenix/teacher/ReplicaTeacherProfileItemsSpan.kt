package com.quadenix.teacher

// Default content type for list items: none.
internal object ReplicaTeacherProfileItemsSpan : (Any?) -> Nothing? {
    /**
     * Ignores the item, so every item gets the same null value.
     */
    override fun invoke(item: Any?): Nothing? = null
}
