/*
 * Models one ad record with raw string fields, a timestamp and a nested Metrics block. Every
 * accessor, buildUrl and parseJson pass this object and a distinct negative index to the
 * dispatcher and cast what comes back.
 */
package com.zalroro.ad.yzz.network.model

import com.baidu.protect.sdk.A688feb4d3de5b2abc43e5b3d83e19724262a7aea
import org.json.JSONObject

class AdInfo : BaseModel() {
  @JvmField var rawId: String? = null
  @JvmField var rawSign: String? = null
  @JvmField var rawTag: String? = null
  @JvmField var rawSource: String? = null
  @JvmField var metrics: Metrics? = null
  /**
   * Starts at -1 rather than 0, so an unassigned value differs from any non-negative time.
   */
  @JvmField var timestamp: Long = -1L

  // Accessor bodies are dispatched to the protected implementation by index.
  val startTime: Long
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.J(-12183, this, null)
  val sign: String?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12177, this, null) as String?

  class Metrics : BaseModel() {
    // Metrics is nested, not inner, so it keeps no link to an enclosing AdInfo. Its five Long
    // fields all start at 0.
    @JvmField var key: String? = null
    @JvmField var label: String? = null
    @JvmField var name: String? = null
    @JvmField var duration: Long = 0L
    @JvmField var start: Long = 0L
    @JvmField var end: Long = 0L
    @JvmField var click: Long = 0L
    @JvmField var exposure: Long = 0L

    // Each Long getter here calls J again on every read, and nothing in this class ever stores a
    // result in the fields.
    val elapsed: Long
      get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.J(-12192, this, null)
    val startTimestamp: Long
      get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.J(-12191, this, null)

    // No return type is declared here, so it is inferred from what V returns, unlike the models in
    // other files that state Unit.
    override fun parseJson(json: JSONObject) = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-12186, this, json)

    val endTimestamp: Long
      get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.J(-12185, this, null)
    val keyName: String?
      get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12188, this, null) as String?
    val clickCount: Long
      get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.J(-12187, this, null)
    val labelText: String?
      get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12182, this, null) as String?
    val displayName: String?
      get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12181, this, null) as String?
    val exposureCount: Long
      get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.J(-12184, this, null)
  }

  /**
   * Passes s, which may be null, as the dispatcher's argument and casts the result to String?, so
   * a null result is allowed.
   */
  fun buildUrl(s: String?): String? = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12178, this, s) as String?
  override fun parseJson(json: JSONObject) = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-12180, this, json)
  val tag: String?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12179, this, null) as String?
  val stats: Metrics?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12270, this, null) as Metrics?
  val adId: String?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12269, this, null) as String?
  val source: String?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12272, this, null) as String?
}
