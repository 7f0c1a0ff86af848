package com.galroto.volumepitfx.Application

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.view.View
import com.google.gson.Gson
import com.onesignal.OneSignal

/**
 * The Application: loads the preferences shared by every screen and starts OneSignal. The
 * layout helpers are instance methods because callers build AppClass() just to call them.
 */
class AppClass : Application() {

    companion object {
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_TEXT = "EXTRA_TEXT"
        // A stand-in: the code does not name the tutorial's address.
        const val tutorialLink = "https://www.youtube.com/"
        /**
         * Set in onCreate from INFO_HELP_USER, which defaults to true.
         */
        var INFO_HELP = true
        var SINGLESELECTION = ""
        var MULTISELECTION = ""
        var RIGHT_KEY_COLUMN = 1
        var radiusValue = 0f
        val gson = Gson()
        /**
         * Assigned in Application.onCreate, before any Activity runs. Reading it earlier throws,
         * because it is lateinit.
         */
        lateinit var pref: SharedPreferences
        /**
         * One editor shared by every caller. Writes through it reach pref only after commit or
         * apply.
         */
        lateinit var editor: SharedPreferences.Editor

        fun StatusBarTransparent(activity: Activity) {
            activity.window.statusBarColor = Color.TRANSPARENT
        }
    }

    override fun onCreate() {
        super.onCreate()
        pref = getSharedPreferences("VolumePitFX", Context.MODE_PRIVATE)
        editor = pref.edit()
        INFO_HELP = pref.getBoolean("INFO_HELP_USER", true)
        OneSignal.startInit(this).init()
    }

    fun SetLayoutHeight(view: View, height: Int) {
        view.layoutParams.height = height
        // Changing layoutParams in place does not re-measure the view. requestLayout is what
        // applies the new size.
        view.requestLayout()
    }

    fun SetLayoutWidth(view: View, width: Int) {
        view.layoutParams.width = width
        view.requestLayout()
    }

    fun SetLayoutWidthHeight(view: View, width: Int, height: Int) {
        view.layoutParams.width = width
        view.layoutParams.height = height
        view.requestLayout()
    }
}
