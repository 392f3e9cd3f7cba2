/*
 * Vertical card that shows an image above a one-line caption, both centered. The caption is tinted
 * with the theme's accent color, and its alpha uses the current theme's weight. setNoImage swaps
 * the image for a titled message box at the top. setText replaces the caption and applies the
 * theme weight again. Both the image background and the text alpha are read from StatusBarTheme
 * for the active themeIndex.
 */
package app.layout;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.marcelo.monumentbrowser.MainActivity;

import java.io.File;

import app.tasks.StatusBarTheme;

public class ImageTextCard extends LinearLayout {

	public File file;
	public ImageView image;
	public StyledTextView text;
	public StyledTextView noImageText;
	
	public static int defaultSize = 100;
	
	public ImageTextCard(MainActivity context) {
		super(context);
		
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);
		setPadding(0, Dimens.padding, 0, Dimens.padding);
		
		image = new ImageView(context);
		// The image background is slot 8 of the current theme's drawable set.
		image.setBackgroundResource(StatusBarTheme.drawableSets[StatusBarTheme.themeIndex][8]);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		image.setPadding(Dimens.padding, Dimens.padding, Dimens.padding, Dimens.padding);
		
		image.setLayoutParams(params);
		// The elevation value 5 is passed straight to setElevation, so it is in pixels, not dp.
		Dimens.elevation.applyElevation(image, 5.f);
		
		text = new StyledTextView(context, StatusBarTheme.getAccentColor());
		text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// Long captions are cut to one line and end in an ellipsis.
		text.setEllipsize(TextUtils.TruncateAt.END);
		text.setMaxLines(1);
		text.setTextSize(11.5f);
		text.setAlpha(StatusBarTheme.weights[StatusBarTheme.themeIndex]);
		text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		text.setPadding(Dimens.smallSpace, Dimens.smallSpace, Dimens.smallSpace, 0);
		
		addView(image);
		addView(text);
	}
	
	public String getText() {
		return text.getText().toString();
	}

	/**
	 * Drops the image view and puts the message title at index 0, so it stays above the caption.
	 * Each call creates and inserts a new title view.
	 */
	public void setNoImage(String message) {
		
		removeView(image);
		
		noImageText = StyledTextView.createTitleView(getContext());
		noImageText.setText(message);
		
		Dimens.elevation.applyElevation(noImageText, 5.f);
		addView(noImageText, 0);
		
		ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(Dimens.smallSpace, Dimens.smallSpace, Dimens.smallSpace, Dimens.smallSpace);
		
		noImageText.setLayoutParams(params);
	}

	public void setText(String substring) {
		text.setText(substring);
		// The alpha is read again so the caption follows the theme weight active at this call.
		text.setAlpha(StatusBarTheme.weights[StatusBarTheme.themeIndex]);
	}
	
}
