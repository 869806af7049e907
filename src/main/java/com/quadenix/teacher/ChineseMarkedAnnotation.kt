/*
 * Pairs a category with a text span and its correction as one value.
 */
package com.quadenix.teacher

data class ChineseMarkedAnnotation(
    val category: String,
    val span: String,
    val correction: String
)
