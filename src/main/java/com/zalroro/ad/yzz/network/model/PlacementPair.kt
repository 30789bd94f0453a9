/*
 * Holds a primary and a secondary SlotInfo. The two getters and parseJson each call the dispatcher
 * with their own index, and getter results are cast to SlotInfo?, so a non-SlotInfo value throws.
 */
package com.zalroro.ad.yzz.network.model

import com.baidu.protect.sdk.A688feb4d3de5b2abc43e5b3d83e19724262a7aea
import org.json.JSONObject

class PlacementPair : BaseModel() {
  @JvmField var primarySlot: SlotInfo? = null
  @JvmField var secondarySlot: SlotInfo? = null

  // Accessor bodies are dispatched to the protected implementation by index.
  val primary: SlotInfo?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12176, this, null) as SlotInfo?
  val secondary: SlotInfo?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12175, this, null) as SlotInfo?

  override fun parseJson(json: JSONObject): Unit = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-12170, this, json)
}
