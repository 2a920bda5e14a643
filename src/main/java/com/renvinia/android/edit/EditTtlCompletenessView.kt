/*
 * Provides a form row that picks a two-option completeness value on a segmented control and tracks
 * a has-box switch. Choosing a segment sets the switch (loose turns it off, new turns it on) and
 * then reports the completeness to the listener. Switch changes report separately through the
 * has-box callback. Programmatic selection can detach the group handler, so that no callbacks or
 * switch changes follow.
 */
package com.renvinia.android.edit

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.renvinia.android.enums.GameCompleteness
import com.renvinia.javamobile.android.games.R
import info.hoang8f.android.segmented.SegmentedGroup

class EditTtlCompletenessView : LinearLayout, Clearable, Validatable {
    lateinit var titleTextView: TextView
    lateinit var segmentedGroup: SegmentedGroup
    lateinit var hasBoxSwitch: SwitchCompat
    lateinit var hasBoxManualLayout: ViewGroup
    lateinit var hasManualTextView: TextView
    var fieldTitle: String = ""
    var listener: Listener? = null

    interface Listener {
        fun didChangeCompletenessListener(view: EditTtlCompletenessView, completeness: GameCompleteness)
        fun didChangeHasBoxToggle(view: EditTtlCompletenessView)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    /**
     * The title is stored before init runs, so the inflated title view shows it. The XML
     * constructors leave it as an empty string.
     */
    constructor(context: Context, fieldTitle: String) : super(context) {
        this.fieldTitle = fieldTitle
        init()
    }

    fun init() {
        // Inflation must come before the lookups below, and the group handler is attached only
        // after segmentedGroup is found.
        LayoutInflater.from(context).inflate(R.layout.edit_ttl_completeness, this, true)
        setBackgroundResource(R.drawable.border_bottom)
        orientation = VERTICAL

        hasBoxManualLayout = findViewById(R.id.hasBoxManualLayout)
        segmentedGroup = findViewById(R.id.segmentedgroup)
        hasBoxSwitch = findViewById(R.id.hasBoxCheckBox)

        titleTextView = findViewById(R.id.titleTextView)
        titleTextView.text = fieldTitle

        attachListeners()

        hasBoxSwitch.setOnCheckedChangeListener { _, _ ->
            listener?.didChangeHasBoxToggle(this@EditTtlCompletenessView)
        }
    }

    /**
     * With keepListeners false, the group handler is off while checking, so the switch is left
     * alone and no completeness callback fires. Other enum values leave the selection unchanged.
     */
    fun setCompleteness(completeness: GameCompleteness, keepListeners: Boolean) {
        if (!keepListeners) {
            detachListeners()
        }

        if (completeness == GameCompleteness.LOOSE) {
            segmentedGroup.check(R.id.buttonloose)
        } else if (completeness == GameCompleteness.NEW) {
            segmentedGroup.check(R.id.buttonnew)
        }

        if (!keepListeners) {
            attachListeners()
        }
    }

    /**
     * The getter is renamed on the JVM so it does not clash with getCompleteness().
     */
    val completeness: GameCompleteness @JvmName("completeness") get() = getCompleteness()

    /**
     * Any unrecognised id, including the no-selection state, reads as LOOSE.
     */
    fun getCompleteness(): GameCompleteness {
        return when (segmentedGroup.checkedRadioButtonId) {
            R.id.buttonloose -> GameCompleteness.LOOSE
            R.id.buttonnew -> GameCompleteness.NEW
            else -> GameCompleteness.LOOSE
        }
    }

    /**
     * The switch listener stays attached, so a change here still fires didChangeHasBoxToggle.
     */
    fun setHasBox(hasBox: Boolean) {
        hasBoxSwitch.isChecked = hasBox
    }

    fun hasBox(): Boolean {
        return hasBoxSwitch.isChecked
    }

    private fun attachListeners() {
        segmentedGroup.setOnCheckedChangeListener(onGroupCheckedChangedListener)
    }

    private fun detachListeners() {
        segmentedGroup.setOnCheckedChangeListener(null)
    }

    override fun clearValue() {
        // Resets without a completeness callback, though clearing the switch may still fire the
        // has-box callback.
        setCompleteness(GameCompleteness.LOOSE, false)
        setHasBox(false)
    }

    override fun validateValue() {
        // no need to validate
    }

    /**
     * Detached while handling so nested check changes do not re-enter. For example, tapping new
     * sets the switch on and then reports NEW.
     */
    private val onGroupCheckedChangedListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        detachListeners()

        when (checkedId) {
            R.id.buttonloose -> hasBoxSwitch.isChecked = false
            R.id.buttonnew -> hasBoxSwitch.isChecked = true
        }

        listener?.didChangeCompletenessListener(this, getCompleteness())
        attachListeners()
    }
}
