/*
 * Shows the host app's steps in order: it sets ImageSource.context once and makes a drawable
 * sticker and a Base64 upload sticker. It then checks that each sticker survives a Parcel, and
 * drives a StickerGlLayer on the main looper. It prints its results to standard output and asserts
 * nothing.
 */
package ly.img.android.pesdk.backend.sticker

import android.graphics.Bitmap
import android.os.Looper
import android.os.Parcel
import android.util.Base64

import java.io.ByteArrayOutputStream

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.StickerGlLayer
import ly.img.android.pesdk.backend.layer.StickerGlLayerImageDimensionsRunnable
import ly.img.android.pesdk.backend.layer.StickerGlLayerInvalidateCacheRunnable
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.utils.ThreadUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The host app's part.
@RunWith(RobolectricTestRunner::class)
class StickerExample {

  @Test
  fun run() {
    // Set first, because the drawable sticker's source reads through this context.
    ImageSource.context = RuntimeEnvironment.getApplication()

    val star = ImageStickerAsset("star", android.R.drawable.star_big_on)
    val png = ByteArrayOutputStream()
    Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
    // A 64x48 PNG, so the layer line printed below is expected to read 64 x 48.
    val upload = ImageStickerAsset.createTemporaryStickerAsset("upload", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))

    for (sticker in listOf(star, upload)) {
      // Each sticker gets a fresh Parcel that is rewound before reading; equal is true when the
      // copy matches under the asset's equals.
      val parcel = Parcel.obtain()
      sticker.writeToParcel(parcel, 0)
      parcel.setDataPosition(0)
      val equal = ImageStickerAsset.CREATOR.createFromParcel(parcel) == sticker
      println("${sticker.id}: ${sticker.variantCount} variant(s), equal after a Parcel: $equal")
    }

    val layer = StickerGlLayer(upload)
    ThreadUtils.postToMainThread(StickerGlLayerImageDimensionsRunnable(layer))
    ThreadUtils.postToMainThread(StickerGlLayerInvalidateCacheRunnable(layer))
    // Drains the main looper so both posted runnables have run before the sizes are read.
    shadowOf(Looper.getMainLooper()).idle()
    println("layer image dimensions: ${layer.imageWidth} x ${layer.imageHeight}")
    // glTexture is null when no texture was rendered, and the line then prints null x null.
    val bitmap = layer.glTexture?.bitmap
    println("texture bitmap: ${bitmap?.width} x ${bitmap?.height}")
  }
}
