/*
 * Gson wrapper for a nullable list of TDLInnerCard items under JSON key inner.
 */
package app.sync.dto

import com.gd.aiwnext.deal.Cards.TDLInnerCard
import com.google.gson.annotations.SerializedName

data class TodoInnerDto(
    @SerializedName("inner")
    val inner: List<TDLInnerCard>?
)
