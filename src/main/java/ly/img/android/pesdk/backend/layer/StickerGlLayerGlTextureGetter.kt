/*
 * Exposes the layer's current GL texture, which may be null, through get.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.opengl.textures.GlTexture

internal class StickerGlLayerGlTextureGetter(private val layer: StickerGlLayer) {
  fun get(): GlTexture? {
    return layer.glTexture
  }
}
