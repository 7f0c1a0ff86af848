/*
 * Shows a notification's title and body, read from the launching intent's extras under
 * AppClass.EXTRA_TITLE and AppClass.EXTRA_TEXT, and plays the back transition when leaving.
 */
package com.galroto.volumepitfx.Activity

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.galroto.volumepitfx.Application.AppClass
import com.galroto.volumepitfx.R

class ManualNotification : AppCompatActivity() {

    private lateinit var mTxtTitle: TextView
    private lateinit var mTxtData: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manual_notification)
        try {
            AppClass.StatusBarTransparent(this)
            mTxtTitle = findViewById<TextView>(R.id.txt_title)
            mTxtData = findViewById<TextView>(R.id.txt_data)
            // With no extras bundle, the !! throws and the catch prints the error, so neither text
            // view is filled.
            mTxtTitle.setText(intent.extras!!.getString(AppClass.EXTRA_TITLE))
            mTxtData.setText(intent.extras!!.getString(AppClass.EXTRA_TEXT))
        } catch (e: Exception) {
            print(e)
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super so the back animation replaces the default exit transition.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }
}
