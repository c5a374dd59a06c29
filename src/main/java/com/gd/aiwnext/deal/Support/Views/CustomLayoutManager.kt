package com.gd.aiwnext.deal.Support.Views

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * The vertical list layout of the three tabs and the to-do list editor.
 */
class CustomLayoutManager(context: Context) : LinearLayoutManager(context)
