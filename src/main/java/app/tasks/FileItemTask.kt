/*
 * Runnable with two jobs, chosen by the constructor used. One builds a history section in the
 * activity's history container: a hidden collapsed row plus a panel holding a label row. The other
 * renders a thumbnail bitmap for a file row and posts it to the UI thread. Both jobs keep their
 * inputs in the same five fields, whose meaning depends on type: number is a width for sections
 * but a file kind for thumbnails, and extra holds a title function or the target ImageView.
 * FileListAdapter starts the thumbnail job on a new Thread for each row.
 */
package app.tasks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.media.ThumbnailUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.layout.Dimens
import app.layout.StyledTextView
import app.layout.TouchLabelLayout
import app.tasks.FileListAdapter.FileItemView
import br.marcelo.monumentbrowser.MainActivity
import br.marcelo.monumentbrowser.R
import java.io.File

/**
 * type 0: builds a collapsible section for a file and adds it to the activity.
 * type 1: loads the thumbnail of a file row (number: 1 image, 2 video, 3 apk).
 */
class FileItemTask : Runnable {
    val  type: Int
    val  target: Any
    val  extra: Any
    /**
     * For type 0 this is a pixel width, used as both the minimum and maximum width of the label,
     * which fixes the label to exactly that width.
     */
    val  number: Int
    val  file: File

    constructor(mainActivity: MainActivity, getTitle: () -> String, width: Int, file: File) {
        type = 0
        target = mainActivity
        extra = getTitle
        number = width
        this.file = file
    }

    constructor(fileItemView: FileItemView, file: File, fileType: Int, imageView: ImageView) {
        type = 1
        target = fileItemView
        this.file = file
        number = fileType
        extra = imageView
    }

