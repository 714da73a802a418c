/*
 * Gson maps a tip-details response into this model: one Tip holding its actions (each with
 * optional inputs), timestamped additional-info entries with attached URLs, and name/value
 * presentation pairs. Computed members on AdditionalInfo turn raw fields into values for Android
 * views: a date string, View visibility constants and a drawable resource ID. Action.showPopUp is
 * the only var, so it can be changed after parsing.
 */
package dk.evbefen.borgertip.network.model

import android.view.View

import com.google.gson.annotations.SerializedName

import dk.evbefen.borgertip.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

data class GetTipDetailsResult(
    @SerializedName("tip")
    val tip: Tip
) {
    data class Tip(
        @SerializedName("actionTitle")
        val actionTitle: String,
        @SerializedName("actionList")
        val actionList: List<Action>,
        @SerializedName("additionalInfo")
        val additionalInfo: List<AdditionalInfo>,
        @SerializedName("presentationInfo")
        val presentationInfo: List<PresentationInfo>,
        @SerializedName("tipId")
        val tipId: String,
        @SerializedName("title")
        val title: String
    ) {
        data class Action(
            @SerializedName("id")
            val id: Int,
            @SerializedName("name")
            val name: String,
            @SerializedName("inputs")
            val inputs: List<Inputs>?,
            var showPopUp: Boolean = false
        ) {
            data class Inputs(
                @SerializedName("id")
                val id: Int,
                @SerializedName("name")
                val name: String
            )
        }

        data class AdditionalInfo(
            @SerializedName("text")
            val text: String,
            @SerializedName("timestamp")
            val timestamp: Int,
            @SerializedName("title")
            val title: String,
            @SerializedName("type")
            val type: Int,
            @SerializedName("urls")
            val urls: List<Url>
        ) {
            data class Url(
                @SerializedName("name")
                val name: String,
                @SerializedName("type")
                val type: String,
                @SerializedName("url")
                val url: String,
                @SerializedName("link")
                val link: String
            )

            /**
             * Reads timestamp as seconds since the epoch and converts it to milliseconds for Date.
             * It then formats the result in the device's default locale and time zone, so the same
             * value can show a different clock time on another device. A timestamp of 0 formats as
             * the epoch start, which isTimestampVisible hides.
             */
            val formattedDate: String
                get() {
                    return SimpleDateFormat(
                        "dd/MM/yyyy HH:mm:ss",
                        Locale.getDefault()
                    ).format(Date(TimeUnit.SECONDS.toMillis(timestamp.toLong())))
                }

            /**
             * A timestamp of exactly 0 means no time is shown (GONE). Any other value, negative
             * included, gives VISIBLE.
             */
            val isTimestampVisible: Int
                get() {
                    return if (timestamp == 0) View.GONE else View.VISIBLE
                }

            // 0 = info, 1 = comment, 2 = system
            val iconRes: Int
                get() {
                    // Any type outside 0..2 falls back to the comment icon, the same as type 1.
                    return when (type) {
                        0 -> R.drawable.ic_info
                        1 -> R.drawable.ic_comment
                        2 -> R.drawable.ic_system
                        else -> R.drawable.ic_comment
                    }
                }

            /**
             * An empty urls list hides the files area (GONE). One or more entries make it VISIBLE.
             */
            fun filesVisibility(): Int {
                return if (urls.isEmpty()) View.GONE else View.VISIBLE
            }
        }

        data class PresentationInfo(
            @SerializedName("name")
            val name: String,
            @SerializedName("value")
            val value: String
        )
    }
}
