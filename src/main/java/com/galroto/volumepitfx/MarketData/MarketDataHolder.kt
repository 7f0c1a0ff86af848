package com.galroto.volumepitfx.MarketData

import com.galroto.volumepitfx.Model.CBBVHistoryModel
import com.galroto.volumepitfx.Model.CBBVModel
import com.galroto.volumepitfx.Model.Candle_strengthModel
import com.galroto.volumepitfx.Model.PRModel
import com.galroto.volumepitfx.Model.TrendingVolumesModel

/**
 * One answer of the market-data server: the five data sets, each with one entry per pair.
 */
class MarketDataHolder {
    /**
     * Gson fills fields by name, so these must match the JSON keys exactly. A renamed field keeps
     * its empty list.
     */
    var TrendingVolumes = ArrayList<TrendingVolumesModel>()
    var PR = ArrayList<PRModel>()
    var CBBV = ArrayList<CBBVModel>()
    var Candle_strength = ArrayList<Candle_strengthModel>()
    var CBBVHistory = ArrayList<CBBVHistoryModel>()
}
