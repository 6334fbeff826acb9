package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject

/** One network of the config: its key, its weight per country, its test flag and its params. */
class AdInfoDetail(
    val adNetworkKey: String,
    val weight: Map<String, Int>?,
    val isTestMode: Boolean,
    private val param: JSONObject?
) {
    fun getWeight(country: String): Int = weight?.get(country) ?: 0

    /** The params as the worker reads them: strings, and arrays of strings. */
    fun convertParamToBundle(): Bundle? {
        val json = param ?: return null
        val bundle = Bundle()
        for (key in json.keys()) {
            val value = json.get(key)
            if (value is JSONArray) {
                bundle.putStringArray(key, Array(value.length()) { value.getString(it) })
            } else {
                bundle.putString(key, value.toString())
            }
        }
        return bundle
    }

    companion object {
        fun parse(json: JSONObject): AdInfoDetail {
            val weights = json.optJSONObject("weight")?.let { w ->
                w.keys().asSequence().associateWith { w.getInt(it) }
            }
            return AdInfoDetail(json.getString("adnetwork_key"), weights, json.optBoolean("test_mode"), json.optJSONObject("param"))
        }
    }
}
