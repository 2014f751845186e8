/*
 * Checks on the Robolectric main looper that a StickerGlLayer, driven through its runnables, gets
 * its image size and texture from a Base64 PNG, renders again after wantRefresh, and ends up
 * rendered with no texture when the data is no image. Each test posts runnables with
 * ThreadUtils.postToMainThread and then drains the looper, so the posted work has run before the
 * asserts.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.os.Looper
import android.util.Base64

import java.io.ByteArrayOutputStream

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.utils.ThreadUtils
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StickerGlLayerTest {

  @Before
  fun setUp() {
    // Uri and resource sources read through this lateinit context, so it is set before any source
    // is opened.
    ImageSource.context = RuntimeEnvironment.getApplication()
  }

  private fun pngLayer(): StickerGlLayer {
    val out = ByteArrayOutputStream()
    // A blank 30x20 ARGB image saved losslessly as PNG; the asserts below check for these sides.
    Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
    val base64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    return StickerGlLayer(ImageStickerAsset.createTemporaryStickerAsset("png", base64))
  }

  private fun runMainThread() {
    // Runs the tasks queued on the main looper, on the test thread.
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun mainThreadTasksLoadDimensionsAndTexture() {
    val layer = pngLayer()
    val getter = StickerGlLayerGlTextureGetter(layer)
    // No runnable has run yet, so there is no texture.
    assertNull(getter.get())

    ThreadUtils.postToMainThread(StickerGlLayerImageDimensionsRunnable(layer))
    ThreadUtils.postToMainThread(StickerGlLayerInvalidateCacheRunnable(layer))
    runMainThread()

    assertEquals(30, layer.imageWidth)
    assertEquals(20, layer.imageHeight)
    // The texture keeps the decoded bitmap, so its sides match the encoded 30x20.
    assertEquals(30, getter.get()!!.bitmap.width)
    assertEquals(20, getter.get()!!.bitmap.height)
  }

  @Test
  fun wantRefreshRendersAgain() {
    val layer = pngLayer()
    ThreadUtils.postToMainThread(StickerGlLayerInvalidateCacheRunnable(layer))
    runMainThread()
    val first = layer.glTexture

    layer.wantRefresh = true
    ThreadUtils.postToMainThread(StickerGlLayerSetImageDimensionTaskRunnable(layer))
    runMainThread()

    // The test expects the runnable to clear the flag and to build a new texture object from the
    // same 30-wide image.
    assertFalse(layer.wantRefresh)
    assertNotSame(first, layer.glTexture)
    assertEquals(30, layer.glTexture!!.bitmap.width)
  }

  @Test
  fun dataThatIsNoImageEndsRenderedWithoutTexture() {
    // Plain text in Base64 is something BitmapFactory cannot decode, so getBitmap() returns null
    // and render() leaves the texture null but still marks the layer rendered.
    val base64 = Base64.encodeToString("no image".toByteArray(), Base64.NO_WRAP)
    val layer = StickerGlLayer(ImageStickerAsset.createTemporaryStickerAsset("text", base64))
    ThreadUtils.postToMainThread(StickerGlLayerInvalidateCacheRunnable(layer))
    runMainThread()

    assertTrue(layer.isInitialTextureRendered())
    assertNull(StickerGlLayerGlTextureGetter(layer).get())
  }
}
