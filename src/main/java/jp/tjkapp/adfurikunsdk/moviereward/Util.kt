package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import java.util.Locale

object Util {

    fun convertDpToPx(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * The waterfall order: highest weight for this country first; networks of the same weight
     * take turns, in a random order among themselves.
     */
    fun convertSameAdNetworkWeight(details: ArrayList<AdInfoDetail>): ArrayList<AdInfoDetail> {
        val country = getCountryCodeFromRegion()
        val result = ArrayList<AdInfoDetail>()
        details.groupBy { it.getWeight(country) }.toSortedMap(reverseOrder()).values.forEach {
            result.addAll(it.shuffled())
        }
        return result
    }

    fun getCountryCodeFromRegion(): String = Locale.getDefault().country.ifBlank { "JP" }
}
