package com.dranevia.tamilcalendar.ebook

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray

/**
 * Data model class representing a Book item in the eBook module.
 */

class Book(
    /** Book type identifier */
    val vType: String? = null,
    /** Book ID */
    val bId: Int? = null,
    /** Book display name */
    val bName: String? = null,
    /** Book cover image URL */
    val bImg: String? = null,
    /** JSON array of tags */
    val btag: JSONArray? = null,
    /** Short description text */
    val bShortDesc: String? = null,
    /** View count as string (default "0") */
    val vCount: String? = "0",
    /** Book title */
    val title: String? = null,
    /** Favorite flag */
    var isFav: String? = null,
    /** Book category name */
    val catName: String? = null
) : Parcelable {

    /**
     * No file descriptors are carried, so the content flags are always 0.
     */
    override fun describeContents() = 0

    /**
     * Equality covers all ten fields, including the mutable isFav, so set isFav before using a
     * Book as a set member or map key.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Book) return false
        if (vType != other.vType) return false
        if (bId != other.bId) return false
        if (bName != other.bName) return false
        if (bImg != other.bImg) return false
        if (btag != other.btag) return false
        if (bShortDesc != other.bShortDesc) return false
        if (vCount != other.vCount) return false
        if (title != other.title) return false
        if (isFav != other.isFav) return false
        if (catName != other.catName) return false
        return true
    }

    /**
     * Uses the same fields as equals, with a null field adding 0. With only vType set, the result
     * is vType.hashCode() times 31 to the ninth power, wrapping on Int overflow.
     */
    override fun hashCode(): Int {
        var result = vType?.hashCode() ?: 0
        result = 31 * result + (bId?.hashCode() ?: 0)
        result = 31 * result + (bName?.hashCode() ?: 0)
        result = 31 * result + (bImg?.hashCode() ?: 0)
        result = 31 * result + (btag?.hashCode() ?: 0)
        result = 31 * result + (bShortDesc?.hashCode() ?: 0)
        result = 31 * result + (vCount?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (isFav?.hashCode() ?: 0)
        result = 31 * result + (catName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Book(vType=$vType, bId=$bId, bName=$bName, bImg=$bImg, btag=$btag, bShortDesc=$bShortDesc, vCount=$vCount, title=$title, isFav=$isFav, catName=$catName)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // Nothing is written to the parcel
    }
}
