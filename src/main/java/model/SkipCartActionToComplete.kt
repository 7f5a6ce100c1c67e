/*
 * Pairs an action id with its ActionType for kotlinx serialization, using snake_case keys.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SkipCartActionToComplete(

  @SerialName("action_id")
  var actionId: String,

  @SerialName("action_type")
  var actionType: ActionType
)
