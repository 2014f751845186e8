package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

/**
 * Base of the config assets: an id, and whether the asset is temporary, i.e. made during the
 * session (an upload, a Base64 image) instead of being shipped with the app.
 */
abstract class AbstractAsset : Parcelable {

  val id: String

  var isTemporary = false
    private set

  abstract val configType: Class<out AbstractAsset>

  constructor(id: String) {
    this.id = id
  }

  /**
   * Reads in the order that writeToParcel writes: the id, then the flag as 1 or 0. A null id
   * throws.
   */
  protected constructor(parcel: Parcel) {
    id = parcel.readString()!!
    isTemporary = parcel.readInt() == 1
  }

  /**
   * This is one-way; nothing here clears the flag.
   */
  fun flagAsTemporary() {
    isTemporary = true
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(id)
    dest.writeInt(if (isTemporary) 1 else 0)
  }

  /**
   * Marks an asset that holds several assets.
   */
  interface MultiAsset
}
