package jp.tjkapp.adfurikunsdk.moviereward

/** How the config orders its networks: by weight, by weight with fixed ties, or drawn at random by weight. */
enum class DeliveryWeightMode { WATERFALL, HYBRID, RANDOM }
