/*
 * Builds settings-menu rows as LinearLayouts of an icon-font glyph, a title, and optionally a
 * themed Switch or a trailing arrow glyph, taking colors from StatusBarTheme and sizes from
 * Dimens. A constructor first picks the layout, and callers then add extras; addSwitch,
 * addSwitchFirst, setHasMore and stackVertically all size or position titleView, so they need a
 * constructor that created it. Clicks run the clickAction field and switch toggles run
 * onCheckAction or offCheckAction, each read when the event fires. Many setters and getters
 * dereference glyphView, titleView or checkSwitch directly and throw NullPointerException when the
 * chosen constructor or add method never created that view.
 */
package app.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import app.tasks.StatusBarTheme;

import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.R;

/**
 * Container implementing a pattern for menu items :  Glyph - Title - Checkbox
 */
public class SettingsRow extends LinearLayout {

	/**
	 * These are read when the event fires rather than captured, so assigning a new RunnableWrapper
	 * later takes effect on the next click or toggle.
	 */
	public RunnableWrapper clickAction, onCheckAction, offCheckAction;
	public Switch checkSwitch;

	/**
	 * hasMoreView exists only after setHasMore, titleView only after addTitle, and glyphView only
	 * after addGlyph or a glyph constructor.
	 */
	public StyledTextView hasMoreView, glyphView, titleView;

	//adds icon to the view
	public final void addGlyph(int iconEnum) {
		// glyphView is created even when iconEnum is 0, so glyph setters do not throw later, but
		// it is only added to the row when iconEnum is non-zero.
		glyphView = new StyledTextView(getContext(),  StatusBarTheme.statusColors[StatusBarTheme.themeIndex][2]);

		if (iconEnum != 0) {
			glyphView.setTypeface(Dimens.iconTypeface);
			// iconEnum is a code point in Dimens.iconTypeface, and the char cast keeps only its
			// low 16 bits.
			glyphView.setText(String.valueOf((char) iconEnum));
			addView(glyphView);

			LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// A right margin only, which separates the glyph from the title added after it.
			params.setMargins(0, 0, Dimens.padding, 0);
			glyphView.setLayoutParams(params);
		}
	}

