/*
 * Shows a settings screen with rows to share the app, rate it and open a tutorial link, plus a
 * switch that turns help on or off. The switch is loaded from AppClass.pref under "INFO_HELP_USER"
 * (true if never saved), and each change is saved back through AppClass.editor and copied into
 * AppClass.INFO_HELP. A single onClick picks the action by comparing the tapped view with the
 * stored rows. Leaving with Back returns RESULT_OK to the caller and plays the reverse transition.
 */
package com.galroto.volumepitfx.Activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.galroto.volumepitfx.Application.AppClass
import com.galroto.volumepitfx.R

class Settings : AppCompatActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private lateinit var mCntShare: ConstraintLayout
    private lateinit var mCntRate: ConstraintLayout
    private lateinit var mCntTutorial: ConstraintLayout
     private lateinit var mTxtMarketdata: TextView
    private lateinit var mSwitchHelp: Switch

    /**
     * Only reacts to the help switch; commit() writes the preference synchronously before this
     * returns.
     */
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        if (button == mSwitchHelp) {
            AppClass.INFO_HELP = isChecked
            AppClass.editor.putBoolean("INFO_HELP_USER",AppClass.INFO_HELP)
            AppClass.editor.commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        try {
               AppClass.StatusBarTransparent(this)

            mCntShare =findViewById(R.id.cnt_share)
            mCntRate = findViewById(R.id.cnt_rate)
            mCntTutorial = findViewById(R.id.cnt_tutorial)
            mSwitchHelp= findViewById(R.id.switch_help)
            mTxtMarketdata= findViewById(R.id.txt_marketdata)

             mTxtMarketdata.setText(resources.getString(R.string.marketdata))

            mCntShare.setOnClickListener(this)
            mCntRate.setOnClickListener(this)
            mCntTutorial.setOnClickListener(this)
            mSwitchHelp.setOnCheckedChangeListener(this)
             // The listener is attached first, so if the saved value differs from the layout's
             // initial state, setting it here also runs onCheckedChanged and updates
             // AppClass.INFO_HELP.
             mSwitchHelp.isChecked = AppClass.pref.getBoolean("INFO_HELP_USER", true)
        } catch (e: Exception) {
            print(e)
        }

    }

    /**
     * Rows are told apart by reference equality with the views found in onCreate, so a click from
     * any other view does nothing.
     */
    override fun onClick(view: View?) {
        if (view == mCntShare) {
            LaunchApplicationSharingURI()
        } else if (view == mCntRate) {
            LaunchGooglePlayStore()
        } else if (view == mCntTutorial) {
            try {
                startActivity(Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(AppClass.tutorialLink)));
                overridePendingTransition(
                    R.anim.activity_in, R.anim.activity_out
                )
            }
            catch (e: ActivityNotFoundException) {
                // no app available to open the link
            }

        }
    }

    private fun LaunchGooglePlayStore() {

        // The store page address is built from this app's own package id, so it matches whatever
        // package is installed.
        val uri = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
        val ratingIntent = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(ratingIntent)
            overridePendingTransition(
                R.anim.activity_in, R.anim.activity_out
            )

        } catch (e: Exception) {
            print(e)
        }
    }

    /**
     * Sends the same store address as plain text with ACTION_SEND, letting the system offer apps
     * that accept text.
     */
    private fun LaunchApplicationSharingURI() {

        try {
            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND
            sharingIntent.putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=$packageName"
            )
            sharingIntent.type = "text/plain"
            startActivity(sharingIntent)
        } catch (e: Exception) {
            print(e)
        }

    }

    override fun onBackPressed() {
        // The result must be set before super.onBackPressed() finishes the activity, or the caller
        // would not receive RESULT_OK.
        setResult(RESULT_OK)
        super.onBackPressed()
        overridePendingTransition(
            R.anim.activity_back_in, R.anim.activity_back_out
        )
    }

}
