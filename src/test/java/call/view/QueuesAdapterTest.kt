/*
 * Tests QueuesAdapter through CallActivity with Robolectric. Queues go in through updateQueues,
 * and the looper is idled. Rows are built with getView and their three texts compared. Clicking a
 * row's direct button ends in CallActivity's Toast, which ShadowToast reads back.
 */
package call.view

import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView

import call.CallActivity

import model.CallQueue

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import se.office.development.R

@RunWith(RobolectricTestRunner::class)
class QueuesAdapterTest {

    private val activity = Robolectric.buildActivity(CallActivity::class.java).setup().get()
    private val list = activity.findViewById<ListView>(R.id.queues_list)

    private fun show(vararg queues: CallQueue) {
        activity.queuesAdapter.updateQueues(queues.toList())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun row(position: Int, convertView: View? = null): View = list.adapter.getView(position, convertView, list)

    /**
     * Returns the title, the bracketed number and the members text, in that order.
     */
    private fun texts(row: View) = listOf(R.id.queue_item_title, R.id.queue_item_number, R.id.queue_item_members_available)
        .map { row.findViewById<TextView>(it).text.toString() }

    @Test
    fun showsQueuesAndTransfersDirectToOne() {
        show(CallQueue("Support", "600", 3, 5, true), CallQueue("Sales", "601", 0, 2, true))

        // Traced: the number "600" shows as "(600)", and 3 available of 5 shows as "3 / 5".
        assertEquals(listOf("Support", "(600)", "3 / 5"), texts(row(0)))
        assertEquals(listOf("Sales", "(601)", "0 / 2"), texts(row(1)))
        // The click is on row 1, so the transfer must carry that queue's number, 601.
        row(1).findViewById<View>(R.id.queue_item_direct_button).performClick()
        assertEquals("Direct transfer to 601", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun emptyNameShowsQuestionMarkAndReusedRowHidesDirectCard() {
        // The second queue has an empty name and no direct transfer, unlike the first.
        show(CallQueue("Support", "600", 1, 1, true), CallQueue("", "601", 0, 0, false))

        val reused = row(0)
        val directCard = reused.findViewById<View>(R.id.queue_item_direct_cardView)
        assertEquals(View.VISIBLE, directCard.visibility)
        // Rebinding the reused row to the nameless queue must show "?" and hide the direct card.
        // The card found on row 0 is the same view that was rebound.
        assertEquals("?", texts(row(1, reused))[0])
        assertEquals(View.GONE, directCard.visibility)
    }
}
