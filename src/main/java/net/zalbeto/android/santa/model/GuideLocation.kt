package net.zalbeto.android.santa.model

/**
 * A position of the guide, as sent to the server.
 */
class GuideLocation {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
}
