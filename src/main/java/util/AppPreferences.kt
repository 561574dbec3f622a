package util

import android.content.Context
import android.content.SharedPreferences

/** The app keeps its switches and flags in "tvapp_prefs". */
object AppPreferences {
    @JvmStatic fun defaultPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE)
}
