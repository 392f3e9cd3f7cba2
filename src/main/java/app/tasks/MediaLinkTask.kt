/*
 * Packs four media-link jobs into one Runnable, and the constructor used fixes which one runs by
 * setting type. Type 0 asks DownloadService to save a download entry. Type 1 opens a two-row popup
 * at the last touch point. Type 2 checks whether a URL serves an m3u8 stream. Type 3 opens an
 * embedded player tab. The six fields mean different things in each branch, and run casts them
 * back. The popup from type 1 gives its first row a new type 3 task that shares the same Ref
 * holders, so it reads what they hold when the row is clicked.
 */
package app.tasks

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.webkit.MimeTypeMap
import androidx.constraintlayout.widget.ConstraintLayout
import app.layout.CustomHomeView
import app.layout.Dimens
import app.layout.PopupDialog
import app.layout.RunnableWrapper
import app.layout.SettingsRow
import br.marcelo.monumentbrowser.BrowserTab
import br.marcelo.monumentbrowser.MainActivity
import br.marcelo.monumentbrowser.R
import br.marcelo.monumentbrowser.downloadService.DownloadService
import kotlin.jvm.internal.Ref
import java.io.File
import java.io.Serializable

class MediaLinkTask : Runnable {
	
	/**
	 * Set only by the constructors. Any value other than 0, 1 or 2 falls through to the player
	 * branch in run.
	 */
	private val type:Int
	private val activity:MainActivity
	/**
	 * payload, extra, extra2 and target are untyped slots that each constructor fills in its own
	 * order; run casts them back by type, so a slot holding the wrong kind of object throws
	 * ClassCastException there.
	 */
	private val payload: Any?
	private val src: String
	private val extra:Serializable?
	private val extra2:Serializable?
	private val target:Any?

	constructor(a: MainActivity, v: CustomHomeView?, u: String, referer: String?, initName: String, menu: PopupDialog) {
		type = 0;
		activity=a
		payload=v
		src=u
		extra=referer
		extra2=initName
		target = menu
	}
	constructor(src: String, referer: String, cookie: String?, activity: MainActivity?, hlsNotFound: Runnable, displayName: String) {
		type = 2
		this.src = src
		this.extra=referer
		this.extra2=cookie
		// A null activity throws NullPointerException here, at construction, rather than later in
		// run.
		this.activity = activity!!
		this.payload = hlsNotFound
		this.target = displayName
	}
	constructor(e: TouchTrackingLayout, activity: MainActivity, multimedia: String, xtype: Ref.ObjectRef<String>, xattr: Ref.ObjectRef<String>, audio: Ref.BooleanRef) {
		type=1;
		payload=e
		this.activity=activity
		src=multimedia
		extra=xtype
		extra2=xattr
		target=audio
	}
	constructor(menu: PopupDialog, activity: MainActivity, multimedia: String, xtype: Ref.ObjectRef<String>, xattr: Ref.ObjectRef<String>, audio: Ref.BooleanRef) {
		type=3
		target = menu
		this.activity=activity
		src=multimedia
		payload=xtype
		extra=xattr
		extra2=audio
	}


