package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.support.annotation.MainThread

import java.util.concurrent.FutureTask

import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * GL layer that draws one sticker. Its state is changed on the main thread, through its runnables;
 * only the bitmap is decoded off it.
 */
class StickerGlLayer(private val sticker: ImageStickerAsset) {

  // The texture of the last render, null until then.
  var glTexture: GlTexture? = null
    private set

  var imageWidth = 0
    private set

  var imageHeight = 0
    private set

  // Set when the sticker's image has changed.
  @Volatile
  var wantRefresh = false

  private var bitmapCache: Bitmap? = null
  private var bitmapLoad: FutureTask<Bitmap?>? = null
  private var initialTextureRendered = false

  @MainThread
  fun setImageDimensions() {
    val size = sticker.stickerSource.getSize()
    imageWidth = size.width
    imageHeight = size.height
  }

  @MainThread
  fun loadBitmapCacheAsync() {
    // A load in progress or a cached bitmap makes this a no-op; refresh() clears both so that a
    // later call loads again.
    if (bitmapLoad != null || bitmapCache != null) return
    val load = FutureTask { sticker.stickerSource.getBitmap() }
    bitmapLoad = load
    Thread(load, "StickerGlLayer bitmap load").start()
  }

  fun isInitialTextureRendered(): Boolean {
    return initialTextureRendered
  }

  @MainThread
  fun render() {
    val load = bitmapLoad
    if (load != null) {
      // While decoding runs, render leaves all state as it is, and initialTextureRendered stays
      // false.
      if (!load.isDone) return
      // This does not block because the task is done. An exception from getBitmap comes out here
      // as an ExecutionException.
      bitmapCache = load.get()
      bitmapLoad = null
    }
    // Where the image could not be decoded, the layer counts as rendered with no texture.
    glTexture = bitmapCache?.let { GlTexture(it) }
    initialTextureRendered = true
  }

  @MainThread
  fun refresh() {
    // A decode that is already running is allowed to finish, but its result is dropped once
    // bitmapLoad is cleared.
    bitmapLoad?.cancel(false)
    bitmapLoad = null
    bitmapCache = null
    glTexture = null
    initialTextureRendered = false
    // The rebuild runs in a later main-thread turn, not within this call.
    ThreadUtils.postToMainThread(StickerGlLayerInvalidateCacheRunnable(this))
  }
}
