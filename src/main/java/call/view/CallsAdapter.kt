/*
 * Backs a list of SIP calls: the adapter keeps its own list of SipCall, which updateCalls replaces
 * wholesale on the main thread. getView turns each call into a card showing a title, a state icon,
 * a background colour and a selection marker. Rows are recycled through a ViewHolder stored as the
 * view's tag. Every getView pass therefore sets the title, icon, colour and marker again;
 * otherwise a reused row would keep the previous call's values.
 */
package call.view

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.pjsip.pjsua2.pjsip_inv_state

import sip.SipCall
import sip.SipContact

class CallsAdapter internal constructor(private val context: Context) : BaseAdapter() {

    private val logTag = "PjsipAndroid ${this::class.java.simpleName}"


    /**
     * Owned by the adapter and changed only inside updateCalls on the main thread, so getCount and
     * getView never see a half-replaced list.
     */
    private val calls: MutableList<SipCall>
    private val inflater: LayoutInflater

    /**
     * Caches the findViewById results so recycled rows skip the lookups; all four fields are set
     * in the inflate branch before the holder is stored as the tag.
     */
    private class ViewHolder {
        lateinit var title: TextView
        lateinit var cardView : CardView
        lateinit var icon : ImageView
        lateinit var selected: ImageView
    }

    init {
        this.calls = ArrayList<SipCall>()
        this.inflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getCount(): Int {
        return calls.size
    }

    override fun getItem(position: Int): SipCall {
        return calls[position]
    }

    /**
     * The id is just the position, so ids do not stay with a call across updateCalls.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: ViewHolder
        if (convertView == null) {
            view = inflater.inflate(se.office.development.R.layout.call_list_item, parent, false);
            viewHolder = ViewHolder();
            viewHolder.title = view.findViewById<TextView>(se.office.development.R.id.callItemTitle)
            viewHolder.cardView = view.findViewById<CardView>(se.office.development.R.id.call_list_item_cardView)
            viewHolder.icon = view.findViewById<ImageView>(se.office.development.R.id.call_list_item_icon)
            viewHolder.selected = view.findViewById<ImageView>(se.office.development.R.id.call_list_item_selected)
            view.setTag(viewHolder);
        } else {
            view = convertView;
            // The cast holds because every row handed back came from the inflate branch above,
            // which tagged it with a ViewHolder.
            viewHolder = convertView.getTag() as ViewHolder;
        }
        val item = getItem(position)

        Log.i(logTag, "getView SIPCALL: \n " +
                "ID: ${item.getId()} \n " +
                "STATE: ${item.state}")

        // These defaults apply when there is no contact, or when its name or number is null.
        var cName = SipContact.DEFAULT_TEXT
        var cNumber = SipContact.DEFAULT_TEXT

        val contact = item.contact
        if (contact != null) {
            cName = contact.name ?: SipContact.DEFAULT_TEXT
            cNumber = contact.number ?: SipContact.DEFAULT_TEXT
        }

        // Show the number unless it is empty or the same as the name
        viewHolder.title.text = if (cNumber.isEmpty() || cNumber.equals(cName, true)) {
            cName
        } else {
            cNumber
        }

        // Within CONFIRMED, mute is checked first, then transfer, then hold. A call that is both
        // muted and on hold therefore shows the mic icon on the active colour, and a transferring
        // call on hold shows the transfer look.
        when (item.state) {
            pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED -> {
                if (item.isMuted) {
                    viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, se.office.development.R.drawable.ic_mic_none_white_24dp))
                    viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, se.office.development.R.color.call_active))
                } else if (item.isTransferring){
                    viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, se.office.development.R.drawable.ic_phone_forwarded_white_24dp))
                    viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, se.office.development.R.color.call_transfer))
                } else if (item.isOnHold) {
                    viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, se.office.development.R.drawable.ic_pause_white_24dp))
                    viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, se.office.development.R.color.call_paused))
                } else {
                    viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, se.office.development.R.drawable.ic_local_phone_white_24dp))
                    viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, se.office.development.R.color.call_active))
                }
            }
            pjsip_inv_state.PJSIP_INV_STATE_INCOMING -> {
                viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, se.office.development.R.color.call_early))
                viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, se.office.development.R.drawable.ic_call_received_white_24dp))
            }
            pjsip_inv_state.PJSIP_INV_STATE_CALLING -> {
                viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, se.office.development.R.color.call_early))
                viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, se.office.development.R.drawable.ic_call_made_white_24dp))
            }
            else -> {
                viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, se.office.development.R.color.call_paused))
                viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, se.office.development.R.drawable.ic_local_phone_white_24dp))
            }
        }

        // GONE rather than INVISIBLE, so the marker takes no space, and it is reset on each pass
        // so a recycled row does not keep another call's mark.
        viewHolder.selected.visibility = if (item.isSelected) View.VISIBLE else View.GONE

        return view
    }

    // Replaces the calls on the main thread
    fun updateCalls(list: List<SipCall>) {
        // Safe to call from any thread, but the copy of list happens only when the coroutine runs,
        // so changes the caller makes to list before then are included. notifyDataSetChanged must
        // come after the swap so the list view reads the new count.
        GlobalScope.launch(Dispatchers.Main) {
            calls.clear()
            calls.addAll(list)
            notifyDataSetChanged()
        }
    }
}
