package jp.tjkapp.adfurikunsdk.moviereward

import java.util.Random

/** Draws entries without putting them back, each with a chance in proportion to its weight; weight 0 is never drawn. */
class RandomWeightSelector(private val random: Random = Random()) {

    class Entity(val key: String, val weight: Int, val userdata: Any?)

    private val entities = ArrayList<Entity>()

    fun add(key: String, weight: Int, userdata: Any?) {
        entities.add(Entity(key, weight, userdata))
    }

    fun nextEntity(): Entity? {
        val total = entities.sumOf { maxOf(it.weight, 0) }
        if (total <= 0) return null
        var point = random.nextInt(total)
        for (entity in entities) {
            point -= maxOf(entity.weight, 0)
            if (point < 0) {
                entities.remove(entity)
                return entity
            }
        }
        return null
    }
}
