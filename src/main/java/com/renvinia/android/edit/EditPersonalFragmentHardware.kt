/*
 * Builds a personal-fields edit form as a scrolling vertical column, with one arrangement for
 * phones and a wider one for tablets. Both builders take the edit views the base fragment provides
 * (collection status, index, quantity, location, owner, rating, tags, notes). They give each view
 * fresh LinearLayout params and dp margins and add the views row by row. Each scroll view then
 * pads its bottom by the system-bar inset on top of its starting padding, so the last field can
 * scroll clear of the bottom bar.
 */
package com.renvinia.android.edit

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.core.view.WindowInsetsCompat

import com.renvinia.CLZUtils
import com.renvinia.android.util.InitialPadding
import com.renvinia.android.util.doOnApplyWindowInsetsPadding

/**
 * Supplies only the two view hierarchies and their inset handling. The edit views, setMarginsDp
 * and standardMarginParams all come from the base fragment.
 */
class EditPersonalFragmentHardware : EditPersonalFragment() {

    /**
     * Phone order: collection status at full width, then index beside quantity, then location
     * beside owner, then rating, tags and notes each at full width.
     */
    override fun getViewHierarchyForPhone(context: Context): View {
        val scrollView = ScrollView(context)

        val verticalLayout = LinearLayout(context)
        // A ScrollView holds a single direct child, so every field goes into this column rather
        // than into the scroll view itself.
        scrollView.addView(verticalLayout)
        verticalLayout.orientation = LinearLayout.VERTICAL

        run {
            val collectionStatusEdit = collectionStatusEdit
            val params =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(54), 0.0f)
            setMarginsDp(params, 4, 4, 4, 2)
            collectionStatusEdit.layoutParams = params

            verticalLayout.addView(collectionStatusEdit)
        }

        run {
            val horizontalLayout = LinearLayout(context)
            horizontalLayout.orientation = LinearLayout.HORIZONTAL
            horizontalLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f)

            run {
                val indexEdit = indexEdit
                // Width 0 with weight 1 on both fields makes index and quantity split the row
                // evenly whatever their content. Each gets half the space left after margins.
                val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
                setMarginsDp(params, 4, 2)
                indexEdit.layoutParams = params

                horizontalLayout.addView(indexEdit)
            }

            run {
                val quantityEdit = quantityEdit
                val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
                setMarginsDp(params, 4, 2)
                quantityEdit.layoutParams = params

                horizontalLayout.addView(quantityEdit)
            }

