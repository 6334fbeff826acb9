/*
 * Holds one app's ad config: its id, the mode that orders its networks, the shared settings and
 * the network list. parse reads the server's JSON, and sortOnHybrid reorders that same list object
 * in place.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import org.json.JSONObject

/** An app's ad config as the config server answers it. */
class AdInfo(
    val appId: String,
    val deliveryWeightMode: DeliveryWeightMode,
    val adInfoConfig: AdInfoConfig?,
    val adInfoDetailArray: ArrayList<AdInfoDetail>
) {
    /** Highest weight for this country first; ties keep the config's order. */
    fun sortOnHybrid() {
        val country = Util.getCountryCodeFromRegion()
        // The sort is stable, so weights 5, 0, 5 for networks A, B, C give A, C, B; a network with
        // no weight for the country counts as 0.
        val sorted = adInfoDetailArray.sortedByDescending { it.getWeight(country) }
        adInfoDetailArray.clear()
        adInfoDetailArray.addAll(sorted)
    }

    companion object {
        fun parse(json: JSONObject): AdInfo {
            val details = ArrayList<AdInfoDetail>()
            json.optJSONArray("adnw")?.let { list ->
                for (i in 0 until list.length()) {
                    details.add(AdInfoDetail.parse(list.getJSONObject(i)))
                }
            }
            val mode = try {
                // A missing key yields an empty string, which valueOf rejects like any unknown
                // name, so both cases fall back to WATERFALL.
                DeliveryWeightMode.valueOf(json.optString("delivery_weight_mode"))
            } catch (e: IllegalArgumentException) {
                DeliveryWeightMode.WATERFALL
            }
            return AdInfo(json.optString("app_id"), mode, AdInfoConfig.parse(json.optJSONObject("config")), details)
        }
    }
}
