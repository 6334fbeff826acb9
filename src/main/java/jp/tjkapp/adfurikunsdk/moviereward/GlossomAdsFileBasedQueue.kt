/*
 * A queue of JSON events that keeps a copy of itself in a file, with one shared instance per name
 * created by getInstance. Calls that change or peek the queue act on the in-memory
 * ConcurrentLinkedQueue and then call flush, which joins all events with a marker and overwrites
 * the file. When a saved file exists and a handler is given, the constructor posts a restore task
 * to that handler, and flush does nothing until the task runs. clear empties the queue and deletes
 * the file.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Handler
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.InputStreamReader
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import org.json.JSONObject

/**
 * Persists the queue to "<name>.q" in the given directory. Every add, offer, peek, poll and remove
 * rewrites the whole file from the current contents, once a saved file has been read back.
 */
class GlossomAdsFileBasedQueue private constructor(name: String, directory: String, handler: Handler?) : ConcurrentLinkedQueue<JSONObject>() {
    private val queueFile: File = File(directory, "$name.q")
    // Set until a saved file has been read back, so that no flush overwrites it first.
    @Volatile private var restorePending = false

    /**
     * Each event's JSON text is followed by the marker, so two events give
     * "A#ADFURIKUN_EVENT_QUEUEB#ADFURIKUN_EVENT_QUEUE"; the trailing marker leaves a blank piece
     * on split, which restore skips.
     */
    private fun serializeEvents(): String {
        var output = ""
        for (o: JSONObject in this) {
            output += (o.toString() + "#ADFURIKUN_EVENT_QUEUE")
        }
        return output
    }

    /**
     * count is the retry depth, and callers use the default 0; the body locks on the File object
     * so that flushes of one instance do not interleave their writes.
     */
    fun flush(count: Int = 0) {
        if (restorePending) return
        queueFile?.let {
            synchronized(it) {
                var flushCount = count
                // A missing parent directory and file are created first; if creation fails, only
                // the stack trace is printed and the write below still runs and may retry.
                if (!queueFile.exists()) {
                    LogUtil.detail("adfurikun", "GlossomAdsFileBasedQueue file is not exists. make: " + queueFile.path)
                    val dir = queueFile.parentFile
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs()
                    }
                    try {
                        queueFile.createNewFile()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                try {
                    // FileWriter without append truncates the file, so it holds exactly the
                    // current snapshot; use closes the writer even when write throws.
                    val fw = FileWriter(queueFile)
                    fw.use { it.write(this.serializeEvents()) }
                } catch (e: Exception) {
                    // Retries with count 1 to 3, four attempts in all; the last failure is logged.
                    if (flushCount < 3) {
                        LogUtil.detail("adfurikun", "GlossomAdsFileBasedQueue cannot write " + queueFile.path + ", retry: " + flushCount)
                        flush(++flushCount)
                    } else {
                        LogUtil.detail("adfurikun", "GlossomAdsFileBasedQueue cannot write " + queueFile.path)
                    }
                }

            }
        }
    }

    /**
     * The file is deleted rather than rewritten, and the next flush creates it again.
     */
    override fun clear() {
        super.clear()
        queueFile?.delete()
    }

    fun getFilePath(): String {
        return queueFile.path
    }

    override val size: Int
        get() {
            return super.size
        }

    override fun add(e: JSONObject): Boolean {
        val ret = super.add(e)
        flush()
        return ret
    }

    override fun contains(e: JSONObject): Boolean {
        return super.contains(e)
    }

    override fun offer(e: JSONObject): Boolean {
        val ret = super.offer(e)
        flush()
        return ret
    }

    override fun peek(): JSONObject? {
        val ret = super.peek()
        flush()
        return ret
    }

    override fun poll(): JSONObject? {
        val ret = super.poll()
        flush()
        return ret
    }

    override fun remove(e: JSONObject): Boolean {
        val ret = super.remove(e)
        flush()
        return ret
    }

    override fun remove(): JSONObject? {
        val ret = super.remove()
        flush()
        return ret
    }

    init {
        // Without a handler, an existing file is not read, and the first flush replaces it with
        // the in-memory events.
        if (queueFile.exists() && handler != null) {
            restorePending = true
            handler.post(Runnable {
                try {
                    if (getFilePath().isNotBlank()) {
                        val fis = FileInputStream(getFilePath())
                        val br = BufferedReader(InputStreamReader(fis))
                        var str = ""
                        var line = ""
                        br.use {
                            while ((br.readLine()?.also { line = it }) != null) {
                                str += line
                            }
                        }
                        // The flag is cleared before merging so that the final flush is not
                        // skipped; a blank file leaves the queue and the file unchanged.
                        restorePending = false
                        if (str.isNotBlank()) {
                            // The restored events go back ahead of those added since start, in
                            // their saved order, and the file is rewritten once.
                            val newer = toList()
                            // The super calls bypass this class's overrides, so no flush runs per
                            // event; only the single flush at the end writes the merged result.
                            super.clear()
                            for (event in str.split("#ADFURIKUN_EVENT_QUEUE")) {
                                if (event.isNotBlank()) {
                                    // An event that does not parse is skipped, not the rest.
                                    try {
                                        super.offer(JSONObject(event))
                                    } catch (ignored: Exception) {
                                    }
                                }
                            }
                            newer.forEach { super.offer(it) }
                            flush()
                        }
                    }
                } catch (ignored: Exception) {
                    // After a read failure, flushing is enabled again, and the next change
                    // overwrites the saved file with the in-memory events.
                    restorePending = false
                }
            })
        }
    }

    companion object {

        /**
         * Maps each queue name to its single instance; the map is created on first use.
         */
        private var instances: ConcurrentHashMap<String, GlossomAdsFileBasedQueue>? = null

        @JvmStatic
        fun getInstance(name: String, context: Context?, handler: Handler?): GlossomAdsFileBasedQueue? {
            if (instances == null) {
                instances = ConcurrentHashMap<String, GlossomAdsFileBasedQueue>()
            }
            instances?.let {
                // An existing instance is returned whatever handler is passed, so the handler only
                // matters on the first call for a name.
                if (it.containsKey(name)) {
                    it[name]?.let { queue -> return queue }
                }

                // Without a context, a name that has no instance yet gets null.
                context?.apply {

                    // The queue file goes into the application's cache directory as "<name>.q".
                    applicationContext.cacheDir.let {  f ->

                        val queue = GlossomAdsFileBasedQueue(name, f.absolutePath, handler)
                        it[name] = queue
                        return queue
                    }
                }
                return null
            }
            return null
        }
    }
}
