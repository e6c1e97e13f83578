/*
 * Bundles a trip's events and accommodations; either list may be null.
 */
package net.zalbeto.android.santa.model

class Trip (
    val events: List<TripEvent>?,
    val accomodations: List<Accommodation>?
)
