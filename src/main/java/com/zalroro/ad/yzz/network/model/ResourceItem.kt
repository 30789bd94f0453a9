/*
 * Models a named resource with a value and extra text. name and value have dispatched getters and
 * setters, each with its own index, while extra is get-only.
 */
package com.zalroro.ad.yzz.network.model

import com.baidu.protect.sdk.A688feb4d3de5b2abc43e5b3d83e19724262a7aea
import org.json.JSONObject

class ResourceItem : BaseModel() {
  @JvmField var rawName: String? = null
  @JvmField var rawValue: String? = null
  @JvmField var rawExtra: String? = null

  // Accessor bodies are dispatched to the protected implementation by index.
  var name: String?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12202, this, null) as String?
    set(value) {
      A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-12201, this, value)
    }
  var value: String?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12204, this, null) as String?
    set(value) {
      // Here value names the setter's parameter, which shadows the property, so the assigned
      // string, possibly null, is what V receives.
      A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-12203, this, value)
    }
  val extra: String?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12197, this, null) as String?

  override fun parseJson(json: JSONObject): Unit = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-12198, this, json)
}
