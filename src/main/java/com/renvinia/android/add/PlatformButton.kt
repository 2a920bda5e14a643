/*
 * A horizontal button that shows a platform's name next to a small icon scaled to fit a 20 dp box,
 * or a fixed label for all platforms when no platform is set. The constructor inflates the layout
 * into the view itself. On API 23 and up, it also adds a rounded, clipped background and the
 * theme's selectable-item drawable as the foreground. Assigning gamePlatform triggers
 * updateContent, which refreshes the text and the icon view.
 */
package com.renvinia.android.add

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renvinia.CLZUtils
import com.renvinia.android.enums.PlatformIcon
import com.renvinia.android.service.GamePlatformSyncService
import com.renvinia.javamobile.android.games.R

class PlatformButton : LinearLayout {
    /**
     * Setting this, even to null, refreshes the label and icon at once; null stands for all
     * platforms.
     */
    var gamePlatform: GamePlatformSyncService.GamePlatform? = null
        set(platform) {
            field = platform
            updateContent()
        }

    private val platformImageView: ImageView
    private val platformTextView: TextView

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.platformbutton, this, true)
        setOrientation(HORIZONTAL)

        platformImageView = findViewById(R.id.platformImageView)
        platformTextView = findViewById(R.id.platformTextView)

        // The foreground property exists on a plain View only from API 23, so older versions keep
        // the inflated look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            background = resources.getDrawable(com.renvinia.R.drawable.rounded_background_transparent)
            setClipToOutline(true)

            val attrs = context.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
            val drawable = attrs.getDrawable(0)
            // The styled attribute array is recycled once its single drawable has been read.
            attrs.recycle()
            foreground = drawable
        }
    }

    private fun updateContent() {
        // Both limits use the same pixel value, so the icon fits a square box.
        val maxHeight = CLZUtils.convertDpToPixel(20)
        val maxWidth = maxHeight

        val platform = gamePlatform
        if (platform != null) {
            platformTextView.setText(platform.displayName)

            // The icon is looked up by display name; a name with no icon hides the image view.
            val icon = PlatformIcon.iconForFormatName(platform.displayName)
            if (icon != null) {
                val drawable = context.getResources().getDrawable(icon.resourceID)
                if (drawable != null) {
                    var iconWidth = drawable.intrinsicWidth.toFloat()
                    var iconHeight = drawable.intrinsicHeight.toFloat()
                    // A zero size is raised to 1 so the scale ratios below never divide by zero.
                    if (iconWidth == 0f) iconWidth = 1f
                    if (iconHeight == 0f) iconHeight = 1f

                    var newWidth: Int
                    var newHeight: Int
                    // The longer side is pinned to the box and the other side scaled by the same
                    // ratio, using float division (Int / Float). For example, if 20 dp is 60 px, a
                    // 120x60 icon becomes 60x30.
                    if (iconWidth > iconHeight) {
                        newWidth = maxWidth
                        newHeight = (iconHeight * (maxHeight / iconWidth)).toInt()
                    } else {
                        newHeight = maxHeight
                        newWidth = (iconWidth * (maxWidth / iconHeight)).toInt()
                    }
                    drawable.setBounds(0, 0, newWidth, newHeight)
                    platformImageView.setImageDrawable(drawable)
                    platformImageView.setVisibility(VISIBLE)
                }
            } else {
                // Resource 0 clears any icon left over from an earlier platform.
                platformImageView.setImageResource(0)
                platformImageView.setVisibility(GONE)
            }
        } else {
            platformTextView.setText("All Platforms")
            platformImageView.setImageResource(0)
            platformImageView.setVisibility(GONE)
        }
    }
}
