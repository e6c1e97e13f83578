package net.zalbeto.android.santa.guide.model

import java.io.Serializable

/**
 * The class that represents a credit card to be stored by the app.
 *
 * @property holderName The name of the card holder.
 * @property validity The card's validity.
 * @property cardNumber The card number.
 * @property cvv The credit card security code.
 * @property cpf The cpf of the card holder.
 * @property rg The rg of the card holder.
 * @property phone The phone of the card holder.
 */
data class CreditCard(
    val holderName: String,
    val validity: String,
    val cardNumber: String,
    val cvv: String,
    val cpf: String,
    val rg: String,
    val phone: String
) : Serializable
