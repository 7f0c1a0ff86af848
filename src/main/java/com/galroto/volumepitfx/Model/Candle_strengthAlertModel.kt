package com.galroto.volumepitfx.Model

/**
 * One pair's alert state, saved with Gson under ALERT_DATA: the day it was last reset and whether
 * it already alerted in the morning and in the afternoon.
 */
class Candle_strengthAlertModel {
    var keyName = ""
    /**
     * A number here, while Candle_strengthModel keeps dValue as the server's string.
     */
    var dValue = 0.0
    var date = ""
    var alertAM = false
    var alertPM = false
}
