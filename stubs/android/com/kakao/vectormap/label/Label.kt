// Stand-in for the Kakao map SDK's labels (Label, LabelOptions, LabelLayer, LabelManager): a
// layer keeps the labels added to it.
package com.kakao.vectormap.label

import com.kakao.vectormap.LatLng

class Label(val labelId: String?, val position: LatLng)

class LabelOptions private constructor(val labelId: String?, val position: LatLng) {
    companion object {
        @JvmStatic
        fun from(labelId: String?, position: LatLng) = LabelOptions(labelId, position)
    }
}

class LabelLayer {
    private val added = mutableListOf<Label>()
    val labels: List<Label> get() = added.toList()

    fun addLabel(options: LabelOptions) = Label(options.labelId, options.position).also { added += it }

    fun removeAll() = added.clear()
}

class LabelManager {
    val layer = LabelLayer()
}
