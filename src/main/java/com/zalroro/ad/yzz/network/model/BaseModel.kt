package com.zalroro.ad.yzz.network.model

import org.json.JSONObject

/**
 * Base of the ad network models: each one fills its fields from a JSON object.
 */
abstract class BaseModel {
  abstract fun parseJson(json: JSONObject)
}
