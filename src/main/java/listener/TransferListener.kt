/*
 * Direct gets a queue number or a user extension. Wait gets a user id.
 */
package listener

/**
 * Asked by the users and queues lists to transfer the current call.
 */
interface TransferListener {
    fun onDirectTransfer(number: String)
    fun onAttendedTransfer(extension: String)
    fun onWaitTransfer(id: String)
}
