/*
 * Builds the settings side panel, slides it onto the screen and later removes it through
 * DismissAction. buildMenu creates a SidePanel and an OptionFactory sized from the panel surface.
 * It then fills the surface from top to bottom: a zoom slider, a theme combo box, a run of toggle
 * rows and a download-connections combo box. Each toggle reads its starting state from a
 * BrowserSettings flag or from whether a marker file exists, and gets one Runnable for switching
 * on and one for switching off. createOption relies on the factory that buildMenu stores, so
 * buildMenu must run first. Opening and closing both animate for 200 ms along an axis chosen by
 * low RAM mode.
 */
package app.tasks

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.layout.ComboBox
import app.layout.CustomHomeView
import app.layout.Dimens
import app.layout.RunnableWrapper
import app.layout.SettingsRow
import app.layout.StyledTextView
import br.marcelo.monumentbrowser.BrowserSettings
import br.marcelo.monumentbrowser.MainActivity
import br.marcelo.monumentbrowser.R
import java.io.File
import kotlin.jvm.internal.Ref

class SettingsMenu {
	
	/**
	 * Set by buildMenu; reading it before then throws UninitializedPropertyAccessException.
	 */
	lateinit var factory: OptionFactory
	
	fun buildMenu(context: MainActivity) {
        /* === Settings Panel === */
        val panel: MainActivity.SidePanel = MainActivity.SidePanel(context)
        panel.getSurfaceScroll()
        val surface_bg: RelativeLayout = panel.getSurfaceBackground()
        val surface: LinearLayout = panel.getSurface()
        val optionFactory = OptionFactory()
        // The value passed here is the surface width less 100 dp; OptionFactory keeps it as mode
        // and hands it to every switch it adds.
        optionFactory.setup(context, surface.layoutParams.width - Dimens.dpToPxInt(100))
        factory = optionFactory

        /* === Zoom === */

        val zlayout = LinearLayout(context)
        zlayout.setPadding(0, 0, 0, Dimens.iconSize)
        zlayout.orientation = LinearLayout.VERTICAL
        val zltxt = StyledTextView(context, StatusBarTheme.getAccentColor())
        zltxt.setTextSize(17f)
        zltxt.setPadding(Dimens.padding, Dimens.padding, Dimens.padding, Dimens.padding)
        // The label shows the saved zoom as a percentage, so 100 becomes "100%";
        // ProgressSeekListener is given this label together with the activity.
        zltxt.text =
            BrowserSettings.zoomLevel.toString() + "%"
        zltxt.textAlignment = View.TEXT_ALIGNMENT_CENTER
        zlayout.addView(zltxt)
        val ztxt = StyledTextView(context, StatusBarTheme.getAccentColor())
        ztxt.setTextSize(13f)
        ztxt.setText(R.string.zoom_level)
        ztxt.textAlignment = View.TEXT_ALIGNMENT_CENTER
        zlayout.addView(ztxt)
        val seekbar = SeekBar(context)
        // Progress runs from 0 to 200, which is the range of zoom values this slider can produce.
        seekbar.max = 200
        seekbar.progress = BrowserSettings.zoomLevel
        seekbar.layoutParams = CoordinatorLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        seekbar.setOnSeekBarChangeListener(ProgressSeekListener(zltxt, context))
        zlayout.addView(seekbar)

        val zoom = SettingsRow(zlayout, context)
        surface.addView(zoom)
        /* === Zoom Ends === */

        // Theme

        val tlp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // tlp gives full width with side and bottom padding, and both combo boxes share it.
        tlp.setMargins( Dimens.padding, 0, Dimens.padding,
            Dimens.padding)


        
        val llp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // llp holds the section-title margins, indented 25 dp on the left.
        llp.setMargins(
            Dimens.dpToPxInt(25),
            0,
            Dimens.padding,
            Dimens.mediumSpace
        )
        context.addSectionTitle(context.getString(R.string.theme), llp, surface)
        val theme: ComboBox = ComboBox(context.overlayLayout, context)

        theme.setTextColor(StatusBarTheme.getAccentColor())

       // Any mode outside 0 to 3 is shown as "Light". The items below are added in their own order
       // (Light, Dark, Night Mode, Automatic), which differs from this numbering.
       val thm = BrowserSettings.getThemeMode()
        theme.setText(
        	if(thm == 0) "Light"
			else if(thm == 1) "Night Mode"
        	else if(thm == 2) "Dark"
			else if(thm == 3) "Automatic"
			else
                "Light"
        )


        theme.addItem("Light", SettingsActionTask(context, 6))
        theme.addItem("Dark", SettingsActionTask(context, 7))
        theme.addItem("Night Mode", SettingsActionTask(context, 8))
        theme.addItem("Automatic", SettingsActionTask(context, 9))
        surface.addView(theme)
        // The params are set after addView, so they replace whatever defaults the surface assigned
        // on adding.
        theme.layoutParams = tlp

        // Super Cache
        surface.addView(
            createOption(
                BrowserSettings.superCacheEnabled,
                context.getString(R.string.super_cache),
                context.getString(R.string.super_cache_exp),
                MiscActionTask(27),
                FlagFileTask(4)
            )
        )

        // Read Mode
        surface.addView(
            createOption(
                File(FileUtils.backupRootDir, "readingmoder").exists(),
                context.getString(R.string.read_mode),
                context.getString(R.string.read_mode_explanation),
                MaintenanceAction(context, 24),
                MaintenanceAction(context, 25)
            )
        )

        // Open with Apps
        surface.addView(
            createOption(
                BrowserSettings.antisocialEnabled,
                context.getString(R.string.Open_with_Apps),
                context.getString(R.string.Open_with_Apps_exp),
                FlagFileTask(5),
                FlagFileTask(6)
            )
        )

        // Force Zoom
        surface.addView(
            createOption(
                File(FileUtils.backupRootDir, "forcezoom").exists(),
                context.getString(R.string.force_zoom),
                context.getString(R.string.force_zoom_exp),
                MaintenanceAction(context, 26),
                MaintenanceAction(context, 27)
            )
        )

		// Bypass AMP
        surface.addView(
            createOption(
                File(FileUtils.backupRootDir, "bypassAmp").exists(),
                context.getString(R.string.bypass_amp),
                context.getString(R.string.bypass_amp_exp),
                FlagFileTask(7),
                FlagFileTask(8)
            )
        )

        // Not secure
        surface.addView(
            createOption(
                File(FileUtils.backupRootDir.parentFile, "sslUnsecure").exists(),
                context.getString(R.string.not_secure),
                context.getString(R.string.not_secure_exp),
                MiscActionTask(28),
                MiscActionTask(29)
            )
        )

        // Autoplay
        surface.addView(
            createOption(
                BrowserSettings.autoplayDisabled,
                context.getString(R.string.playback_autoplay),
                context.getString(R.string.playback_autoplay_explanation),
                MaintenanceAction(context, 22),
                MaintenanceAction(context, 23)
            )
        )

        // Full screenshots
        surface.addView(
            createOption(
                File(FileUtils.backupRootDir.parentFile, "wvWholeDraw").exists(),
                context.getString(R.string.full_page_screenshot),
                context.getString(R.string.full_page_screenshot_exp),
                FlagFileTask(0),
                FlagFileTask(1)
            )
        )

        // Prevent Images
        surface.addView(
            createOption(
                BrowserSettings.blockImages,
                context.getString(R.string.prevent_images),
                context.getString(R.string.prevent_images_explanation),
                FlagFileTask(2),
                FlagFileTask(3)
            )
        )

        // Connections per download: DownloadTask splits a large file into this many parts
        context.addSectionTitle(context.getString(R.string.download_threads), llp, surface)
        // The combo shows the current count as text. Each choice gets a ScanDownloadsTask holding
        // its count and a box that points back to this combo.
        val threads: ComboBox = ComboBox(context.overlayLayout, context)
        threads.setTextColor(StatusBarTheme.getAccentColor())
        threads.setText("" + BrowserSettings.getDownloadThreads())
        // The box is filled before any item is added, so every task shares the same reference to
        // this combo.
        val threadsBox = Ref.ObjectRef<ComboBox>()
        threadsBox.element = threads
        // Offered counts run from 1 to 32; a saved count outside this list is still shown as the
        // current text.
        for (count in intArrayOf(1, 2, 3, 4, 6, 8, 12, 16, 20, 32)) {
            threads.addItem("" + count, ScanDownloadsTask(count, context, threadsBox))
        }
        surface.addView(threads)
        threads.layoutParams = tlp

        // The panel starts fully transparent and fades to opaque over the same 200 ms as the
        // slide.
        panel.setAlpha(0f)

        // Slide the panel in from the bottom, or from the side in low RAM mode
        val cpy: ViewPropertyAnimator
        if (!BrowserSettings.lowRamMode) {
            // The starting offset is a whole screen height (or width), so the background begins
            // fully off screen before moving to 0.
            surface_bg.y = context.screenHeight.toFloat()
            cpy = surface_bg.animate().y(0f)
        } else {
            surface_bg.x = context.screenWidth.toFloat()
            cpy = surface_bg.animate().x(0f)
        }
        cpy.setDuration(200).start()
        panel.animate().alpha(1f).setDuration(200).start()

        val root = context.mainLayout!!

        root.addView(panel)

        val dismiss = DismissAction(panel, surface_bg, context)
        // Tapping the background outside the surface runs the dismiss action.
        surface_bg.setOnClickListener(FunctionalClickListener(5, dismiss))
        // Giving the surface a listener of its own makes it clickable, so taps on it are consumed
        // there instead of reaching the background's dismiss listener.
        surface.setOnClickListener(NoOpClickListener(8))
        // The dismiss action stays in Dimens.pendingActions until it runs and removes itself.
        Dimens.pendingActions.add(dismiss)

        /* === Settings Panel ends === */
    }

