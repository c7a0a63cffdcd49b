/*
 * Runs Robolectric tests of CallsAdapter through a real CallActivity. Each test passes SipCalls to
 * updateCalls and idles the main looper. It then builds rows straight from the list's adapter with
 * getView and compares the title, the icon's resource id and the card colour. The last test passes
 * a used row back in, to check that binding resets it.
 */
package call.view

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.cardview.widget.CardView

import call.CallActivity

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.pjsip.pjsua2.pjsip_inv_state
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import se.office.development.R

import sip.SipCall
import sip.SipContact

@RunWith(RobolectricTestRunner::class)
class CallsAdapterTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity. setup() runs
     * onCreate, so the adapters exist.
     */
    private val activity = Robolectric.buildActivity(CallActivity::class.java).setup().get()
    private val list = activity.findViewById<ListView>(R.id.calls_list)

    private fun show(vararg calls: SipCall) {
        activity.callsAdapter.updateCalls(calls.toList())
        // Idling runs any work that updateCalls posted to the main thread before the rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A null convertView inflates a fresh row. Passing an earlier row makes the adapter rebind
     * that same view.
     */
    private fun row(position: Int, convertView: View? = null): View = list.adapter.getView(position, convertView, list)

    private fun title(row: View) = row.findViewById<TextView>(R.id.callItemTitle).text.toString()

    // The row's icon and card colour, as resource ids and the colour they name
    private fun look(row: View) = listOf(
        shadowOf(row.findViewById<ImageView>(R.id.call_list_item_icon).drawable).createdFromResId,
        row.findViewById<CardView>(R.id.call_list_item_cardView).cardBackgroundColor.defaultColor)

    /**
     * The colour resource is resolved to a colour int here, because
     * cardBackgroundColor.defaultColor is one.
     */
    private fun expected(icon: Int, color: Int) = listOf(icon, activity.getColor(color))

    /**
     * The contact is fixed so that only the three flags differ between rows.
     */
    private fun confirmed(muted: Boolean, transferring: Boolean, onHold: Boolean) =
        SipCall(9, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, SipContact("Eva", "1009")).apply {
            isMuted = muted
            isTransferring = transferring
            isOnHold = onHold
        }

    @Test
    fun showsCallsInProgressByState() {
        // The last call has a state that none of the three constants names. It is expected to fall
        // through to the phone icon in call_paused.
        show(SipCall(1, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, SipContact("Anna", "1001")),
            SipCall(2, pjsip_inv_state.PJSIP_INV_STATE_INCOMING, SipContact("Bo", "1002")),
            SipCall(3, pjsip_inv_state.PJSIP_INV_STATE_CALLING, SipContact("Cid", "1003")),
            SipCall(4, 6, SipContact("Dan", "1004")))

        // Every call has a number, so every title is its number.
        assertEquals(listOf("1001", "1002", "1003", "1004"), (0..3).map { title(row(it)) })
        assertEquals(expected(R.drawable.ic_local_phone_white_24dp, R.color.call_active), look(row(0)))
        assertEquals(expected(R.drawable.ic_call_received_white_24dp, R.color.call_early), look(row(1)))
        assertEquals(expected(R.drawable.ic_call_made_white_24dp, R.color.call_early), look(row(2)))
        assertEquals(expected(R.drawable.ic_local_phone_white_24dp, R.color.call_paused), look(row(3)))
    }

    @Test
    fun titleFallsBackToNameThenDefault() {
        // All states are 0, so only the title is compared here.
        show(SipCall(1, 0, SipContact("Anna", "")),
            SipCall(2, 0, SipContact("anna", "ANNA")),
            SipCall(3, 0, SipContact(null, "1003")),
            SipCall(4, 0, SipContact("Dan", null)),
            SipCall(5, 0, null))

        // Traced: "" gives the name "Anna". ("anna", "ANNA") shows the name, not the number. A
        // null name with a number shows "1003". A null number shows DEFAULT_TEXT even with "Dan"
        // set, and so does a null contact.
        assertEquals(listOf("Anna", "anna", "1003", SipContact.DEFAULT_TEXT, SipContact.DEFAULT_TEXT),
            (0..4).map { title(row(it)) })
    }

    @Test
    fun confirmedCallShowsMutedThenTransferringThenOnHold() {
        // All three calls are on hold, which shows the order: muted wins with the mic icon and
        // call_active colour, then transferring, then on hold alone with pause and call_paused.
        show(confirmed(muted = true, transferring = true, onHold = true),
            confirmed(muted = false, transferring = true, onHold = true),
            confirmed(muted = false, transferring = false, onHold = true))

        assertEquals(expected(R.drawable.ic_mic_none_white_24dp, R.color.call_active), look(row(0)))
        assertEquals(expected(R.drawable.ic_phone_forwarded_white_24dp, R.color.call_transfer), look(row(1)))
        assertEquals(expected(R.drawable.ic_pause_white_24dp, R.color.call_paused), look(row(2)))
    }

    @Test
    fun reusedRowLosesSelectionMark() {
        // Only the first call is selected, and both calls have no contact.
        show(SipCall(1, 0, null).apply { isSelected = true }, SipCall(2, 0, null))

        val selectedRow = row(0)
        val mark = selectedRow.findViewById<ImageView>(R.id.call_list_item_selected)
        assertEquals(View.VISIBLE, mark.visibility)
        // Row 1 is bound into the view that row 0 used. mark is still the same ImageView, so GONE
        // proves the rebind clears the selection mark left over from row 0.
        row(1, selectedRow)
        assertEquals(View.GONE, mark.visibility)
    }
}
