package com.galroto.volumepitfx.OneSignal

/**
 * One page of the OneSignal REST API's notification list.
 */
class NotificationsHolder {
    /**
     * Field names match the API's JSON keys. total_count ends NotificationList's paging.
     */
    var total_count = 0
    var offset = 0
    var limit = 0
    var notifications = ArrayList<Notification>()
}
