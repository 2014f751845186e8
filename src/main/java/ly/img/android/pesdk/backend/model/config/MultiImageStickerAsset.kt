/*
 * Groups several image sticker assets into one asset whose variants are exactly the grouped list.
 * The first list entry supplies the source passed to the parent, so an empty list throws
 * NoSuchElementException. Variant count and lookup read the private copy of the list, and equality
 * and hashing use the list and the option mode instead of the parent's source. Parceling appends
 * the list after the parent's fields, and the parcel constructor reads it back in that same order.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

class MultiImageStickerAsset : ImageStickerAsset, AbstractAsset.MultiAsset {

    private val stickerAssets: List<ImageStickerAsset>

    @JvmOverloads
    constructor(
        id: String,
        stickerAssets: List<ImageStickerAsset>,
        optionMode: ImageStickerAsset.OPTION_MODE? = ImageStickerAsset.OPTION_MODE.NO_OPTIONS
    ) : super(id, stickerAssets.first().stickerSource, optionMode) {
        // Keep an own copy of the given list
        this.stickerAssets = stickerAssets.toList()
    }

    override val variantCount: Int
        get() = stickerAssets.size

    /**
     * Returns the stored asset itself rather than a new one; an out-of-range index throws
     * IndexOutOfBoundsException.
     */
    override fun getVariantAsset(index: Int) = stickerAssets[index]

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MultiImageStickerAsset

        // Equality compares what hashCode uses: the list and the option mode.
        if (stickerAssets != other.stickerAssets || optionMode != other.optionMode) return false
        return true
    }

    override fun hashCode(): Int {
        var result = stickerAssets.hashCode()
        result = 31 * result + (optionMode?.hashCode() ?: 0)
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeList(stickerAssets)
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        stickerAssets = parcel.readArrayList(ImageStickerAsset::class.java.classLoader)!! as List<ImageStickerAsset>
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MultiImageStickerAsset> = object : Parcelable.Creator<MultiImageStickerAsset> {
            override fun createFromParcel(source: Parcel): MultiImageStickerAsset {
                return MultiImageStickerAsset(source)
            }

            override fun newArray(size: Int): Array<MultiImageStickerAsset?> {
                return arrayOfNulls(size)
            }
        }
    }
}
