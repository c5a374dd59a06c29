/*
 * Shows the boarding screen: applies a no-action-bar theme and a fixed status bar color, picks a
 * compact or regular layout by screen size, binds the views, then underlines the beOurGuest text.
 */
package com.gd.aiwnext.deal.Boarding

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.widget.TextView
import app.alarms.BaseAppActivity
import butterknife.ButterKnife
import com.gd.aiwnext.deal.R

class BoardingActivity : BaseAppActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme1_NoActionColoredStatus)
        this.window.statusBarColor = Color.parseColor("#7db3eb")
        if (isSmallScreen()) {
            setContentView(R.layout.activity_boarding_small)
        } else {
            setContentView(R.layout.activity_boarding)
        }
        ButterKnife.bind(this)
        // Combining with OR keeps the text's existing paint flags and only adds underlining.
        findViewById<TextView>(R.id.beOurGuest)!!.paintFlags = findViewById<TextView>(R.id.beOurGuest)!!.paintFlags.or(Paint.UNDERLINE_TEXT_FLAG)
    }
}
