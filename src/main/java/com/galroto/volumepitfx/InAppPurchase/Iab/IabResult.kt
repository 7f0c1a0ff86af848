package com.galroto.volumepitfx.InAppPurchase.Iab

/**
 * The outcome of a billing operation: a billing response code and a message that names it.
 */
class IabResult(val response: Int, message: String) {
    /**
     * For example, IabResult(1, "Purchase canceled.").message is "Purchase canceled. (response:
     * 1:User Canceled)".
     */
    val message = "$message (response: ${IabHelper.getResponseDesc(response)})"
    val isSuccess get() = response == IabHelper.BILLING_RESPONSE_RESULT_OK
    val isFailure get() = !isSuccess

    override fun toString() = message
}