	/**
	 * Ref generics are erased, so the casts to Ref.ObjectRef<String> cannot be checked at runtime.
	 */
	@Suppress("UNCHECKED_CAST")
	override fun run() {
		if (type == 0) {
			val a=activity
			val v  = payload as CustomHomeView
			val url=src
			val referer=extra as String?
			val initName=extra2 as String
			val menu=target as PopupDialog
			val u: String = url
			val downloadDir: File = a.getDownloadDir()
			// The target path is the download directory plus the sanitized current text of v;
			// v.value must be non-null or this throws.
			val dlFile: File =
				File(downloadDir, MainActivity.sanitizeFileName(v.value!!))
			val intent = Intent(a, DownloadService::class.java).apply {
				action = "SAVE_HISTORY"
				putExtra("url", u)
				putExtra("Referer", referer)
				// True when the name in the field still equals the initial suggestion, for example
				// both "clip.mp4"; an edited name gives false.
				putExtra("autorename", initName == v.value)
				putExtra("dlfile", dlFile.path)
			}

			a.applicationContext.startService(intent)
			// The menu is dismissed only after the request has been handed to the service.
			menu.dismiss()
		} else if(type == 1){
			val e = payload as TouchTrackingLayout;
			val activity = activity
			val multimedia=src
			val xtype=extra as Ref.ObjectRef<String>
			val xattr=extra2 as Ref.ObjectRef<String>
			val audio=target as Ref.BooleanRef
			// The popup anchor is the view's window position plus the last touch offset inside it:
			// a view at (0, 200) touched at (40, 30) gives (40, 230).
			val pos =
				IntArray(2)
				e.getLocationInWindow(pos)
			pos[0] += e.lastX.toInt()
			pos[1] += e.lastY.toInt()

			val menu1: PopupDialog = PopupDialog.showAtPosition(activity.mainLayout!!, pos, Dimens.dpToPxInt(250), Dimens.dpToPxInt(160))

			val b1 =
				SettingsRow(0xe039 ,menu1.context,activity.getString(R.string.open_media))

			b1.setTextColor(-0xf76f21)
			// The first row reuses this class in type 3 mode with the same Ref holders, so it sees
			// their contents at click time, not at popup time.
			val  b1r=MediaLinkTask(menu1, activity, multimedia, xtype, xattr, audio)
			b1.clickAction=RunnableWrapper(b1r)

			val b2 = SettingsRow(
                0xe80b,
                menu1.context,
                activity.getString(R.string.open_media_external)
            )
			b2.setTextColor(-0xf76f21)
			val  b2r= DispatchRunnable(menu1, audio, multimedia, activity,11);
			b2.clickAction=RunnableWrapper(b2r)
			menu1.addButton(b1)
			menu1.addButton(b2)
			
			menu1.show(activity.overlayLayout!!,null)
		}else if(type == 2){
			val xresUrl = src
			val pageUrl = extra as String
			val cookie=extra2 as String?
			val activity = activity;
			val hlsNotFound=payload as Runnable
			val name=target as String

			try {
				// The range request starts at byte 0 and is used only for its response headers;
				// the connection is closed before branching so nothing stays open.
				val conn = FileUtils.openRangeConnection(xresUrl, pageUrl, cookie, "0")
				val contentType = conn.contentType
				val fileExt =
					MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType)

				conn.disconnect()

				// getExtensionFromMimeType gives null for an unknown content type, which falls to
				// hlsNotFound, as does any exception from the connection. This branch does network
				// I/O, which Android does not allow on the main thread, so the stream task is
				// posted with runOnUiThread while hlsNotFound runs on the calling thread.
				if (fileExt != null && fileExt.contains("m3u8")) {
					activity.runOnUiThread(BrowserTask(activity,name,xresUrl,10))
				} else {
					hlsNotFound.run()
				}

			} catch (e: Exception) {
				hlsNotFound.run()
			}
		}else{
			val menu=target as PopupDialog
			val activity = activity
			val multimedia=src
			val xtype=payload as Ref.ObjectRef<String>
			val xattr=extra as Ref.ObjectRef<String>
			val audio=extra2 as Ref.BooleanRef
			menu.dismiss()

			// The accent index is forced to 1 while the player tab is built and restored
			// afterwards, so only views created in between use that accent.
			val lastColor = StatusBarTheme.accentIndex
			StatusBarTheme.accentIndex = 1;

			val embedded: BrowserTab = BrowserTab(activity)
			embedded.tabStrip = activity.tabStrip
			embedded.tabContainer = activity.mainLayout
			embedded.showAsCard(false)
			// Lets the player start playback without a user tap.
			embedded.webView!!.settings.mediaPlaybackRequiresUserGesture = false
			embedded.webView!!.applySettings()

			var content = FileUtils.readAsset(activity, "pages/player.html")
			// Only the media URL is HTML-escaped; the type and extra-attribute text go into the
			// template as given.
			content = content.replace("CONTENT_URL", TextUtils.htmlEncode(multimedia))
			content = content.replace("XTYPE", xtype.element)
			content = content.replace("XEXTRA_ATTR", xattr.element)

			embedded.webView!!.loadData(content, "text/html", "UTF-8")
			val lp =
                embedded.layoutParams as ConstraintLayout.LayoutParams
			// Audio gets a 120 dp strip; video keeps the tab's own height.
			if (audio.element) {
				lp.height = Dimens.dpToPxInt(120)
			}
			// New params pin the tab to the parent's top and right edges (0 is the parent id), and
			// y then pushes it three icon sizes down.
			val nlp = ConstraintLayout.LayoutParams(lp.width, lp.height)
			nlp.topToTop=0
			nlp.rightToRight=0
			embedded.y = (Dimens.iconSize * 3).toFloat()
			embedded.layoutParams = nlp
			embedded.tabControls.setText("Player")
			// The header is relabelled and made inert: no click action and no action button.
			embedded.tabControls.setOnClickListener(null)
			embedded.tabControls.actionButton.visibility =(View.GONE)

			StatusBarTheme.accentIndex = lastColor

			activity.onTabAdded()
		}
	}

}
