/*
 * Wraps one image, given as a resource id, a Uri or a Base64 string, and turns it into an upright
 * Bitmap or reads its size. Every read goes through openStream(). That method takes the Base64
 * data first, then the Uri, then the resource through the static context, so context must be set
 * before a Uri or resource source is read. fixExifRotation() reads the EXIF orientation once and
 * stores it in rotation, which getBitmap() and getSize() then apply, so it has to run before them.
 * A Parcel carries rotation along, but equality and hashing use only the three inputs.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.DrawableRes
import android.support.annotation.RawRes
import android.util.Base64
import android.util.Size

import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.Objects

/**
 * One image, from a drawable or raw resource, a Uri or a Base64 string.
 */
class ImageSource private constructor(private val resourceId: Int, private val uri: Uri?, private val base64: String?) : Parcelable {

  // Rotation in degrees that makes the image upright, set by fixExifRotation().
  private var rotation = 0

  // A source holds its one image.
  fun getVariantCount() = 1

  fun getVariant(index: Int): ImageSource {
    if (index != 0) throw IndexOutOfBoundsException("Variant $index")
    return this
  }

  fun fixExifRotation() {
    // Opens a fresh stream only for the EXIF read; when no stream opens, the null falls through to
    // the else branch and rotation becomes 0, as do flips and transposes.
    val orientation = openStream()?.use {
      ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    }
    rotation = when (orientation) {
      ExifInterface.ORIENTATION_ROTATE_90 -> 90
      ExifInterface.ORIENTATION_ROTATE_180 -> 180
      ExifInterface.ORIENTATION_ROTATE_270 -> 270
      else -> 0
    }
  }

  // The upright image, or null when the data is no image.
  fun getBitmap(): Bitmap? {
    // Each call opens and decodes the data again; decodeStream returns null for bytes that are no
    // image, and the method then returns null.
    val bitmap = openStream().use { BitmapFactory.decodeStream(it) } ?: return null
    if (rotation == 0) return bitmap
    val matrix = Matrix()
    matrix.postRotate(rotation.toFloat())
    // Example: a 40x20 image with rotation 90 comes out 20x40; filter true smooths the rotated
    // pixels.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
  }

  // The size of the upright image, read from its bounds alone.
  fun getSize(): Size {
    val options = BitmapFactory.Options()
    // Only the header is read, so no pixels are allocated; outWidth and outHeight are -1 when the
    // data is no image.
    options.inJustDecodeBounds = true
    openStream().use { BitmapFactory.decodeStream(it, null, options) }
    // A quarter turn swaps the sides: 40x20 with rotation 90 or 270 gives 20x40, while 0 or 180
    // keeps 40x20.
    return if (rotation % 180 == 0) Size(options.outWidth, options.outHeight) else Size(options.outHeight, options.outWidth)
  }

  /**
   * The factories set only one of base64 and uri; the resource is opened only when both are null.
   */
  private fun openStream(): InputStream? = when {
    base64 != null -> ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT))
    uri != null -> context.contentResolver.openInputStream(uri)
    else -> context.resources.openRawResource(resourceId)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ImageSource) return false
    // Rotation is left out, so two sources over the same data are equal whatever their rotation;
    // hashCode below hashes the same three fields to stay consistent with this.
    return resourceId == other.resourceId && uri == other.uri && base64 == other.base64
  }

  override fun hashCode() = Objects.hash(resourceId, uri, base64)

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Fields are written in the order createFromParcel reads them; rotation comes last because the
   * constructor takes no rotation and the creator sets it afterwards.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(resourceId)
    dest.writeParcelable(uri, flags)
    dest.writeString(base64)
    dest.writeInt(rotation)
  }

  companion object {

    /**
     * The application context that resources and Uris are read through; the host app sets it once.
     */
    @JvmStatic
    lateinit var context: Context

    @JvmStatic
    fun create(@DrawableRes @RawRes resId: Int) = ImageSource(resId, null, null)

    /**
     * The !! throws on a null Uri here; without it the source would have neither Uri nor Base64
     * and would fall through to resource id 0.
     */
    @JvmStatic
    fun create(uri: Uri?) = ImageSource(0, uri!!, null)

    @JvmStatic
    fun createFromBase64String(base64: String?) = ImageSource(0, null, base64!!)

    @JvmField
    val CREATOR: Parcelable.Creator<ImageSource> = object : Parcelable.Creator<ImageSource> {
      override fun createFromParcel(source: Parcel): ImageSource {
        val imageSource = ImageSource(source.readInt(), source.readParcelable(Uri::class.java.classLoader), source.readString())
        imageSource.rotation = source.readInt()
        return imageSource
      }

      override fun newArray(size: Int): Array<ImageSource?> {
        return arrayOfNulls(size)
      }
    }
  }
}
