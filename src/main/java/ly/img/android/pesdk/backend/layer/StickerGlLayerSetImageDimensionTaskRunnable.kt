/*
 * Applies the layer's image dimensions, then performs a refresh only when one was requested.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.utils.ThreadUtils

class StickerGlLayerSetImageDimensionTaskRunnable(private val layer: StickerGlLayer) : ThreadUtils.MainThreadRunnable() {
  override fun run() {
    layer.setImageDimensions()

    if (layer.wantRefresh) {
      // Cleared before refresh so each request is consumed once.
      layer.wantRefresh = false
      layer.refresh()
    }
  }
}
