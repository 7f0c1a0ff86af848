package com.galroto.volumepitfx.OneSignal

import java.text.SimpleDateFormat
import java.util.Date

/**
 * One notification as the OneSignal REST API returns it.
 */
class Notification {
    var id = ""
    var headings = Text()
    var contents = Text()
    var queued_at = 0L

    /**
     * queued_at is in seconds, hence × 1000. The format uses the default locale and time zone.
     */
    val formatedTime: String
        get() = SimpleDateFormat("dd MMM yyyy, hh:mm a").format(Date(queued_at * 1000))

    class Text {
        var en = ""
    }
}
