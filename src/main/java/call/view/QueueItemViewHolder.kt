/*
 * Holds the five views of one queue row. They are filled when a row is inflated and reused when
 * the list hands that row back, so every field must be set first.
 */
package call.view

import android.widget.Button
import android.widget.TextView

import androidx.cardview.widget.CardView

/**
 * Cached in each queue row's tag so recycled rows skip findViewById.
 */
class QueueItemViewHolder {
    lateinit var title: TextView
    lateinit var number: TextView
    lateinit var membersAvailable: TextView
    lateinit var directCardView: CardView
    lateinit var directButton: Button
}
