/*
 * One pair's buyer, seller and total values for four numbered days, all kept as the strings the
 * server sends.
 */
package com.galroto.volumepitfx.Model

class CBBVHistoryModel {
    var keyName = ""
    var d1BuyerValue = ""
    var d1SellerValue = ""
    var d1TotalValue = ""
    var d2BuyerValue = ""
    var d2SellerValue = ""
    var d2TotalValue = ""
    var d3BuyerValue = ""
    var d3SellerValue = ""
    var d3TotalValue = ""
    var d4BuyerValue = ""
    var d4SellerValue = ""
    var d4TotalValue = ""
}
