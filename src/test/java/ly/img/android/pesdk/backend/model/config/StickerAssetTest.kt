/*
 * Checks ImageStickerAsset and MultiImageStickerAsset under Robolectric with native graphics, so
 * images are really encoded and decoded. It covers variant lookup on single and multi assets,
 * temporary assets made from Base64 and from a Uri, EXIF rotation, and round trips through a
 * Parcel. encode() compresses bitmaps built in memory, and throughParcel() writes an asset and
 * reads it back with the creator it is given.
 */
package ly.img.android.pesdk.backend.model.config

import android.graphics.Bitmap
import android.media.ExifInterface
import android.net.Uri
import android.os.Parcel
import android.util.Base64
import android.util.Size

import java.io.ByteArrayOutputStream
import java.io.File

import ly.img.android.pesdk.backend.decoder.ImageSource
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StickerAssetTest {

  @Before
  fun setUp() {
    ImageSource.context = RuntimeEnvironment.getApplication()
  }

  private fun encode(bitmap: Bitmap, format: Bitmap.CompressFormat): ByteArray {
    val out = ByteArrayOutputStream()
    bitmap.compress(format, 90, out)
    return out.toByteArray()
  }

  /**
   * setDataPosition(0) rewinds after writing; without it the read would start at the end of the
   * data.
   */
  private fun <T : AbstractAsset> throughParcel(asset: T, read: (Parcel) -> T): T {
    val parcel = Parcel.obtain()
    asset.writeToParcel(parcel, 0)
    parcel.setDataPosition(0)
    return read(parcel)
  }

  @Test
  fun stickerFromDrawable() {
    val asset = ImageStickerAsset("star", android.R.drawable.star_big_on)
    assertEquals(1, asset.variantCount)
    assertFalse(asset.hasVariants())
    assertEquals(asset, asset.getVariantAsset(0))
    assertTrue(asset.stickerSource.getBitmap()!!.width > 0)
    // A single asset has only index 0, so index 1 is expected to throw IndexOutOfBoundsException.
    assertTrue(runCatching { asset.getVariantAsset(1) }.exceptionOrNull() is IndexOutOfBoundsException)
  }

  @Test
  fun temporaryStickerFromBase64() {
    val png = encode(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG)
    val asset = ImageStickerAsset.createTemporaryStickerAsset("b64", Base64.encodeToString(png, Base64.NO_WRAP))
    assertTrue(asset.isTemporary)
    assertSame(ImageStickerAsset.PERSONAL_STICKER_OPTION_MODE, asset.optionMode)
    // Nothing rotates a Base64 source here, so getSize() reports the encoded 30x20 unchanged.
    assertEquals(Size(30, 20), asset.stickerSource.getSize())
  }

  @Test
  fun temporaryStickerFromUriIsUpright() {
    val file = File.createTempFile("sticker", ".jpg")
    file.writeBytes(encode(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.JPEG))
    val exif = ExifInterface(file.path)
    // saveAttributes() below writes this orientation tag into the JPEG file itself.
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
    exif.saveAttributes()

    val asset = ImageStickerAsset.createTemporaryStickerAsset(Uri.fromFile(file))
    assertTrue(asset.id.startsWith("imgly_upload_"))
    assertTrue(asset.isTemporary)
    // The tag is rotate 90, so the 40x20 image reads as 20x40 and its bitmap is 20 wide; the Uri
    // factory is expected to have applied the EXIF rotation.
    assertEquals(Size(20, 40), asset.stickerSource.getSize())
    assertEquals(20, asset.stickerSource.getBitmap()!!.width)
  }

  @Test
  fun assetsSurviveParcel() {
    val asset = ImageStickerAsset("star", ImageSource.create(android.R.drawable.star_big_on), null)
    asset.flagAsTemporary()
    // isTemporary travels as 1 or 0 from AbstractAsset.writeToParcel; the copy must match on
    // equals and on hashCode.
    val copy = throughParcel(asset) { ImageStickerAsset.CREATOR.createFromParcel(it) }
    assertEquals(asset, copy)
    assertEquals(asset.hashCode(), copy.hashCode())
    assertEquals("star", copy.id)
    assertTrue(copy.isTemporary)
    // Null was passed as the third argument, and it is expected to come back null.
    assertNull(copy.optionMode)

    val variants = listOf(asset, ImageStickerAsset("off", android.R.drawable.star_big_off))
    val multi = MultiImageStickerAsset("stars", variants)
    val multiCopy = throughParcel(multi) { MultiImageStickerAsset.CREATOR.createFromParcel(it) }
    // The multi asset is expected to carry its variants through the Parcel and compare equal
    // afterwards.
    assertEquals(multi, multiCopy)
  }

  @Test
  fun multiImageStickerVariants() {
    val on = ImageStickerAsset("on", android.R.drawable.star_big_on)
    val off = ImageStickerAsset("off", android.R.drawable.star_big_off)
    val multi = MultiImageStickerAsset("stars", listOf(on, off))
    assertTrue(multi.hasVariants())
    assertSame(off, multi.getVariantAsset(1))
    assertTrue(runCatching { multi.getVariantAsset(2) }.exceptionOrNull() is IndexOutOfBoundsException)
    // Equality depends on the variant list: the same id with on, on instead of on, off is not
    // equal.
    assertNotEquals(multi, MultiImageStickerAsset("stars", listOf(on, on)))
    // Equality also takes in the third argument: passing null gives an asset unequal to the
    // two-argument form.
    assertNotEquals(multi, MultiImageStickerAsset("stars", listOf(on, off), null))
  }
}
