/*
 * Inflates a button bar into this LinearLayout, puts the message from a styled attribute into its
 * text view, and gives callers setters that label a button and make it visible. The positive
 * button gets a default label during construction. Click handling is wired only for the positive
 * button, and callers can also reach that button directly.
 */
package com.motorola.appforecast.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.resources.AttrIds
import app.resources.StringIds
import app.ui.binding.ButtonBarBinding

/**
 * Top banner showing a message and action buttons
 *
 */
class ViewTopBanner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * attachToRoot is true, so the inflated bar's views become children of this layout. The fields
     * below are initialized before the init block runs, so init can use them.
     */
    private val binding:ButtonBarBinding = ButtonBarBinding.inflate(LayoutInflater.from(context), this,true)
    private val messageView = binding.barText
    private val neutralButton = binding.tertiaryButton
    private val negativeButton = binding.secondaryButton
    private val positiveButton = binding.primaryButton

    init {
        // ATTRS holds one entry, so index 0 is bannerText; getString returns null when the
        // attribute is absent.
        val a: TypedArray = context.obtainStyledAttributes(attrs, ATTRS)
        val bannerText: String? = a.getString(0)
        // The TypedArray is recycled right after the single read; reading from it after recycle is
        // not allowed.
        a.recycle()

        messageView.text = bannerText
        // Every banner starts with this default positive label, so the positive button is visible
        // even if no caller sets one.
        setPositiveButtonText(StringIds.allowUsageAccess)
    }

    /** Обработчик нажатия на кнопку */
    fun setPositiveButtonClickListener(listener: OnClickListener?) {
        positiveButton.setOnClickListener(listener)
    }

    /** Текст для кнопки */
    fun setPositiveButtonText(resId: Int) {
        positiveButton.setText(resId)
        // Setting text also makes the button visible, so a caller only has to supply a label to
        // reveal a button; nothing in this class hides one again.
        positiveButton.visibility = View.VISIBLE
    }
    /**
     * Returns the button itself, so callers can change anything the setters here do not cover.
     */
    fun getPositiveButton():Button{
        return positiveButton
    }
    /** Текст для кнопки */
    fun setNegativeButtonText(resId: Int) {
        negativeButton.setText(resId)
        negativeButton.visibility = View.VISIBLE
    }

    /** Текст для кнопки */
    fun setNeutralButtonText(resId: Int) {
        neutralButton.setText(resId)
        neutralButton.visibility = View.VISIBLE
    }


    companion object {
        private val ATTRS = intArrayOf(
            AttrIds.bannerText,
        )
    }
}
