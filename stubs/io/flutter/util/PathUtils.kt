// Stand-in for the Flutter engine, which no registry serves: only the data folder that
// UsersAdapter reads the avatar images from.
package io.flutter.util

import android.content.Context

object PathUtils {
    // The app's own data folder, where the Flutter side keeps its files
    @JvmStatic
    fun getDataDirectory(context: Context): String {
        // Flutter's own version returns the app_flutter folder, not filesDir.
        return context.filesDir.absolutePath
    }
}
