package net.zalbeto.android.santa.guide.model

/**
 * The class that represents the options to config the notification's creation.
 *
 * The notification can be created by Email, by App or both.
 *
 * @property isNotificationViaAppEnabled If true, the notification can be created by App.
 * @property isNotificationViaEmailEnabled If true, the notification can be created by email.
 */
data class NotificationsOptions(
    val isNotificationViaAppEnabled: Boolean,
    val isNotificationViaEmailEnabled: Boolean
)
