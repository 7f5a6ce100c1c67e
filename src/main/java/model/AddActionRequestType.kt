/*
 * Serialized by name, so each lower-case constant is its wire string, e.g. add_product.
 */
package model

import kotlinx.serialization.Serializable

/**
 * One value per add_action body: HelpActionRequestBody, AddProductActionRequestBody and
 * PriceChangeActionRequestBody.
 */
@Serializable
enum class AddActionRequestType {
    help,
    add_product,
    price_change
}
