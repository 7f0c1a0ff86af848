/*
 * A key name and its value, both strings that start empty.
 */
package com.galroto.volumepitfx.Model

class KeyNameModel {
    var keyName = ""
    var keyValue = ""
}
