package model

/**
 * Body of the verified-credit-card request, located by coordinates or by store.
 */
interface VerifiedCreditCardRequestBody
