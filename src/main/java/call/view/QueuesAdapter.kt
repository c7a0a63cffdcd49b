package call.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import listener.TransferListener

import model.CallQueue

/**
 * List adapter for call queues. The list passed in is cleared and refilled by updateQueues.
 */
class QueuesAdapter internal constructor(private val context: Context,
                                         private val queues: MutableList<CallQueue>,
                                         private val listener: TransferListener)  : BaseAdapter() {

    private val inflater: LayoutInflater

    init {
        this.inflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getCount(): Int {
        return queues.size
    }
    override fun getItem(position: Int): CallQueue {
        return queues[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Check if an existing view is being reused, otherwise inflate the view
        val view: View
        val holder: QueueItemViewHolder
        if (convertView == null) {
            // Inflate the layout for the list item
            view = inflater.inflate(se.office.development.R.layout.queue_list_item, parent, false)

            // Create a ViewHolder to hold references to the views
            holder = QueueItemViewHolder()
            holder.title = view.findViewById(se.office.development.R.id.queue_item_title)
            holder.directCardView = view.findViewById(se.office.development.R.id.queue_item_direct_cardView)
            holder.number = view.findViewById(se.office.development.R.id.queue_item_number)
            holder.directButton = view.findViewById(se.office.development.R.id.queue_item_direct_button)
            holder.membersAvailable = view.findViewById(se.office.development.R.id.queue_item_members_available)

            // Store the ViewHolder as a tag in the view
            view.tag = holder
        } else {
            // If the view is being reused, get the ViewHolder from the tag
            view = convertView
            holder = convertView.tag as QueueItemViewHolder
        }

        val item = getItem(position)

        // An empty queue name shows "?".
        holder.title.text = if (item.name.length > 0) { item.name } else { "?" };
        holder.number.text = "(${item.number})";
        // Shows available over total members, for example "3 / 5".
        holder.membersAvailable.text = "${item.availableMembers} / ${item.totalMembers}"

        // Both branches are needed because a recycled row keeps the previous queue's visibility.
        holder.directCardView.visibility = if (item.isDirectAvailable) View.VISIBLE else View.GONE

        // Direct transfer goes to the queue number. The listener is replaced on every bind so it
        // targets this row's queue.
        holder.directButton.setOnClickListener {
            listener.onDirectTransfer(item.number)
        }

        return view
    }

    // Replaces the queues on the main thread
    fun updateQueues(list: List<CallQueue>) {
        // Runs on the main thread, so clearing, refilling and notifying happen together. The
        // update takes effect after this method returns.
        GlobalScope.launch(Dispatchers.Main) {
            queues.clear()
            queues.addAll(list)
            notifyDataSetChanged()
        }
    }
}