	/**
	 * Every toggle built here uses slot 5 of the current theme's drawable set as its background.
	 */
	fun createOption(checked: Boolean, title: String, description: String, onEnable: Runnable, onDisable: Runnable): OptionFactory.ToggleOption {
		val optionFactory = factory
		return optionFactory.createToggleOption(checked, title, description, onEnable, onDisable, StatusBarTheme.drawableSets[StatusBarTheme.themeIndex][5])
	}
	/**
	 * setup must run before createToggleOption or createOptionView, because both read the lateinit
	 * context and surface_params.
	 */
	class OptionFactory {
		lateinit var surface_params: ViewGroup.MarginLayoutParams

		lateinit var context: Context
			private set
		/**
		 * setup fills this with the value it is given, and it is passed unchanged to each
		 * addSwitch call.
		 */
		var mode: Int = 0
			private set

		fun setup(c: Context, l: Int) {
			context = c
			mode = l
			// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, with a small gap above and
			// below; this one params object is shared by every wrapper the factory makes.
			surface_params = ViewGroup.MarginLayoutParams(-1, -2)
			surface_params.setMargins(0, Dimens.smallSpace, 0, Dimens.smallSpace)
		}

		/**
		 * Stacks the labelled switch row over a smaller description row at 0.7 alpha, both on
		 * backgroundRes, and returns the stack wrapped in a ToggleOption.
		 */
		fun createToggleOption(
			currentState: Boolean, label: String, description: String,
			onToggleTrue: Runnable, onToggleFalse: Runnable, backgroundRes: Int
		): ToggleOption {
			val wrapper: LinearLayout = LinearLayout(context)
			wrapper.orientation = LinearLayout.VERTICAL
			wrapper.layoutParams = surface_params
			wrapper.setBackgroundResource(backgroundRes)

			val toggle: SettingsRow = SettingsRow(0, context, label)
			toggle.setFontSize(16f)
			Dimens.elevation.applyElevation(toggle, 1f)
			toggle.setBackgroundResource(backgroundRes)
			// Clicking the row flips its own check; the two Runnables go to the switch, each
			// wrapped in RunnableWrapper.
			toggle.clickAction = ToggleOptionAction(toggle)
			toggle.setPadding(
                Dimens.verticalPadding,
                Dimens.largeSpace,
                Dimens.verticalPadding, Dimens.largeSpace
            )
            toggle.addSwitch(
                currentState, mode,
                RunnableWrapper(onToggleTrue),
                RunnableWrapper(onToggleFalse)
            )
			wrapper.addView(toggle)

			val descriptionRow: SettingsRow = SettingsRow(0, context, description)
			descriptionRow.setAlpha(0.7f)
			descriptionRow.setFontSize(13f)
			// With its listener cleared, the description has no click action of its own.
			descriptionRow.setOnClickListener(null)
			descriptionRow.setPadding(
                Dimens.verticalPadding,
                Dimens.smallSpace, Dimens.padding, Dimens.verticalPadding
            )
            descriptionRow.setBackgroundColor(Color.TRANSPARENT)
			wrapper.addView(descriptionRow)

			val container: ToggleOption = ToggleOption(wrapper, context)
			// Keeps the inner switch row reachable from the returned container.
			container.toogle = toggle

			return container
		}

