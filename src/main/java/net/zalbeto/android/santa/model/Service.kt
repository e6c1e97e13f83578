package net.zalbeto.android.santa.model

import java.io.Serializable

/**
 * The service of an event. Serializable because Event holds one.
 */
class Service(
    val name: String?
) : Serializable
