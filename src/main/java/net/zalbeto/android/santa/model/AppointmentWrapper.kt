package net.zalbeto.android.santa.model

/**
 * The guide's appointments, plus every passenger of them in allGroup.
 */
class AppointmentWrapper(
    val appointments: List<Appointment>?,
    val allGroup: List<Pax>?
)