		// Flips the check state of the row it wraps
		class ToggleOptionAction(v: SettingsRow) : RunnableWrapper(v) {
			override fun run() {
				val v = this.view as SettingsRow
				v.setCheck(!v.getCheck())
			}
		}

		/**
		 * Wraps the whole option layout; toogle points at the inner row that carries the switch.
		 */
		class ToggleOption(container: LinearLayout, ctx: Context?) :
			SettingsRow(container, ctx) {
			var toogle: SettingsRow? = null
		}

		companion object {
			/**
			 * Like createToggleOption, but with a transparent background and controlView placed
			 * between the switch row and the description; it returns a plain SettingsRow that
			 * shares the inner row's checkSwitch.
			 */
			fun createOptionView(
				factory: OptionFactory, currentState: Boolean,
				label: String, description: String,
				onToggleTrue: Runnable, onToggleFalse: Runnable,
				controlView: CustomHomeView
			): SettingsRow {
				val layoutRes = R.drawable.transparent
				val wrapper: LinearLayout = LinearLayout(factory.context)
				wrapper.orientation = LinearLayout.VERTICAL
				wrapper.layoutParams = factory.surface_params
				wrapper.setBackgroundResource(layoutRes)

				val toggle: SettingsRow = SettingsRow(0, factory.context, label)
				toggle.setFontSize(16f)
				Dimens.elevation.applyElevation(toggle, 1f)
				toggle.setBackgroundResource(layoutRes)
				toggle.clickAction = ToggleCheckAction(toggle)
				toggle.setPadding(
                    Dimens.verticalPadding,
                    Dimens.largeSpace,
                    Dimens.verticalPadding, Dimens.largeSpace
                )
                toggle.addSwitch(
                    currentState, factory.mode,
                    RunnableWrapper(onToggleTrue),
                    RunnableWrapper(onToggleFalse)
                )
				wrapper.addView(toggle)

				// controlView is added directly, so it must not already have a parent, or addView
				// throws IllegalStateException.
				wrapper.addView(controlView)

				val descriptionRow: SettingsRow = SettingsRow(0, factory.context, description)
				descriptionRow.setAlpha(0.7f)
				descriptionRow.setFontSize(13f)
				descriptionRow.setOnClickListener(null)
				// Top padding is 0 here, unlike in createToggleOption, so the description sits
				// right under the control view.
				descriptionRow.setPadding(
                    Dimens.verticalPadding, 0, Dimens.padding, Dimens.verticalPadding
                )
                descriptionRow.setBackgroundColor(Color.TRANSPARENT)
				wrapper.addView(descriptionRow)

				val container: SettingsRow = SettingsRow(wrapper, factory.context)
				// Copying checkSwitch lets callers read or change the switch through the outer
				// container.
				container.checkSwitch = toggle.checkSwitch

				return container
			}
		}
	}
	
	
	/**
	 * Closes the panel that buildMenu opened by reversing its entry animation.
	 */
	class DismissAction(
        private val panel: MainActivity.SidePanel,
        private val layout: RelativeLayout,
        private val activity: MainActivity
    ) : Runnable {
		override fun run() {
            // The fade and the slide both take 200 ms, so the panel is fully transparent when the
            // slide ends.
            panel.animate()
                .alpha(0f)
                .setDuration(200)
                .start()

            val cpy: ViewPropertyAnimator
            val endAction: Runnable
            // Low RAM mode slides out to the right and otherwise downward, the same axis buildMenu
            // slid in on; the 1 or 0 given to RemovePanelRunnable follows that choice.
            if (BrowserSettings.lowRamMode) {
                cpy = layout.animate()
                    .x(activity.screenWidth.toFloat())
                endAction = RemovePanelRunnable(activity, panel, 1)
            } else {
                cpy = layout.animate()
                    .y(activity.screenHeight.toFloat())
                endAction = RemovePanelRunnable(activity, panel, 0)
            }

            // withEndAction holds removal until the slide has finished, so the panel is not
            // detached mid-animation.
            cpy
                .withEndAction(endAction)
                .setDuration(200)
                .start()
            // The action is dropped from the list at once, while the panel is still sliding out,
            // not when the animation ends.
            Dimens.pendingActions.remove(this)
		}
	}
}
