/*
 * Maps each image selection to its uriString, returned typed as Any.
 */
package com.quadenix.teacher

import com.quadenix.teacher.data.LocalImageSelection

internal object ReviewImageUriSelector : (LocalImageSelection) -> Any {
    override fun invoke(image: LocalImageSelection): Any {
        return image.uriString
    }
}
