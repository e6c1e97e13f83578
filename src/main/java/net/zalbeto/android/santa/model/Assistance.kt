package net.zalbeto.android.santa.model

/**
 * The assistance contact, the body of AssistanceRequest.getAssistance.
 */
class Assistance(
    val name: String?,
    val phone: String?
)
