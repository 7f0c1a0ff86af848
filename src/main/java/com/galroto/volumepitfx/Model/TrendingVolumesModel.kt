/*
 * A pair's bull and bear values, kept as the server's strings.
 */
package com.galroto.volumepitfx.Model

class TrendingVolumesModel {
    var keyName = ""
    var bullValue = ""
    var bearValue = ""
}
