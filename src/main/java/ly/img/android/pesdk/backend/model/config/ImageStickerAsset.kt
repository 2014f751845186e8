/*
 * Describes an image sticker as an id, an ImageSource and a nullable option mode, built from a
 * source, a resource id, a Base64 string or a Uri. Variant lookups go through the source: a count
 * above one means the sticker has variants, and each variant becomes a new asset that shares this
 * asset's id and mode. Equality and hashing use only the source and the mode, not the id. Writing
 * to and reading from a Parcel must keep one order: the parent's fields, then the source, then the
 * mode ordinal, with -1 for null.
 */
package ly.img.android.pesdk.backend.model.config

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.DrawableRes
import android.support.annotation.RawRes

import java.util.UUID

import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Sticker asset backed by an [ImageSource].
 *
 * The source can contain variants. These variants are other images that look similar
 * to the main image, each of them can be requested as its own [ImageStickerAsset].
 */
open class ImageStickerAsset : AbstractAsset {

  val stickerSource: ImageSource
  val optionMode: OPTION_MODE?

  enum class OPTION_MODE {
    NO_OPTIONS,
    SOLID_STICKER,
    COLORIZED_STICKER,
    ADJUSTMENT_OPTIONS;

    companion object {

      @Deprecated("")
      @JvmField
      var TINT_STICKER = SOLID_STICKER

      @Deprecated("")
      @JvmField
      var INK_STICKER = COLORIZED_STICKER
    }
  }

  /**
   * Generates Java overloads for the default mode; a null id throws NullPointerException at id!!
   * before the parent constructor runs.
   */
  @JvmOverloads
  constructor(id: String?, stickerSource: ImageSource,
              optionMode: OPTION_MODE? = OPTION_MODE.NO_OPTIONS) : super(id!!) {
    this.stickerSource = stickerSource
    this.optionMode = optionMode
  }

  /**
   * Wraps a drawable or raw resource id in an ImageSource.
   */
  constructor(id: String?, @DrawableRes @RawRes stickerResId: Int, optionMode: OPTION_MODE?) : this(id, ImageSource.create(stickerResId), optionMode)

  constructor(id: String?, @DrawableRes @RawRes stickerId: Int) : this(id, stickerId, OPTION_MODE.NO_OPTIONS)

  override val configType: Class<out AbstractAsset>
    get() = ImageStickerAsset::class.java

  fun hasVariants(): Boolean {
    return variantCount > 1
  }

  open val variantCount: Int
    get() = stickerSource.getVariantCount()

  /**
   * Builds a fresh asset on each call, reusing this asset's id and option mode.
   */
  open fun getVariantAsset(index: Int): ImageStickerAsset? {
    return ImageStickerAsset(id, stickerSource.getVariant(index), optionMode)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Requires the exact same runtime class, so a subclass instance never equals a plain
    // ImageStickerAsset.
    if (other == null || javaClass != other.javaClass)
      return false

    val that = other as ImageStickerAsset

    // Enum constants are singletons, so comparing option modes by reference matches comparing them
    // by value.
    return stickerSource == that.stickerSource && optionMode === that.optionMode
  }

  override fun hashCode(): Int {
    var result = stickerSource.hashCode()
    // Standard 31-multiplier combination; a null mode contributes 0.
    result = 31 * result + (optionMode?.hashCode() ?: 0)
    return result
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeParcelable(stickerSource, flags)
    // Stores the enum ordinal, or -1 for null, so reordering the enum constants changes how saved
    // parcels decode.
    dest.writeInt(optionMode?.ordinal ?: -1)
  }

  protected constructor(parcel: Parcel) : super(parcel) {
    stickerSource = parcel.readParcelable(ImageSource::class.java.classLoader)!!
    val tmpOptionMode = parcel.readInt()
    // Example: 2 reads back as COLORIZED_STICKER and -1 reads back as null.
    optionMode = if (tmpOptionMode == -1) null else OPTION_MODE.values()[tmpOptionMode]
  }

  companion object {

    /**
     * Option mode given to assets from both temporary-asset factories; changing it affects only
     * assets created afterwards.
     */
    @JvmField
    var PERSONAL_STICKER_OPTION_MODE = OPTION_MODE.NO_OPTIONS

    /**
     * Creates a temporary sticker asset from a Base64 encoded image.
     *
     * @param id     id of the sticker asset
     * @param base64 Base64 encoded image
     * @return temporary ImageStickerAsset
     */
    @JvmStatic
    fun createTemporaryStickerAsset(id: String?, base64: String?): ImageStickerAsset {
      val source = ImageSource.createFromBase64String(base64)

      val imageStickerAsset = ImageStickerAsset(id, source, PERSONAL_STICKER_OPTION_MODE)
      imageStickerAsset.flagAsTemporary()
      return imageStickerAsset
    }

    /**
     * @param dataUri uri of the image
     * @return temporary ImageStickerAsset
     */
    @JvmStatic
    fun createTemporaryStickerAsset(dataUri: Uri?): ImageStickerAsset {
      val sourceImage = ImageSource.create(dataUri)

      // fix exif rotation if needed
      sourceImage.fixExifRotation()

      // A random UUID suffix gives each uploaded sticker a distinct id.
      val id = "imgly_upload_" + UUID.randomUUID().toString()
      val imageStickerAsset = ImageStickerAsset(id, sourceImage, PERSONAL_STICKER_OPTION_MODE)
      imageStickerAsset.flagAsTemporary()
      return imageStickerAsset
    }

    @JvmField
    val CREATOR: Parcelable.Creator<ImageStickerAsset> = object : Parcelable.Creator<ImageStickerAsset> {
      override fun createFromParcel(source: Parcel): ImageStickerAsset {
        return ImageStickerAsset(source)
      }

      override fun newArray(size: Int): Array<ImageStickerAsset?> {
        return arrayOfNulls(size)
      }
    }
  }
}
