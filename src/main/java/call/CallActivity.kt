/*
 * Sets up the call screen: three ListViews, each bound in onCreate to its own adapter, which the
 * rest of the app then updates. The users and queues adapters are handed the activity as well.
 * Their transfer buttons end in the three callbacks, and each callback shows its request as a
 * short Toast.
 */
package call

import android.app.Activity
import android.os.Bundle
import android.widget.ListView
import android.widget.Toast

import call.view.CallsAdapter
import call.view.QueuesAdapter
import call.view.UsersAdapter

import listener.TransferListener

/**
 * The call screen: the calls in progress, the colleagues and the queues to transfer to. The rest
 * of the app fills the lists through the adapters' update methods; the SIP stack that carries out
 * a transfer is not part of this code, so each transfer asked for is shown in a Toast.
 */
class CallActivity : Activity(), TransferListener {

    /**
     * These are public so the tests can reach the adapters, and lateinit, so reading one before
     * onCreate throws.
     */
    lateinit var callsAdapter: CallsAdapter
    lateinit var usersAdapter: UsersAdapter
    lateinit var queuesAdapter: QueuesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(se.office.development.R.layout.activity_call)
        callsAdapter = CallsAdapter(this)
        // The users and queues lists start empty. The activity is passed twice, and the tests show
        // clicks in these rows reaching the callbacks below.
        usersAdapter = UsersAdapter(this, ArrayList(), this)
        queuesAdapter = QueuesAdapter(this, ArrayList(), this)
        findViewById<ListView>(se.office.development.R.id.calls_list).adapter = callsAdapter
        findViewById<ListView>(se.office.development.R.id.users_list).adapter = usersAdapter
        findViewById<ListView>(se.office.development.R.id.queues_list).adapter = queuesAdapter
    }

    /**
     * The adapter tests compare these Toast texts word for word, so rewording any of them breaks
     * those tests.
     */
    override fun onDirectTransfer(number: String) {
        showTransfer("Direct transfer to $number")
    }

    override fun onAttendedTransfer(extension: String) {
        showTransfer("Attended transfer to $extension")
    }

    override fun onWaitTransfer(id: String) {
        showTransfer("Wait transfer to $id")
    }

    private fun showTransfer(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }
}