            verticalLayout.addView(horizontalLayout)
        }

        run {
            val horizontalLayout = LinearLayout(context)
            horizontalLayout.orientation = LinearLayout.HORIZONTAL
            horizontalLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f)

            run {
                val locationEdit = locationEdit
                // Location and owner use the same zero-width, equal-weight rule, so they also
                // share their row in halves.
                val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
                setMarginsDp(params, 4, 2)
                locationEdit.layoutParams = params

                horizontalLayout.addView(locationEdit)
            }

            run {
                val ownerEdit = ownerEdit
                val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
                setMarginsDp(params, 4, 2)
                ownerEdit.layoutParams = params

                horizontalLayout.addView(ownerEdit)
            }

            verticalLayout.addView(horizontalLayout)
        }

        run {
            val ratingEdit = ratingEdit
            val params =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(54), 1.0f)
            setMarginsDp(params, 4, 4, 4, 2)
            ratingEdit.layoutParams = params

            verticalLayout.addView(ratingEdit)
        }

        run {
            val tagEdit = tagEdit
            val params =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f)
            setMarginsDp(params, 4, 4, 4, 2)
            tagEdit.layoutParams = params

            verticalLayout.addView(tagEdit)
        }

        verticalLayout.addView(notesEdit, standardMarginParams)

        // Turning off clipping lets scrolled content draw through the bottom padding that the
        // inset adds, instead of being cut off at the padding edge.
        scrollView.clipToPadding = false
        scrollView.doOnApplyWindowInsetsPadding { view: View, insets: WindowInsetsCompat, initialPadding: InitialPadding ->
            applyPhoneInsets(view, insets, initialPadding)
        }

        return scrollView
    }

    /**
     * Only the bottom padding changes. It is the initial bottom padding plus the system-bar bottom
     * inset, not the current padding plus the inset, so repeated inset passes do not stack. For
     * example, an initial padding of 0 and a 48 px bar gives 48 on every pass.
     */
    private fun applyPhoneInsets(view: View, windowInsets: WindowInsetsCompat, initialPadding: InitialPadding) {
        // Only system bars count here. The other inset types are ignored, and the left, top and
        // right padding stay as they are.
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

        view.setPadding(
            view.paddingLeft,
            view.paddingTop,
            view.paddingRight,
            initialPadding.bottom + insets.bottom
        )
    }

    /**
     * Tablet order: collection status shares the first row with fixed-width index and quantity
     * boxes, then location and owner split the second row, then rating, tags and notes span the
     * full width.
     */
    override fun getViewHierarchyForTablet(context: Context): View {
        val scrollView = ScrollView(context)

        val verticalLayout = LinearLayout(context)
        scrollView.addView(verticalLayout)
        verticalLayout.orientation = LinearLayout.VERTICAL

        run {
            val horizontalLayout = LinearLayout(context)
            // This row never sets an orientation, so it uses LinearLayout's default, which is
            // horizontal.
            horizontalLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f)

            run {
                val collectionStatusEdit = collectionStatusEdit
                // Width 0 with weight 1 lets collection status take all the row width left after
                // the two fixed 84 dp fields and their margins.
                val params =
                    LinearLayout.LayoutParams(0, CLZUtils.convertDpToPixel(54), 1.0f)
                setMarginsDp(params, 4, 7, 4, 2)
                collectionStatusEdit.layoutParams = params

                horizontalLayout.addView(collectionStatusEdit)
            }

            run {
                val indexEdit = indexEdit
                val params = LinearLayout.LayoutParams(
                    CLZUtils.convertDpToPixel(84),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    0.0f
                )
                setMarginsDp(params, 4, 2)
                indexEdit.layoutParams = params

                horizontalLayout.addView(indexEdit)
            }

            run {
                val quantityEdit = quantityEdit
                val params = LinearLayout.LayoutParams(
                    CLZUtils.convertDpToPixel(84),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    0.0f
                )
                setMarginsDp(params, 4, 2)
                quantityEdit.layoutParams = params

                horizontalLayout.addView(quantityEdit)
            }

            verticalLayout.addView(horizontalLayout)
        }

        run {
            val horizontalLayout = LinearLayout(context)
            horizontalLayout.orientation = LinearLayout.HORIZONTAL
            horizontalLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f)

            run {
                val locationEdit = locationEdit
                val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
                setMarginsDp(params, 4, 2)
                locationEdit.layoutParams = params

                horizontalLayout.addView(locationEdit)
            }

            run {
                val ownerEdit = ownerEdit
                val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
                setMarginsDp(params, 4, 2)
                ownerEdit.layoutParams = params

                horizontalLayout.addView(ownerEdit)
            }

            verticalLayout.addView(horizontalLayout)
        }

        run {
            val ratingEdit = ratingEdit
            val params =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(54), 1.0f)
            setMarginsDp(params, 4, 4, 4, 2)
            ratingEdit.layoutParams = params

            verticalLayout.addView(ratingEdit)
        }

        // On tablets, tags and notes both use the base fragment's standardMarginParams instead of
        // params built here.
        verticalLayout.addView(tagEdit, standardMarginParams)
        verticalLayout.addView(notesEdit, standardMarginParams)

        scrollView.clipToPadding = false
        scrollView.doOnApplyWindowInsetsPadding { view: View, insets: WindowInsetsCompat, initialPadding: InitialPadding ->
            applyTabletInsets(view, insets, initialPadding)
        }

        return scrollView
    }

    /**
     * Follows the same rule as applyPhoneInsets: bottom padding becomes the initial bottom plus
     * the system-bar bottom, and the other sides are untouched.
     */
    private fun applyTabletInsets(view: View, windowInsets: WindowInsetsCompat, initialPadding: InitialPadding) {
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

        view.setPadding(
            view.paddingLeft,
            view.paddingTop,
            view.paddingRight,
            initialPadding.bottom + insets.bottom
        )
    }
}
