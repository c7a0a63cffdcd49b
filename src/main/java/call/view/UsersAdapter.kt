package call.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import io.flutter.util.PathUtils

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import listener.TransferListener

import model.User

import util.TextColorUtils

/**
 * List adapter for transfer targets. The list passed in is cleared and refilled by updateUsers, so
 * the caller's list always holds the shown rows.
 */
class UsersAdapter internal constructor(private val context: Context,
                                        private val users: MutableList<User>,
                                        private val listener: TransferListener)  : BaseAdapter() {

    private val logTag = "PjsipAndroid ${this::class.java.simpleName}"
    private val inflater: LayoutInflater

    /**
     * Cached in each row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        lateinit var nameTextView: TextView
        lateinit var textAvatar: TextView
        lateinit var avatar: ImageView
        lateinit var directButton: Button
        lateinit var attendedButton: Button
        lateinit var waitButton: Button
        lateinit var buttonsLayout: LinearLayout
        lateinit var waitCardView: CardView
    }

    init {
        this.inflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getCount(): Int {
        return users.size
    }
    override fun getItem(position: Int): User {
        return users[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Picks a power-of-two sample size that keeps both decoded sides at or above the request.
     * Example: a 400x400 image with 60x60 requested has halves of 200; 200/1 and 200/2 stay at or
     * above 60, but 200/4 = 50 does not, so it returns 4 and decodes 100x100. It returns 1 when
     * either side is already within the request.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        // Raw height and width of image
        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    private fun decodeSampledBitmap(file: File, reqWidth: Int, reqHeight: Int): Bitmap {
        return BitmapFactory.Options().run {
            // First pass reads only the image bounds to pick the sample size
            inJustDecodeBounds = true
            // With inJustDecodeBounds set, this call fills only outWidth and outHeight, which
            // calculateInSampleSize reads.
            BitmapFactory.decodeFile(file.absolutePath, this)
            inSampleSize = calculateInSampleSize(this, reqWidth, reqHeight)

            // This must be reset, or the second decode would again return only bounds and no
            // pixels.
            inJustDecodeBounds = false
            BitmapFactory.decodeFile(file.absolutePath, this)
        }
    }

    // Shows the stored avatar image if there is one, else the text avatar
    private fun loadAvatar(holder: ViewHolder, avatarUrl: String, name: String) {
        var found = false
        if (avatarUrl.isNotEmpty()) {
            val fileDir = File(PathUtils.getDataDirectory(context))
            // The file name is keyed by the avatar value. An empty value skips the lookup and
            // shows the text avatar.
            val avatarFile = File(fileDir.absolutePath, "unified-app-file-user-avatar-${avatarUrl}.png")
            if (avatarFile.exists()) {
                Log.i(logTag, "loadAvatar FOUND")
                // The dimension is already in pixels and serves as both width and height, so the
                // target is square.
                val width = context.resources.getDimension(se.office.development.R.dimen._30sdp).toInt()
                found = true

                holder.avatar.setImageBitmap(decodeSampledBitmap(avatarFile, width, width))
                holder.avatar.visibility = View.VISIBLE
                holder.textAvatar.visibility = View.GONE
            }
        }
        // Both visibilities are set in each branch because a recycled row may still show the other
        // avatar.
        if (!found) {
            holder.avatar.visibility = View.GONE
            holder.textAvatar.visibility = View.VISIBLE
            holder.textAvatar.text = name
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Check if an existing view is being reused, otherwise inflate the view
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            // Inflate the layout for the list item
            view = inflater.inflate(se.office.development.R.layout.user_list_item, parent, false)

            // Create a ViewHolder to hold references to the views
            holder = ViewHolder()
            holder.nameTextView = view.findViewById(se.office.development.R.id.user_item_name_text_view)
            holder.avatar = view.findViewById(se.office.development.R.id.user_item_avatar)
            holder.directButton = view.findViewById(se.office.development.R.id.user_item_direct_button)
            holder.attendedButton = view.findViewById(se.office.development.R.id.user_item_attended_button)
            holder.buttonsLayout = view.findViewById(se.office.development.R.id.user_item_buttons_layout)
            holder.waitButton = view.findViewById(se.office.development.R.id.user_item_wait_button)
            holder.waitCardView = view.findViewById(se.office.development.R.id.user_item_wait_card_view)
            holder.textAvatar = view.findViewById(se.office.development.R.id.user_item_text_avatar)

            // Store the ViewHolder as a tag in the view
            view.tag = holder
        } else {
            // If the view is being reused, get the ViewHolder from the tag
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        // Retrieve the item at the given position
        val item = getItem(position)

        // Show the user's full name
        holder.nameTextView.text = "${item.firstName} ${item.lastName}"

        // Both branches are needed because a recycled row keeps the visibility of the user it
        // showed before.
        holder.buttonsLayout.visibility = if (item.isAvailable) View.VISIBLE else View.GONE

        // Colour the name by the user's state; the wait option is shown only for early or active states
        val color = when (item.state) {
            // Each branch sets the wait card's visibility so a recycled row never keeps a stale
            // one.
            User.STATE_RINGING, User.STATE_RINGING_IN_USE -> {
                holder.waitCardView.visibility = View.VISIBLE
                ContextCompat.getColor(context, se.office.development.R.color.call_early)
            }

            User.STATE_IN_USE, User.STATE_BUSY, User.STATE_ON_HOLD, User.STATE_TALKING -> {
                holder.waitCardView.visibility = View.VISIBLE
                ContextCompat.getColor(context, se.office.development.R.color.call_active)
            }
            else -> {
                holder.waitCardView.visibility = View.GONE
                Color.WHITE
            }
        }

        TextColorUtils.applyTextColor(holder.nameTextView, color);

        // Listeners are replaced on every bind so a click acts on this row's user, not one the
        // recycled view showed earlier.
        holder.directButton.setOnClickListener {
            directCall(item)
        }

        holder.attendedButton.setOnClickListener {
            attendedCall(item)
        }
        holder.waitButton.setOnClickListener {
           waitCall(item)
        }

        // The text avatar shows the first letter of the first name
        loadAvatar(holder, item.avatar, item.firstName.take(1))

        return view
    }

    // Replaces the users on the main thread
    fun updateUsers(list: List<User>) {
        // Runs on the main thread, so clearing, refilling and notifying happen together between
        // list draws. The update takes effect after this method returns.
        GlobalScope.launch(Dispatchers.Main) {
            users.clear()
            users.addAll(list)
            notifyDataSetChanged()
        }
    }

    private fun waitCall(user: User) {
        // Wait uses the user id, while direct and attended transfers use the extension.
        listener.onWaitTransfer(user.id)
    }

    private fun attendedCall(user: User) {
        listener.onAttendedTransfer(user.extension)
    }

    private fun directCall(user: User) {
        listener.onDirectTransfer(user.extension)
    }
}
