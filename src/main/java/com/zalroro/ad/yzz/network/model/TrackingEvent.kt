/*
 * Describes one tracking call with a URL, an event type, a message and a retry count. Its
 * accessors and parseJson dispatch by index.
 */
package com.zalroro.ad.yzz.network.model

import com.baidu.protect.sdk.A688feb4d3de5b2abc43e5b3d83e19724262a7aea
import org.json.JSONObject

class TrackingEvent : BaseModel() {
  @JvmField var rawUrl: String? = null
  @JvmField var eventType: Int? = null
  @JvmField var rawMessage: String? = null
  /**
   * retries defaults to 0 while eventType defaults to null, though both are nullable.
   */
  @JvmField var retries: Int? = 0

  // Accessor bodies are dispatched to the protected implementation by index.
  val url: String?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12161, this, null) as String?
  val message: String?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12164, this, null) as String?
  val isRetryable: Boolean
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.Z(-12190, this, null)
  /**
   * type goes through L with a cast to Int?, so it yields a boxed Int or null, unlike isRetryable,
   * which uses Z.
   */
  val type: Int?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12189, this, null) as Int?

  override fun parseJson(json: JSONObject): Unit = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-12163, this, json)
}
