/*
 * Asks the layer to load its bitmap cache, then reposts itself and renders while the initial
 * texture stays unrendered.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.utils.ThreadUtils

class StickerGlLayerInvalidateCacheRunnable(private val layer: StickerGlLayer) : ThreadUtils.MainThreadRunnable() {
  override fun run() {
    layer.loadBitmapCacheAsync()
    if (!layer.isInitialTextureRendered()) {
      ThreadUtils.postToMainThread(this)
      layer.render()
    }
  }
}
