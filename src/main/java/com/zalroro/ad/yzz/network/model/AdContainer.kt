/*
 * Pairs a Header with a TrackerSet. Both getters and parseJson call the dispatcher with this
 * object and a fixed index, so nothing is cached and each read repeats the call.
 */
package com.zalroro.ad.yzz.network.model

import com.baidu.protect.sdk.A688feb4d3de5b2abc43e5b3d83e19724262a7aea
import org.json.JSONObject

class AdContainer : BaseModel() {
  /**
   * Getter results are cast to a nullable type, so a null passes through but a value of another
   * type throws ClassCastException.
   */
  @JvmField var headerInfo: Header? = null
  @JvmField var bodyInfo: TrackerSet? = null

  // Accessor bodies are dispatched to the protected implementation by index.
  val body: TrackerSet?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12169, this, null) as TrackerSet?
  val header: Header?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12172, this, null) as Header?

  override fun parseJson(json: JSONObject): Unit = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-12171, this, json)
}
