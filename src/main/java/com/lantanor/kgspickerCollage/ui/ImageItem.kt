package com.lantanor.kgspickerCollage.ui

/** One photo of the gallery; two items are equal when they name the same file. */
data class ImageItem(val path: String)
