package ly.img.android.pesdk.backend.layer

import android.support.annotation.MainThread

import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Applies the image dimensions of the layer on the main thread.
 */
class StickerGlLayerImageDimensionsRunnable(private val layer: StickerGlLayer) : ThreadUtils.MainThreadRunnable() {

  /**
   * Image dimensions are applied only from the main thread.
   */
  @MainThread
  override fun run() {
    layer.setImageDimensions()
  }
}
