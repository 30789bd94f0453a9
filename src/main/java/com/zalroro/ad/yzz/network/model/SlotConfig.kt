/*
 * Models the configuration for one ad slot: identifiers, counters and limits, material lists,
 * layout and timing values, and a strategy. The public fields are plain Java fields through
 * JvmField. The many computed getters and parseJson all dispatch by index, so reads never touch
 * those fields in this class and each read repeats the call.
 */
package com.zalroro.ad.yzz.network.model

import com.baidu.protect.sdk.A688feb4d3de5b2abc43e5b3d83e19724262a7aea
import org.json.JSONObject

class SlotConfig : BaseModel() {
  /**
   * The Int counters and limits here default to 0 until assigned.
   */
  @JvmField var code: Int = 0
  @JvmField var slotId: String? = null
  @JvmField var slotName: String? = null
  @JvmField var posId: String? = null
  @JvmField var showCount: Int = 0
  @JvmField var clickCount: Int = 0
  @JvmField var dailyLimit: Int = 0
  @JvmField var hourlyLimit: Int = 0
  @JvmField var minInterval: Int = 0
  @JvmField var loadCount: Int = 0
  @JvmField var retryCount: Int = 0
  /**
   * Both material lists and the template id list default to null rather than empty, so callers
   * have to tell a missing list from an empty one.
   */
  @JvmField var items: List<ResourceItem>? = null
  @JvmField var rows: Int = 0
  @JvmField var columns: Int = 0
  @JvmField var iconUrl: String? = null
  @JvmField var backupItems: List<ResourceItem>? = null
  @JvmField var sortOrder: Int = 0
  @JvmField var templateIdList: List<Int>? = null
  @JvmField var skipFlag: Int = 0
  @JvmField var strategyInfo: AdStrategy? = null
  /**
   * Unlike the other numeric fields, loadTimeout starts at 1500 and retryLimit at 2 instead of 0.
   */
  @JvmField var loadTimeout: Long = 1500L
  @JvmField var retryLimit: Int = 2

  // Accessor bodies are dispatched to the protected implementation by index.
  val priority: Int
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.I(-12199, this, null)
  val adType: Int
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.I(-12200, this, null)
  val strategy: AdStrategy?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12193, this, null) as AdStrategy?
  val width: Int
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.I(-12196, this, null)
  val height: Int
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.I(-12195, this, null)
  val duration: Int
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.I(-12222, this, null)
  /**
   * The List casts are unchecked: only the List type is checked at runtime, so a list of another
   * element type fails later, when an element is read as ResourceItem.
   */
  val materials: List<ResourceItem>?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12221, this, null) as List<ResourceItem>?
  val interval: Int
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.I(-12224, this, null)
  val title: String?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12223, this, null) as String?

  val weight: Int
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.I(-12218, this, null)

  val timeoutMillis: Long
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.J(-12217, this, null)
  val maxShow: Int
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.I(-12220, this, null)
  val templateIds: List<Int>?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12219, this, null) as List<Int>?
  val extraMaterials: List<ResourceItem>?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12214, this, null) as List<ResourceItem>?
  val pageSize: Int
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.I(-12213, this, null)
  val imageUrl: String?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12216, this, null) as String?
  val closeDelay: Int
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.I(-12215, this, null)
  val clickUrl: String?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12210, this, null) as String?
  val desc: String?
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.L(-12209, this, null) as String?
  val status: Int
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.I(-12212, this, null)
  /**
   * Boolean getters such as this one use Z, so they return a primitive and never null.
   */
  val isSkippable: Boolean
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.Z(-12211, this, null)
  val isAutoPlay: Boolean
    get() = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.Z(-12174, this, null)

  override fun parseJson(json: JSONObject): Unit = A688feb4d3de5b2abc43e5b3d83e19724262a7aea.V(-12194, this, json)
}
