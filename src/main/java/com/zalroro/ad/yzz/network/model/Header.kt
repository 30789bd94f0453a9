package com.zalroro.ad.yzz.network.model

import org.json.JSONObject

/**
 * A model that the other models hold; its fields are filled by the protected implementation.
 */
class Header : BaseModel() {
  override fun parseJson(json: JSONObject) {}
}