	//adds title to the view
	public final void addTitle(String title) {
		titleView = new StyledTextView(getContext(),  StatusBarTheme.getAccentColor());
		titleView.setText(title);
		addView(titleView);

		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, Dimens.padding, 0);
		titleView.setLayoutParams(params);
	}
	/**
	 * Needs titleView, so it throws on rows built by the glyph-only constructors.
	 */
	public final void centerTitle(){
		titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		titleView.setGravity(Gravity.CENTER);
	}
	/**
	 * Turns the row into a centered column, with the glyph above the title because that is the
	 * order the constructors add them. It clears the right margins set by addGlyph and addTitle
	 * and pads both views; it needs both views to exist.
	 */
	public final void stackVertically(){
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams bParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bParams.setMargins(0, 0, 0, 0);
		titleView.setLayoutParams(bParams);
		LinearLayout.LayoutParams cParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cParams.setMargins(0, 0, 0, 0);
		glyphView.setLayoutParams(cParams);

		setPadding(Dimens.padding, Dimens.padding, Dimens.padding, Dimens.padding);

		titleView.setPadding(Dimens.mediumSpace,Dimens.mediumSpace,Dimens.mediumSpace,Dimens.mediumSpace);
		glyphView.setPadding(Dimens.mediumSpace,Dimens.mediumSpace,Dimens.mediumSpace,Dimens.mediumSpace);
	}

	public final void addSwitch(boolean checked, int width, RunnableWrapper onCheck, RunnableWrapper offCheck) {
		checkSwitch = new Switch(getContext());

		// A negative attribute id means that state is absent, so the second row matches every
		// unchecked state; ColorStateList uses the first row that matches.
		int[][] states = new int[][]{
						new int[]{android.R.attr.state_checked}, // checked
						new int[]{-android.R.attr.state_checked}, // unchecked
		};
		// The checked tint is a fixed ARGB int, while the unchecked tint follows the current
		// theme's third status color.
		int[] colors = new int[]{
						-16215841,
						StatusBarTheme.statusColors[StatusBarTheme.themeIndex][2]
		};
		checkSwitch.setButtonTintList(new ColorStateList(states, colors));

		// The title gives up two icon widths of the requested pixel width to leave room for the
		// switch.
		titleView.setWidth(width - Dimens.iconSize*2);
		// The state is set before the listener is attached, so the initial value fires neither
		// action.
		if (checked)
			checkSwitch.setChecked(true);
		this.onCheckAction = onCheck;
		this.offCheckAction = offCheck;
		addView(checkSwitch);

		// Each toggle looks up the actions from the fields, so the one chosen must be non-null or
		// the toggle throws.
		checkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				(isChecked? onCheckAction : offCheckAction).run();
			}
		});
	}
	/**
	 * Same as addSwitch, but the switch goes before the glyph and title, and the title gives up
	 * only Dimens.padding of width.
	 */
	public final void addSwitchFirst(boolean checked, int width, RunnableWrapper onCheck, RunnableWrapper offCheck) {
		checkSwitch = new Switch(getContext());

		int[][] states = new int[][]{
						new int[]{android.R.attr.state_checked}, // checked
						new int[]{-android.R.attr.state_checked}, // unchecked
		};
		int[] colors = new int[]{
						-16215841,
						StatusBarTheme.statusColors[StatusBarTheme.themeIndex][2]
		};
		checkSwitch.setButtonTintList(new ColorStateList(states, colors));

		// The switch here sits at the front, so the title keeps more width than in addSwitch.
		titleView.setWidth(width - Dimens.padding);
		if (checked)
			checkSwitch.setChecked(true);
		this.onCheckAction = onCheck;
		this.offCheckAction = offCheck;
		addView(checkSwitch,0);

		checkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				(isChecked? onCheckAction : offCheckAction).run();
			}
		});
	}

	// - Normal with title -------------------------------------------------------------------------

	public SettingsRow(Context context, String title) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER_VERTICAL);

		// With iconEnum 0 the glyph is never attached, so the title becomes the first child, at
		// the row's left edge.
		addGlyph(0);
		addTitle(title);
		setPadding(Dimens.verticalPadding, Dimens.verticalPadding, Dimens.verticalPadding, Dimens.verticalPadding);

		// Unlike the other titled constructors, this one registers no click listener, so
		// clickAction never runs unless a caller sets one.
		clickAction = new EmptyRunnable();
		setClickable(true);
		setBackgroundResource(R.drawable.pressed_effect);
	}
	//same as the normal but with icon instead of empty space
	public SettingsRow(int iconEnum, Context context, String title) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER_VERTICAL);

		addGlyph(iconEnum);
		addTitle(title);
		setPadding(Dimens.verticalPadding, Dimens.verticalPadding, Dimens.verticalPadding, Dimens.verticalPadding);

		clickAction = new EmptyRunnable();
		setClickable(true);
		setBackgroundResource(R.drawable.pressed_effect);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickAction.run();
			}
		});
	}
	//icon glyph only, with custom text size and padding
	public SettingsRow(int iconEnum, float textSize, int padding, Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(padding, padding, padding, padding);
		// This row has only a glyph, and titleView stays null: setTextColor and setFontSize skip
		// it, but setText, setTypeface and the title getters throw.
		glyphView = new StyledTextView(getContext(),  StatusBarTheme.getAccentColor());
		glyphView.setTypeface(Dimens.iconTypeface);
		glyphView.setText(String.valueOf((char) iconEnum));
		glyphView.setTextSize(textSize);
		addView(glyphView);
		clickAction = new EmptyRunnable();
		setClickable(true);
		// The round pressed background suits the compact glyph-only button, whose layout wraps its
		// content.
		setBackgroundResource(R.drawable.pressed_effect_round);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickAction.run();
			}
		});
	}
	//theme, icon glyph
	public SettingsRow(MainActivity context, int iconEnum) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(Dimens.verticalPadding, Dimens.verticalPadding, Dimens.verticalPadding, Dimens.verticalPadding);
		// Same glyph-only layout as the previous constructor, with a fixed glyph size of 20 sp and
		// the standard vertical padding.
		glyphView = new StyledTextView(getContext(),  StatusBarTheme.getAccentColor());
		glyphView.setTypeface(Dimens.iconTypeface);
		glyphView.setText(String.valueOf((char) iconEnum));
		glyphView.setTextSize(20);
		addView(glyphView);
		clickAction = new EmptyRunnable();
		setClickable(true);
		setBackgroundResource(R.drawable.pressed_effect_round);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickAction.run();
			}
		});
	}

	public SettingsRow(String title, int margin, Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER_VERTICAL);
		addGlyph(0);
		addTitle(title);

		// margin goes through Dimens.dpToPxInt and is applied as inner padding, not as a layout
		// margin.
		setPadding(Dimens.dpToPxInt(margin), Dimens.dpToPxInt(margin), Dimens.dpToPxInt(margin), Dimens.dpToPxInt(margin));

		clickAction = new EmptyRunnable();
		setClickable(true);
		setBackgroundResource(R.drawable.pressed_effect);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickAction.run();
			}
		});
	}

	//custom, add any view in it with no spacing between
	public SettingsRow(View view, Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// No glyph, title or listener is made here, and clickAction stays null.
		addView(view);
	}

	// - properties

	public void setGlyphColor(int color){
		glyphView.setTextColor(color);
	}

	public boolean getCheck() {
		return checkSwitch.isChecked();
	}

	/**
	 * Once addSwitch or addSwitchFirst has attached the listener, this runs onCheckAction or
	 * offCheckAction, but only when the state actually changes. It throws if no switch was added.
	 */
	public void setCheck(boolean checked) {
		checkSwitch.setChecked(checked);
	}

	public void setText(String title) {
		titleView.setText(title);
	}

	public void setGlyph(int iconEnum){
		glyphView.setText(String.valueOf((char) iconEnum));
	}

	public void setTypeface(Typeface Typeface) {
		titleView.setTypeface(Typeface);
	}

	public void setHasMore(int width){
		titleView.setWidth(width - Dimens.mediumSpace);
		// The arrow is appended after the existing children, so calling this after addSwitch puts
		// it after the switch. The title is first narrowed to width minus mediumSpace.
		hasMoreView = new StyledTextView(getContext(), StatusBarTheme.statusColors[StatusBarTheme.themeIndex][2]);
		hasMoreView.setTypeface(Dimens.iconTypeface);
		// This is a fixed glyph in the icon font, drawn in the theme's third status color.
		hasMoreView.setText("\ue315");
		hasMoreView.setTextSize(20);
		addView(hasMoreView);
	}

	public void setTextColor(int color){
		if (titleView != null)
			titleView.setTextColor(color);
		if (glyphView != null)
			glyphView.setTextColor(color);
	}

	public void setGlyphFontSize(float sp){
		glyphView.setTextSize(sp);
	}
	public void setNameFontSize(float sp){
		titleView.setTextSize(sp);
	}

	public void setFontSize(float sp){
		if (glyphView != null)
			glyphView.setTextSize(sp);
		if (titleView != null)
			titleView.setTextSize(sp);
	}

	/**
	 * The cast assumes LinearLayout.LayoutParams, which the constructors set. The params are
	 * changed in place, and no layout pass is requested here.
	 */
	public void setMargin(int margins)
	{
		((LayoutParams)getLayoutParams()).setMargins(margins,margins,margins,margins);
	}

	/**
	 * A shorthand that applies the same value to all four sides.
	 */
	public void setPadding(int padding){
		setPadding(padding, padding, padding, padding);
	}

	/**
	 * Returns pixels, as getTextSize does. With neither view present it falls back to
	 * Dimens.density.
	 */
	public float getFontSize() {
		if (titleView != null)
			return titleView.getTextSize();
		else if (glyphView != null)
			return glyphView.getTextSize();
		else
			return Dimens.density;
	}

	public float getGlyphFontSize() {
		return glyphView.getTextSize();
	}
	public float getNameFontSize() {
		return titleView.getTextSize();
	}

	public Typeface getTypeface(){
		return titleView.getTypeface();
	}
}
