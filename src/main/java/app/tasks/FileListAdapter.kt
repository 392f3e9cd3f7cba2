/*
 * Backs a RecyclerView list of files in which one reusable row class renders every position. A
 * null entry becomes a header with a title, a URL bar with two buttons, and the live download
 * containers from DownloadUtils. Any other entry becomes a file row with a thumbnail or glyph
 * badge, the name, and size and time details. Layout params for thumbnails and rows are built once
 * in init and shared by every row. Image, video and APK rows start a FileItemTask thread that
 * fills in the thumbnail later.
 */
package app.tasks

import android.graphics.drawable.GradientDrawable
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.layout.Dimens
import app.layout.SettingsRow
import app.layout.StyledTextView
import br.marcelo.monumentbrowser.DownloadUtils
import br.marcelo.monumentbrowser.MainActivity
import br.marcelo.monumentbrowser.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * RecyclerView adapter for the file-manager panel.
 * A null entry in the list is shown as the header row.
 */
class FileListAdapter(
    val activity: MainActivity,
    val folderName: String?,
    val files: ArrayList<File>?,
    parent: RecyclerView?
) : RecyclerView.Adapter<FileListAdapter.FileViewHolder>() {

    /**
     * Thumbnail side in pixels, 80% of 60 dp and truncated by toInt: at density 2.0 this gives 60
     * × 2 × 0.8 = 96.
     */
    var thumbSize: Int = (60 * Dimens.density * 0.8).toInt()
    /**
     * thumbParams and rowParams are single instances handed to every row, so changing a field on
     * either one affects all rows using it.
     */
    var thumbParams: LinearLayout.LayoutParams
    var rowParams: LinearLayout.LayoutParams
    /**
     * Holds whichever row last bound the null entry. It stays null until a header is bound.
     */
    var headerView: FileItemView? = null
    /**
     * Applied as the margin above and below the header title.
     */
    var verticalMargin: Int = Dimens.padding

    /** Owns one row view (each file row OR the header row). */
    inner class FileViewHolder(val item: FileItemView) : RecyclerView.ViewHolder(item)

    /** A single row in the list – either the header or a file entry. */
    inner class FileItemView(var xcontext: MainActivity) : TouchTrackingLayout(xcontext) {
        var animator: ViewPropertyAnimator? = null

        /**
         * Left empty, so calling clearAnimation on a row does nothing.
         */
        override fun clearAnimation() {
        }

        /**
         * Rebuilds the row from scratch on every bind. Listeners and children are removed first,
         * so a recycled row keeps nothing from the file it showed before.
         */
        fun setFile(file: File?) {
            setOnClickListener(null as View.OnClickListener?)
            setOnLongClickListener(null as View.OnLongClickListener?)
            removeAllViews()
            requestLayout()
            if (file == null) {
                headerView = this
                orientation = LinearLayout.VERTICAL
                layoutParams = LinearLayout.LayoutParams(-1, -2)
                // A null folderName selects the downloads title and any other value the archives
                // title. The folderName text itself is never shown.
                val headerText = if (folderName == null) {
                    xcontext.getString(R.string.downloads)
                } else {
                    xcontext.getString(R.string.archives)
                }
                val headerTextView = xcontext.createHeader(headerText, this)
                // bigSpace, twice largeSpace, is both the button side and the edit text height.
                // The bar is verticalPadding taller than that.
                val bigSpace = Dimens.largeSpace * 2
                val searchBarLayoutParams = RelativeLayout.LayoutParams(-1, bigSpace + Dimens.verticalPadding)
                searchBarLayoutParams.setMargins(0, Dimens.largeSpace, 0, bigSpace)
                val searchBar = RelativeLayout(xcontext)
                searchBar.gravity = 16
                searchBar.layoutParams = searchBarLayoutParams
                val editTextParams = RelativeLayout.LayoutParams(-1, bigSpace)
                // The right margin, one button width plus smallSpace, and the extra bigSpace of
                // right padding leave room at that end for the buttons that share the bar.
                editTextParams.setMargins(Dimens.largeSpace, Dimens.smallSpace, bigSpace + Dimens.smallSpace, Dimens.smallSpace)
                val urlEditText = EditText(xcontext)
                urlEditText.textSize = 13.8f
                Dimens.elevation.applyElevation(urlEditText, 5.0f)
                urlEditText.setSingleLine()
                urlEditText.setSelectAllOnFocus(true)
                urlEditText.setHint(context.getString(R.string.URL))
                urlEditText.layoutParams = editTextParams
                urlEditText.gravity = 16
                urlEditText.imeOptions = 6
                urlEditText.setPadding(Dimens.padding, 0, Dimens.padding + bigSpace, 0)
                urlEditText.inputType = urlEditText.inputType or InputType.TYPE_TEXT_VARIATION_URI
                val addressDrawable = GradientDrawable()
                addressDrawable.setColor(-1)
                addressDrawable.cornerRadius = Dimens.dpToPx(40.0f)
                urlEditText.background = addressDrawable
                searchBar.addView(urlEditText)
                val goButtonParams = RelativeLayout.LayoutParams(bigSpace, bigSpace)
                // Both buttons are bigSpace square and get the same rule. The go button's right
                // margin is bigSpace more than the downloads button's, which moves it one button
                // width further from that edge.
                goButtonParams.setMargins(Dimens.smallSpace, Dimens.smallSpace, bigSpace + Dimens.smallSpace, Dimens.smallSpace)
                goButtonParams.addRule(11)
                val goButton = SettingsRow(58298, 20.0f, 0, xcontext)
                goButton.layoutParams = goButtonParams
                goButton.gravity = 17
                Dimens.elevation.applyElevation(goButton, 6.0f)
                goButton.setTextColor(-16215841)
                searchBar.addView(goButton)
                val downloadsButtonParams = RelativeLayout.LayoutParams(bigSpace, bigSpace)
                downloadsButtonParams.setMargins(Dimens.smallSpace, Dimens.smallSpace, Dimens.smallSpace, Dimens.smallSpace)
                downloadsButtonParams.addRule(11)
                val downloadsFolderButton = SettingsRow(59506, 20.0f, 0, xcontext)
                downloadsFolderButton.layoutParams = downloadsButtonParams
                downloadsFolderButton.gravity = 17
                Dimens.elevation.applyElevation(downloadsFolderButton, 6.0f)
                downloadsFolderButton.setTextColor(-16215841)
                searchBar.addView(downloadsFolderButton)
                addView(searchBar)

                // The downloads button acts on this row and the adapter, and the go button on the
                // typed URL. The keyboard action in the field clicks the go button through
                // EditorActionHandler type 1, so both paths reach the same handler.
                downloadsFolderButton.setOnClickListener(
                    ActionClickListener(5, this, this@FileListAdapter))
                goButton.setOnClickListener(
                    ActionClickListener(6, urlEditText, this))
                urlEditText.setOnEditorActionListener(
                    EditorActionHandler(1, goButton))

                val headerParams = headerTextView.layoutParams as LinearLayout.LayoutParams
                headerParams.setMargins(Dimens.padding, verticalMargin, Dimens.padding, verticalMargin)
                headerTextView.requestLayout()

                // Each download container is detached from wherever it was shown and attached to
                // this header. A view has only one parent, so the downloads appear only in the
                // header bound last. The old parent is emptied completely, not just of this
                // container.
                val downloadList = DownloadUtils.downloads
                if (downloadList != null) {
                    try {
                        for (download in downloadList) {
                            try {
                                val parent = download.container.parent
                                if (parent != null) {
                                    (parent as ViewGroup).removeView(download.container)
                                    parent.removeAllViews()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // onStart runs before the container is shown in this row.
                            download.onStart?.run()
                            addView(download.container)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // The header has no background, unlike file rows, which get the pressed effect
                // below.
                setBackground(null)
            } else {
                orientation = LinearLayout.HORIZONTAL
                gravity = 16
                layoutParams = rowParams
                val fileName = file.name
                val lowercaseFileName = fileName.lowercase(Locale.getDefault())

                // Suffixes are checked on the lowercased name in the order image, video, APK. For
                // example "Clip.MP4" becomes "clip.mp4" and kind 2. Anything else is kind 0.
                val fileType = when {
                    IMAGE_EXT.any { lowercaseFileName.endsWith(it) } -> 1
                    VIDEO_EXT.any { lowercaseFileName.endsWith(it) } -> 2
                    lowercaseFileName.endsWith(".apk") -> 3
                    else -> 0
                }

                // Kinds 1 to 3 get an empty ImageView and a new thread to fill it. Each rebind of
                // the row starts another thread.
                if (fileType != 0) {
                    val imageView = ImageView(xcontext)
                    imageView.minimumWidth = thumbSize
                    imageView.minimumHeight = imageView.minimumWidth
                    imageView.layoutParams = thumbParams
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    Dimens.elevation.applyElevation(imageView, Dimens.dpToPx(15.0f))
                    addView(imageView, 0)
                    val t = FileItemTask(this, file, fileType, imageView)
                    Thread(t).start()
                } else {
                    // Kind 0 files get a round glyph badge in the theme's first status color
                    // instead of a thumbnail.
                    val iconTextView = StyledTextView.createTitleView(xcontext)
                    iconTextView.textSize = 28.0f
                    iconTextView.typeface = Dimens.iconTypeface
                    iconTextView.layoutParams = thumbParams
                    iconTextView.minimumWidth = thumbSize
                    iconTextView.minimumHeight = iconTextView.minimumWidth
                    val iconDrawable = GradientDrawable()
                    iconDrawable.setColor(StatusBarTheme.statusColors[StatusBarTheme.themeIndex][0])
                    iconDrawable.cornerRadius = Dimens.dpToPx(50.0f)
                    iconTextView.background = iconDrawable
                    Dimens.elevation.applyElevation(iconTextView, Dimens.dpToPx(15.0f))
                    if (fileType == 2) {
                        iconTextView.setText("\ue404")
                        iconTextView.setTextColor(-65536)
                    } else {
                        iconTextView.setText("\ue24d")
                        iconTextView.setTextColor(-16229698)
                    }
                    // Index 0 places the thumbnail or badge before the text column that is added
                    // last.
                    addView(iconTextView, 0)
                }

                // The time comes from lastModified in the default time zone. A missing file
                // reports 0 there, so the start of the epoch is shown.
                val calendar = Calendar.getInstance()
                calendar.setTime(Date(file.lastModified()))
                val textLayout = LinearLayout(xcontext)
                textLayout.orientation = LinearLayout.VERTICAL
                val nameTextView = StyledTextView(xcontext)
                nameTextView.text = file.name
                nameTextView.maxLines = 1
                nameTextView.ellipsize = TextUtils.TruncateAt.END
                nameTextView.setTextColor(StatusBarTheme.getAccentColor())
                nameTextView.setPadding(Dimens.padding, Dimens.padding, Dimens.padding, Dimens.smallSpace)
                textLayout.addView(nameTextView)
                val detailsTextView = StyledTextView(xcontext)
                val size = DownloadUtils.formatSize(file.length())
                val formattedTime = MainActivity.formatTime(calendar)
                // The month abbreviation follows the default locale, like the lowercasing above.
                val monthName = SimpleDateFormat("MMM").format(calendar.time)
                detailsTextView.text = "$size $formattedTime - $monthName ${calendar.get(5)} ${calendar.get(1)}"
                detailsTextView.textSize = 13.5f
                detailsTextView.alpha = 0.8f
                detailsTextView.maxLines = 1
                detailsTextView.ellipsize = TextUtils.TruncateAt.END
                detailsTextView.setTextColor(StatusBarTheme.getAccentColor())
                detailsTextView.setPadding(Dimens.padding, 0, Dimens.padding, Dimens.padding)
                textLayout.addView(detailsTextView)
                // A tap goes to ActionClickListener with type 4 and the file. The long-press
                // handler also gets the text column and the adapter.
                val fileClickListener = ActionClickListener(4, file, this)
                setOnClickListener(fileClickListener)
                setOnLongClickListener(LongClickHandler(this, file, textLayout, this@FileListAdapter))
                addView(textLayout)
                setBackgroundResource(R.drawable.pressed_effect_cyan)
                val background = background
                // An alpha of 220 of 255 makes the pressed-effect background about 86% opaque.
                background.alpha = 220
            }
        }
    }

    companion object {
        /**
         * Names are lowercased before matching, so the lists hold lower case only. Matching is by
         * suffix, so "a.jpg.txt" is kind 0.
         */
        private val IMAGE_EXT = listOf(".jpg", ".jpeg", ".png", ".webp", ".gif", ".bmp")
        private val VIDEO_EXT = listOf(".mp4", ".mkv", ".webm", ".avi", ".ts", ".m2ts", ".mts", ".vp9")
    }

    /**
     * files must not be null: a null list throws as soon as the RecyclerView asks for the count.
     */
    override fun getItemCount(): Int = files!!.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val activity = activity
        // Every view type gets the same row class. Whether it becomes a header or a file row is
        // decided later, in setFile.
        val item = FileItemView(activity)
        return FileViewHolder(item)
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        // Positions map straight into files, so the header appears wherever a null sits in the
        // list.
        holder.item.setFile(files!![position])
    }

    override fun onViewRecycled(holder: FileViewHolder) {
    }

    /**
     * Runs after the property initializers above, so thumbSize is already set when thumbParams is
     * built.
     */
    init {
        thumbParams = LinearLayout.LayoutParams(thumbSize, thumbSize)
        thumbParams.setMargins(Dimens.padding, Dimens.padding, Dimens.padding, Dimens.padding)
        rowParams = LinearLayout.LayoutParams(-1, -2)
        rowParams.setMargins(Dimens.padding, 0, Dimens.padding, Dimens.verticalPadding)
    }
}
