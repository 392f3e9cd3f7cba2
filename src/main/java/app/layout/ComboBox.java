/*
 * Dropdown selector that shows the chosen label beside an arrow icon and lists its items in a
 * popup when tapped. Items are added with addItem. A tap runs ExpandClickListener, which calls
 * showPopup. showPopup builds a PopupDialog with one row per item. Each row's SelectItemRunnable
 * runs the item's action, puts the item's label on the box and dismisses the popup. The popup is
 * shown in the parent given to the constructor, so that parent has to be on screen when the box is
 * tapped.
 */
package app.layout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.marcelo.monumentbrowser.R;

import java.util.ArrayList;

import app.tasks.StatusBarTheme;

public final class ComboBox extends RelativeLayout {
	public ArrayList<ComboItem> items;
	public StyledTextView defaultLabel;
	public StyledTextView arrowIcon;
	public ViewGroup parent;

	public static void showPopup(ComboBox comboBox, boolean show) {

		int[] xy = new int[2];
		comboBox.getLocationInWindow(xy);
		
		PopupDialog p = new PopupDialog(comboBox.getContext());
		p.scrollView.setBackgroundResource(R.drawable.pressed_effect_combobox_popup);
		
		p.scrollView.setPadding(Dimens.smallSpace, 0, Dimens.smallSpace, Dimens.smallSpace);
		// The popup takes the box's measured width. With more than four items its height is fixed
		// at 210 dp so the list scrolls; for example, 5 items give 210 dp and 3 items wrap their
		// content.
		p.setContentSize(
				comboBox.getMeasuredWidth(),
						comboBox.items.size() > 4 ? 
								Dimens.dpToPxInt(210) : ViewGroup.LayoutParams.WRAP_CONTENT);
		
		for (int i = 0; i < comboBox.items.size(); i++) {
			ComboBox.ComboItem item = comboBox.items.get(i);
			
			SettingsRow actionButton = new SettingsRow(item.label, 10, comboBox.getContext());
			actionButton.setBackgroundResource(R.drawable.pressed_effect_combobox_popup_options);
			actionButton.setTextColor(0xff0890df);

			// Picking a row runs the item's action, relabels this box and then dismisses this
			// popup p.
			actionButton.clickAction = new RunnableWrapper(new SelectItemRunnable(item, p));

			p.addButton(actionButton);
		}

		
		// With show true, the list is placed at the box's vertical window position from
		// getLocationInWindow, at x 0, with side margins of smallSpace.
		if (show) {
			
			float top = xy[1];
			float left = 0;
			
			p.setGravity(Gravity.TOP | Gravity.LEFT);
			
			p.scrollView.setX(left);
			p.scrollView.setY(top);
			
			int margin = Dimens.smallSpace;
			
			p.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

			// LayoutParams here means RelativeLayout.LayoutParams, so the scroll view's params
			// must be of that type or the cast throws ClassCastException.
			LayoutParams
			params = (LayoutParams) p.scrollView.getLayoutParams();		
			params.setMargins(margin, 0, margin, 0);
		}
		
		// The popup is added to the parent passed to the constructor, not to the box itself.
		p.show(comboBox.parent, null);
	}
	
	public ComboBox(ConstraintLayout parent, Context context) {
		
		super(context);
		
		this.parent = parent;
		items = new ArrayList<>();
		// The background comes from slot 7 of the drawable set of the theme that is active at
		// construction; a later theme change does not update it.
		setBackgroundResource(StatusBarTheme.drawableSets[StatusBarTheme.themeIndex][7]);
		setGravity(Gravity.CENTER);
		setPadding(Dimens.padding, Dimens.padding, Dimens.padding, Dimens.padding);
		
		LayoutParams arrowParams = null;
		
		// The label spans the full width, so its centered text stays centered whether or not the
		// arrow is there.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		defaultLabel = new StyledTextView(context);
		defaultLabel.setGravity(Gravity.CENTER);
		defaultLabel.setText("Default");
		defaultLabel.setTextSize(15);
		defaultLabel.setLayoutParams(layoutParams);
		defaultLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		
		
		arrowParams = 
				new LayoutParams(Dimens.iconSize, Dimens.iconSize);
		
		// The arrow is an iconSize square pinned to the left edge. The label is added after it, so
		// the label draws on top where they overlap.
		arrowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		arrowIcon = new StyledTextView(context);
		arrowIcon.setGravity(Gravity.CENTER);
		arrowIcon.setTypeface(Dimens.iconTypeface);
		arrowIcon.setText("\ue5cf");
		arrowIcon.setLayoutParams(arrowParams);
		
		arrowIcon.setPadding(Dimens.smallSpace, 0, 0, 0);
		arrowIcon.setAlpha(0.6f);
		
		addView(arrowIcon);
		addView(defaultLabel);
		
		setOnClickListener(new ExpandClickListener(this));
	}
	
	public void setText(String text) {
		
		defaultLabel.setText(text);
	}

	public final void addItem(String label, Runnable action) {
		// New items only appear the next time showPopup builds the list, and duplicate labels are
		// accepted.
		ComboItem comboItem = this.new ComboItem(label, this, action);
		items.add(comboItem);
	}

	public void setTextColor(int tint) {
		
		defaultLabel.setTextColor(tint);
		arrowIcon.setTextColor(tint);
	}
	
	public final class ComboItem {
		public String label;
		public Runnable action;
		public ComboBox owner;

		public ComboItem( String label, ComboBox owner, Runnable action) {
			this.label = label;
			this.action = action;
			this.owner = owner;
		}
	}
}
