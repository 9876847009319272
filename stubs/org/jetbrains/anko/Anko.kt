// Stands in for the Anko library (org.jetbrains.anko), which no registry here serves: only the
// toast() and TextView.textColor helpers that the app calls.
package org.jetbrains.anko

import android.content.Context
import android.widget.TextView
import android.widget.Toast

fun Context.toast(message: CharSequence?): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

/**
 * Reading returns currentTextColor; Anko's getter throws.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)
