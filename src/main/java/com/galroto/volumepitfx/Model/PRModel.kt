/*
 * A pair's yearly high, yearly low and current price, as strings.
 */
package com.galroto.volumepitfx.Model

class PRModel {
    var keyName = ""
    var yearlyHigh = ""
    var yearlyLow = ""
    var currentPrice = ""
}
