/*
 * Groups four TrackingEvent slots, start, middle, end and last, each nullable and null by default.
 * The four getters and parseJson dispatch by their own index, and each getter casts its result to
 * TrackingEvent?.
 */
package com.zalroro.ad.yzz.network.model

import com.baidu.protect.sdk.A688feb4d3de5b2abc43e5b3d83e19724262a7aea
import org.json.JSONObject

class TrackerSet : BaseModel() {
  /**
   * These are public Java fields, so other code may assign any slot directly.
   */
  @JvmField var startEvent: TrackingEvent? = null
  @JvmField var middleEvent: TrackingEvent? = null
  @JvmField var endEvent: TrackingEvent? = null
  @JvmField var lastEvent: TrackingEvent? = null

  // Accessor bodies are dispatched to the protected implementation by index.
  val start: TrackingEvent?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12166, this, null) as TrackingEvent?
  val middle: TrackingEvent?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12165, this, null) as TrackingEvent?
  val end: TrackingEvent?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12167, this, null) as TrackingEvent?
  val last: TrackingEvent?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12162, this, null) as TrackingEvent?

  override fun parseJson(json: JSONObject): Unit = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-12168, this, json)
}
