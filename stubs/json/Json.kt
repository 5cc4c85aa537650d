// Stand-in for Firebase's JSON data encoder (json): writes objects as JSON through per-class encoders.
package json

import android.util.JsonWriter
import encoding.EncodeException
import java.io.Writer
import payload.BatchedRequest

/** Encoders by class: object encoders add named fields, value encoders turn a value into a plain one. */
class EncoderConfig(
    val objectEncoders: Map<Class<*>, (Any, JsonWriterContext) -> Unit> =
        mapOf(BatchedRequest::class.java to { request, context -> context.add("logRequest", (request as BatchedRequest).logRequests) }),
    val valueEncoders: Map<Class<*>, (Any) -> Any?> = emptyMap(),
    val fallbackEncoder: (Any, JsonWriterContext) -> Unit = { value, _ ->
        throw EncodeException("Couldn't find encoder for type " + value.javaClass.name)
    },
    val ignoreNullValues: Boolean = false,
)

/** The data encoder: its target is the configuration it encodes with. */
class JsonEncoder(val target: EncoderConfig)

class JsonWriterContext(
    val writer: Writer,
    private val objectEncoders: Map<Class<*>, (Any, JsonWriterContext) -> Unit>,
    private val valueEncoders: Map<Class<*>, (Any) -> Any?>,
    private val fallbackEncoder: (Any, JsonWriterContext) -> Unit,
    private val ignoreNullValues: Boolean,
) {
    private val json = JsonWriter(writer)

    /** Writes one value: null, text, numbers, booleans, lists, arrays and maps directly, anything else through its encoder. */
    fun add(value: Any?): JsonWriterContext {
        if (value != null) valueEncoders[value.javaClass]?.let { return add(it(value)) }
        when (value) {
            null -> json.nullValue()
            is String -> json.value(value)
            is Boolean -> json.value(value)
            is Number -> json.value(value)
            is Enum<*> -> json.value(value.name)
            is Collection<*>, is Array<*> -> {
                json.beginArray()
                (value as? Collection<*> ?: (value as Array<*>).asList()).forEach { add(it) }
                json.endArray()
            }
            is Map<*, *> -> {
                json.beginObject()
                value.forEach { (k, v) -> add(k.toString(), v) }
                json.endObject()
            }
            else -> {
                json.beginObject()
                (objectEncoders[value.javaClass] ?: fallbackEncoder)(value, this)
                json.endObject()
            }
        }
        return this
    }

    /** Writes one named field of the object being encoded. */
    fun add(name: String, value: Any?): JsonWriterContext {
        if (value == null && ignoreNullValues) return this
        json.name(name)
        return add(value)
    }

    fun finish() {
        json.flush()
    }
}
