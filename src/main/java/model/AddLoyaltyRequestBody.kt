package model

/**
 * Body of the add-loyalty request; each sign-up type is its own serializable class.
 */
interface AddLoyaltyRequestBody
