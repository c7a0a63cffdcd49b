/*
 * Only the id is fixed. The state, contact and four flags change in place and decide the call
 * row's icon and colour.
 */
package sip

/**
 * A call in progress as the SIP side sets it. The state is a pjsip_inv_state value.
 */
class SipCall(private val id: Int, var state: Int, var contact: SipContact?) {

    var isMuted = false
    var isTransferring = false
    var isOnHold = false
    var isSelected = false

    fun getId(): Int {
        return id
    }
}
