/*
 * TextView that starts with the default size and a dark gray or given color. createTitleView
 * builds the larger light centered title used by ImageTextCard. clone copies the text, size,
 * typeface, colors, layout params and padding into a new instance.
 */
package app.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import br.marcelo.monumentbrowser.R;

public final class StyledTextView extends TextView {
	
	/**
	 * The size is in sp; changing it affects only views created afterwards.
	 */
	public static float defaultTextSize = 15.5f; 
	
	public StyledTextView(Context context) {
		super(context);
		setTextColor(0xff303030);
		setTextSize(defaultTextSize);
	}

	public StyledTextView(Context context, int textColor) {
		super(context);
		setTextColor(textColor);
		setTextSize(defaultTextSize);
	}
	
	public StyledTextView(Context context, String text, int color, float textSizeFactor, float alpha) {
		super(context);
		setTextColor(0xff303030);
		setText(text);
		// textSizeFactor is used directly as the sp size, not as a multiplier.
		setTextSize(textSizeFactor);
		setAlpha(alpha);
		setTextColor(color);
		setMaxLines(1);
		setEllipsize(TextUtils.TruncateAt.END);
	}
	
	public static StyledTextView createTitleView(Context context) {
		StyledTextView view = new StyledTextView(context);
		// Titles are 18 sp in a light sans-serif font, on a fixed rectangle background.
		view.setTextSize(18f);
		view.setGravity(Gravity.CENTER);
		view.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		view.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
		view.setBackgroundResource(R.drawable.rectangle_xfavorite_default);
		return view;
	}
	
	 @Override
	 public final StyledTextView clone() {
		  StyledTextView view = new StyledTextView(getContext());
		  view.setText(getText());
		  // getTextSize returns pixels while setTextSize takes sp. Dividing by density converts
		  // back; at density 2 and default font scale, 31 px gives 15.5.
		  view.setTextSize(getTextSize() / Dimens.density);
		  view.setTypeface(getTypeface());
		  view.setTextColor(getTextColors());
		  // Both views end up holding the same LayoutParams object, so changing one view's params
		  // changes the other's.
		  view.setLayoutParams(getLayoutParams());
		  view.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
		  return view;
	 }
}
