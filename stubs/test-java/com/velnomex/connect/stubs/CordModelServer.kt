/*
 * Stand-in for the assistant's model server (a host program, not rebuilt here). It listens on this
 * machine only and speaks the chat-completions format that CordRunner uses: when the user's last
 * words name one of the offered tools (e.g. "count" for count_events) it asks for that tool, with
 * the dotted event type found in the words as "event_type"; once a tool answered, it replies with
 * what the tool returned.
 */
package com.velnomex.connect.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONArray
import org.json.JSONObject

class CordModelServer private constructor(private val server: HttpServer) : AutoCloseable {
    /** The endpoint URL to put in Cord settings. */
    val endpoint: String get() = "http://127.0.0.1:${server.address.port}/v1"

    override fun close() = server.stop(0)

    companion object {
        fun start(port: Int = 0): CordModelServer {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            server.createContext("/v1/chat/completions") { ex ->
                val reply = runCatching { answer(JSONObject(ex.requestBody.bufferedReader().readText())) }
                val (code, body) = reply.fold({ 200 to it.toString() }, { 400 to JSONObject().put("error", it.message).toString() })
                val bytes = body.toByteArray()
                ex.responseHeaders.add("Content-Type", "application/json")
                ex.sendResponseHeaders(code, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            server.start()
            return CordModelServer(server)
        }

        private fun answer(req: JSONObject): JSONObject {
            val messages = req.getJSONArray("messages")
            val last = messages.getJSONObject(messages.length() - 1)
            val message = JSONObject().put("role", "assistant")
            if (last.getString("role") == "tool") {
                message.put("content", "The tool answered: ${last.getString("content")}")
            } else {
                val words = last.optString("content").lowercase()
                val tools = req.optJSONArray("tools") ?: JSONArray()
                val named = (0 until tools.length()).map { tools.getJSONObject(it).getJSONObject("function").getString("name") }
                    .firstOrNull { name -> name.split('_').first() in words.split(Regex("\\W+")) }
                if (named == null) {
                    message.put("content", "I can help with your health data. Ask me to count or query events.")
                } else {
                    val args = JSONObject()
                    Regex("[a-z_]+\\.[a-z_]+").find(words)?.let { args.put("event_type", it.value) }
                    message.put("content", JSONObject.NULL).put("tool_calls", JSONArray().put(JSONObject()
                        .put("id", "call_${messages.length()}").put("type", "function")
                        .put("function", JSONObject().put("name", named).put("arguments", args.toString()))))
                }
            }
            return JSONObject().put("choices", JSONArray().put(JSONObject().put("index", 0).put("message", message)))
        }
    }
}