    /**
     * Type 0 is checked first and returns at the end of its branch. Every other type falls through
     * to the thumbnail path.
     */
    override fun run() {
        if (type == 0) {
            val mainActivity: MainActivity = target as MainActivity
            @Suppress("UNCHECKED_CAST")
            val getTitle = extra as () -> String
            // Any failure while building is swallowed, so a partly built collapsed row can remain
            // in the history container.
            try {
                // This collapsed row is hidden below and added to the container before the panel,
                // so it comes ahead of the panel in child order.
                val linearLayout = TouchTrackingLayout(mainActivity)
                linearLayout.setBackgroundResource(R.drawable.pressed_effect_cyan)
                linearLayout.orientation = LinearLayout.HORIZONTAL
                linearLayout.gravity = 16
                linearLayout.setPadding(Dimens.smallSpace, Dimens.verticalPadding, 0, Dimens.padding)
                val styledTextView = StyledTextView(mainActivity, -16070706)
                styledTextView.setText("\ue8b5")
                styledTextView.typeface = Dimens.iconTypeface
                styledTextView.setPadding(Dimens.smallSpace, 0, Dimens.padding, 0)
                linearLayout.addView(styledTextView)
                val styledTextView2 = StyledTextView(mainActivity, StatusBarTheme.getAccentColor())
                styledTextView2.textSize = 18.0f
                styledTextView2.setText("\ue5cf")
                styledTextView2.typeface = Dimens.iconTypeface
                styledTextView2.setPadding(0, 0, Dimens.padding, 0)
                linearLayout.addView(styledTextView2)
                linearLayout.visibility = View.GONE
                val rootLayout = mainActivity.historyContainer
                rootLayout?.addView(linearLayout)
                val panelLayout = mainActivity.createPanelLayout()
                val layoutParams = panelLayout.getLayoutParams() as LinearLayout.LayoutParams
                val elevation = Dimens.smallSpace
                layoutParams.setMargins(0, elevation, 0, elevation)
                panelLayout.background.alpha = 150
                // getTitle is called only once, here, so the label keeps the text it returned at
                // build time.
                val touchLabelLayout = TouchLabelLayout(mainActivity, getTitle())
                touchLabelLayout.setPadding(Dimens.smallSpace, Dimens.verticalPadding, 0, Dimens.verticalPadding)
                touchLabelLayout.orientation = LinearLayout.HORIZONTAL
                touchLabelLayout.gravity = 16
                touchLabelLayout.label.maxWidth = number
                touchLabelLayout.label.minimumWidth = number
                // The collapsed row gets a clone of the label, inserted at index 1 between its two
                // glyphs, so both rows show the same title at the same fixed width.
                val clone = touchLabelLayout.label.clone()
                clone.maxWidth = number
                clone.minimumWidth = number
                linearLayout.addView(clone, 1)
                // The glyph clones go into the label row at indices 0 and 2. They are taken before
                // the second glyph's text is changed two lines down, so the panel's row keeps the
                // first glyph while the collapsed row shows the new one.
                touchLabelLayout.addView(styledTextView.clone(), 0)
                touchLabelLayout.addView(styledTextView2.clone(), 2)
                styledTextView2.text = "\ue5ce"
                panelLayout.addView(touchLabelLayout)
                touchLabelLayout.setOnClickListener(SectionClickListener(linearLayout, touchLabelLayout, mainActivity, file, panelLayout, 0))
                linearLayout.setOnClickListener(ToggleSectionClickListener(linearLayout, touchLabelLayout, panelLayout, 0))
                linearLayout.setOnLongClickListener(LongClickHandler(linearLayout, panelLayout, mainActivity, file))
                // The two long-click handlers get the collapsed row and the panel in swapped
                // argument order.
                touchLabelLayout.setOnLongClickListener(LongClickHandler(panelLayout, touchLabelLayout, mainActivity, file))
                // The panel starts transparent, 320 px to the right, then slides to x 0 while
                // fading in. Without a history container it is never added.
                panelLayout.alpha = 0.0f
                panelLayout.setX(320.0f)
                val rootLayout2 = mainActivity.historyContainer
                if (rootLayout2 != null) {
                    rootLayout2.addView(panelLayout)
                    panelLayout.animate().x(0.0f).alpha(1.0f).start()
                }
            } catch (ex: Exception) {
            }
            return
        }
        val fileItemView = target as FileItemView
        // Stays null when the kind is not 1 to 3 or when the APK branch throws. Null is still
        // posted to the UI thread.
        var thumb: Bitmap? = null
        val context = fileItemView.xcontext
        if (number == 1) {
            val options = BitmapFactory.Options()
            // The bounds are read first, so the image is decoded at about 128 px high, then
            // reduced to a 64 × 64 pixel thumbnail.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.path, options)
            // A 1024 px tall image gives 8 and decodes at 128 px. One under 128 px tall gives 0,
            // which is raised to 1 so it decodes at full size.
            options.inSampleSize = maxOf(1, options.outHeight / 128)
            options.inJustDecodeBounds = false
            thumb = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(file.path, options), 64, 64)
        } else if (number == 2) {
            thumb = ThumbnailUtils.createVideoThumbnail(file.path, 3)
        } else if (number == 3) {
            try {
                val packageManager = context.getPackageManager()
                val packageArchiveInfo = packageManager.getPackageArchiveInfo(file.path, 0)
                // Both source paths point at the archive so loadIcon reads the icon from that
                // file. A null result throws here, is swallowed, and leaves thumb null.
                packageArchiveInfo!!.applicationInfo!!.sourceDir = file.path
                packageArchiveInfo.applicationInfo!!.publicSourceDir = file.path
                val loadIcon = packageArchiveInfo.applicationInfo!!.loadIcon(packageManager)
                val intrinsicWidth = loadIcon.intrinsicWidth
                // Icons with no intrinsic size report values of 0 or below. Clamping to 1 keeps
                // createBitmap from rejecting the size, so -1 by 48 becomes a 1 by 48 bitmap.
                val width = if (intrinsicWidth <= 0) 1 else intrinsicWidth
                val intrinsicHeight = loadIcon.intrinsicHeight
                val createBitmap = Bitmap.createBitmap(width, if (intrinsicHeight <= 0) 1 else intrinsicHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(createBitmap)
                loadIcon.setBounds(0, 0, canvas.width, canvas.height)
                loadIcon.draw(canvas)
                thumb = createBitmap
            } catch (ex: Exception) {
            }
        }
        // The bitmap, the target ImageView and the row go to BrowserTask with code 11. It runs on
        // the UI thread because views must be changed there.
        fileItemView.xcontext.runOnUiThread(BrowserTask(thumb, extra as ImageView, fileItemView, 11))
    }
}
