// Stand-in for pjsip's SIP library (pjsua2), which no registry serves: only the invite states
// that CallsAdapter reads, with pjsip's values.
package org.pjsip.pjsua2

/**
 * Real pjsua2 defines further invite states as well.
 */
object pjsip_inv_state {
    const val PJSIP_INV_STATE_CALLING = 1
    const val PJSIP_INV_STATE_INCOMING = 2
    const val PJSIP_INV_STATE_CONFIRMED = 5
}
