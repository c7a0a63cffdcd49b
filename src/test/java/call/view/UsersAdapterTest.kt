/*
 * Tests UsersAdapter through CallActivity with Robolectric. Users go in through updateUsers, and
 * rows are always built fresh with getView. The first test compares each row's name, name colour,
 * button and wait-card visibility, then clicks all three transfer buttons and reads the Toast
 * texts. The second writes an avatar image into PathUtils' data folder and checks that a stored
 * avatar replaces the text avatar. It also checks which letter the text avatar shows otherwise.
 */
package call.view

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import call.CallActivity

import io.flutter.util.PathUtils

import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

import model.User

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import se.office.development.R

@RunWith(RobolectricTestRunner::class)
class UsersAdapterTest {

    private val activity = Robolectric.buildActivity(CallActivity::class.java).setup().get()
    private val list = activity.findViewById<ListView>(R.id.users_list)

    private fun show(vararg users: User) {
        activity.usersAdapter.updateUsers(users.toList())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * convertView is always null, so no row here is a recycled one.
     */
    private fun row(position: Int): View = list.adapter.getView(position, null, list)

    private fun click(row: View, button: Int): String {
        row.findViewById<View>(button).performClick()
        // This is the text of the last Toast shown, which CallActivity's callback produced.
        return ShadowToast.getTextOfLatestToast()
    }

    // Name, name colour, buttons and wait card visibility
    private fun look(row: View): List<Any> {
        val name = row.findViewById<TextView>(R.id.user_item_name_text_view)
        return listOf(name.text.toString(), name.currentTextColor,
            row.findViewById<View>(R.id.user_item_buttons_layout).visibility,
            row.findViewById<View>(R.id.user_item_wait_card_view).visibility)
    }

    @Test
    fun showsUsersByStateAndTransfersToThem() {
        // The three users differ in state and availability: ringing and available, talking and
        // unavailable, and state 0 and available.
        show(User("u1", "Anna", "Berg", "1001", "", true, User.STATE_RINGING),
            User("u2", "Bo", "Ek", "1002", "", false, User.STATE_TALKING),
            User("u3", "Cid", "Lind", "1003", "", true, 0))

        // Traced: ringing gives call_early, and since Anna is available her buttons show. Bo is
        // unavailable, so his buttons are GONE. Cid's state is 0, so her name is white and her
        // wait card is GONE.
        assertEquals(listOf("Anna Berg", activity.getColor(R.color.call_early), View.VISIBLE, View.VISIBLE), look(row(0)))
        assertEquals(listOf("Bo Ek", activity.getColor(R.color.call_active), View.GONE, View.VISIBLE), look(row(1)))
        assertEquals(listOf("Cid Lind", Color.WHITE, View.VISIBLE, View.GONE), look(row(2)))
        val anna = row(0)
        // Direct and attended carry the extension, while wait carries the user id, u1.
        assertEquals("Direct transfer to 1001", click(anna, R.id.user_item_direct_button))
        assertEquals("Attended transfer to 1001", click(anna, R.id.user_item_attended_button))
        assertEquals("Wait transfer to u1", click(anna, R.id.user_item_wait_button))
    }

    @Test
    fun showsStoredAvatarElseFirstLetterIfAny() {
        // The file name embeds the avatar value "a1". No file is written for u2's "a2", so that
        // user must fall back to a letter.
        val image = File(PathUtils.getDataDirectory(activity), "unified-app-file-user-avatar-a1.png")
        ImageIO.write(BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "png", image)
        // u4 has an empty first name, to test the letter fallback.
        show(User("u1", "Anna", "Berg", "1001", "a1", true, 0),
            User("u2", "Bo", "Ek", "1002", "a2", true, 0),
            User("u3", "Cid", "Lind", "1003", "", true, 0),
            User("u4", "", "Dahl", "1004", "", true, 0))

        val stored = row(0)
        val bitmap = (stored.findViewById<ImageView>(R.id.user_item_avatar).drawable as BitmapDrawable).bitmap
        // The stored 400 by 400 image is expected to be shown scaled to 50 by 50.
        assertEquals(listOf(50, 50), listOf(bitmap.width, bitmap.height))
        assertEquals(View.VISIBLE, stored.findViewById<View>(R.id.user_item_avatar).visibility)
        assertEquals(View.GONE, stored.findViewById<View>(R.id.user_item_text_avatar).visibility)
        // The letter comes from the first name: "Bo" gives "B". The empty first name gives "" even
        // though "Dahl" is set, and the text avatar stays visible anyway.
        for ((position, letter) in listOf(1 to "B", 2 to "C", 3 to "")) {
            val textRow = row(position)
            val textAvatar = textRow.findViewById<TextView>(R.id.user_item_text_avatar)
            assertEquals(letter, textAvatar.text.toString())
            assertEquals(View.VISIBLE, textAvatar.visibility)
            assertEquals(View.GONE, textRow.findViewById<View>(R.id.user_item_avatar).visibility)
        }
    }
}
