/*
 * Fields shared by every add_action body, whichever kind of action it is.
 */
package model

/**
 * Body of add_action; each kind of action is its own serializable class.
 */
interface AddActionRequestBody {
    val cartId: Int
    val actionType: AddActionRequestType
}
