/*
 * A pair's candle strength, held as the server's dValue string.
 */
package com.galroto.volumepitfx.Model

class Candle_strengthModel {
    var keyName = ""
    var dValue = ""
}
