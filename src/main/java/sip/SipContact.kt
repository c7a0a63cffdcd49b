/*
 * Both fields change in place. In the call list, a null number shows DEFAULT_TEXT even when a name
 * is set.
 */
package sip

/**
 * The other party of a call. The name or number is null when the SIP side does not know it.
 */
class SipContact(var name: String?, var number: String?) {

    companion object {
        // Shown for a missing contact, name or number
        const val DEFAULT_TEXT = "Unknown"
    }
}
