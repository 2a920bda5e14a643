/*
 * Compound edit field that pairs a completeness choice in a segmented radio group with box and
 * manual switches. Picking a completeness through the group sets both switches to a matching
 * default and then notifies the listener. setCompleteness can set the group without that side
 * effect by detaching the group listener around the change. Switch changes are always reported to
 * the listener, including changes made in code.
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

class EditCompletenessView : LinearLayout, Clearable, Validatable
{
    private lateinit var titleTextView: TextView
    lateinit var hasBoxSwitch : SwitchCompat
    lateinit var hasManualSwitch : SwitchCompat
    lateinit var segmentedGroup : SegmentedGroup

    // Looked up in init but not otherwise used in the code shown.
    private var hasBoxManualLayout: ViewGroup? = null
    private var hasManualTextView: TextView? = null

    // Read only once, in init. The XML constructors leave it empty, and assigning it later does
    // not update the title view.
    var fieldTitle: String = ""
    var listener: EditCompletenessViewListener? = null


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    {
        init()
    }

    constructor(context: Context, attrs:AttributeSet?, defStyleAttr:Int) : super(context, attrs, defStyleAttr)
    {
        init()
    }

    // Sets fieldTitle before init so that the inflated title shows it.
    constructor(context: Context, fieldTitle: String) : super(context)
    {
        this.fieldTitle = fieldTitle

        init()
    }


    fun init()
    {
        LayoutInflater.from(context).inflate(R.layout.edit_completeness,this,true)
        setBackgroundResource(R.drawable.edit_layout_selector)
        orientation = VERTICAL

        hasBoxManualLayout 	= findViewById(R.id.hasBoxManualLayout)
        segmentedGroup 		= findViewById(R.id.segmentedgroup)
        hasBoxSwitch 		= findViewById(R.id.hasBoxCheckBox)
        hasManualSwitch 	= findViewById(R.id.hasManualCheckBox)
        titleTextView       = findViewById(R.id.titleTextView)
        hasManualTextView   = findViewById(R.id.hasManualTextView)

        titleTextView.text  = fieldTitle

        attachListeners() // segmentedGroup changes

        // These listeners stay attached throughout, so setHasBox, setHasManual and the group's
        // auto-toggle all trigger these callbacks.
        hasBoxSwitch.setOnCheckedChangeListener({_, _ ->
            listener?.didChangeHasBoxToggle(this)
        })
        hasManualSwitch.setOnCheckedChangeListener({ _, _ ->
            listener?.didChangeHasManualToggle(this)
        })
     }

    // When keepListeners is false, the group listener is removed so that the check neither resets
    // the switches nor calls didChangeCompletenessListener. A value outside the five cases leaves
    // the selection unchanged.
    fun setCompleteness(completeness: GameCompleteness, keepListeners: Boolean)
    {
        if (!keepListeners) { detachListeners() }
        if (completeness === GameCompleteness.NA) { segmentedGroup.check(R.id.buttonna) }
        else if (completeness === GameCompleteness.LOOSE) { segmentedGroup.check(R.id.buttonloose) }
        else if (completeness === GameCompleteness.CIB) { segmentedGroup.check(R.id.buttoncib) }
        else if (completeness === GameCompleteness.NEW) { segmentedGroup.check(R.id.buttonnew) }
        else if (completeness === GameCompleteness.GRADED) { segmentedGroup.check(R.id.buttongraded) }
        if (!keepListeners) { attachListeners() }
    }

    val completeness: GameCompleteness @JvmName("completeness") get() = getCompleteness()

    // No selection (id -1) or an unknown id maps to NA.
    fun getCompleteness() : GameCompleteness = when(segmentedGroup.checkedRadioButtonId)
    {
        R.id.buttoncib      -> GameCompleteness.CIB
        R.id.buttongraded   -> GameCompleteness.GRADED
        R.id.buttonloose    -> GameCompleteness.LOOSE
        R.id.buttonna       -> GameCompleteness.NA
        R.id.buttonnew      -> GameCompleteness.NEW
        else                -> GameCompleteness.NA
    }

    fun setHasBox(value: Boolean)
    {
        hasBoxSwitch.isChecked = value
    }

    fun setHasManual(value: Boolean)
    {
        hasManualSwitch.isChecked = value
    }

    fun hasBox(): Boolean = hasBoxSwitch.isChecked

    fun hasManual(): Boolean = hasManualSwitch.isChecked


    private fun attachListeners()
    {
        segmentedGroup.setOnCheckedChangeListener(onGroupCheckedChangedListener)
    }

    private fun detachListeners()
    {
        segmentedGroup.setOnCheckedChangeListener(null)
    }

    // Detaches itself first so the nested updates cannot re-enter it. For example, choosing Loose
    // turns off both switches, CIB turns both on, and NA leaves them as they were.
    private val onGroupCheckedChangedListener = RadioGroup.OnCheckedChangeListener { _, checkedId ->
        detachListeners()

        when (checkedId) {
            R.id.buttoncib, R.id.buttongraded, R.id.buttonnew -> {
                hasBoxSwitch.isChecked = true
                hasManualSwitch.isChecked = true
            }
            R.id.buttonloose -> {
                hasBoxSwitch.isChecked = false
                hasManualSwitch.isChecked = false
            }
        }

        listener?.didChangeCompletenessListener(this, getCompleteness())

        attachListeners()
    }

    interface EditCompletenessViewListener
    {
        fun didChangeCompletenessListener(completenessView: EditCompletenessView, completeness: GameCompleteness)
        fun didChangeHasBoxToggle(completenessView: EditCompletenessView)
        fun didChangeHasManualToggle(completenessView: EditCompletenessView)
    }

    // Selects CIB silently, then clears the switches. The switches are set last so they end up
    // false, and each one still fires its toggle callback.
    override fun clearValue()
    {
        setCompleteness(GameCompleteness.CIB, false)
        setHasBox(false)
        setHasManual(false)
    }

    override fun validateValue()
    {
    }


}
