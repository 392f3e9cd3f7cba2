/*
 * Builds a dialog that previews a page shortcut and adds that shortcut to the launcher's home
 * screen. createTile picks an icon view: the decoded image file if it is usable, otherwise a
 * letter tile. The Save row runs a PageUiTask that shares the bitmap and letter-view refs, and
 * addHomeShortcut reads those refs to build the icon. addHomeShortcut rounds the icon and sends
 * the shortcut either through ShortcutManager on API 26 and later or through the legacy install
 * broadcast.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import app.layout.CustomHomeView;
import app.layout.Dimens;
import app.layout.PopupDialog;
import app.layout.RunnableWrapper;
import app.layout.SettingsRow;
import app.layout.StyledTextView;
import app.layout.ViewSnapshots;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.R;
import br.marcelo.monumentbrowser.ReceiveURLActivity;

import java.io.File;

public final class ShortcutHelper {
	/**
	 * Closes the menu first, then makes the shortcut. bitmap holds the decoded image or null, in
	 * which case noImage must hold the letter view to snapshot.
	 */
	public static void addHomeShortcut(final PopupDialog menu, final Ref.ObjectRef bitmap, final Ref.ObjectRef noImage, final Context context, final ShortcutHelper owner, final String title, final String url) {
		int n;
		Intrinsics.checkNotNullParameter(menu, "$xmenu");
		Intrinsics.checkNotNullParameter(bitmap, "$bitmap");
		Intrinsics.checkNotNullParameter(noImage, "$NoImage");
		Intrinsics.checkNotNullParameter(context, "$context");
		Intrinsics.checkNotNullParameter(owner, "this$0");
		Intrinsics.checkNotNullParameter(title, "$title");
		Intrinsics.checkNotNullParameter(url, "$url");
		menu.dismiss();
		if (bitmap.element == null) {
			bitmap.element = ViewSnapshots.capture((View)noImage.element);
		}
		final RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), (Bitmap)bitmap.element);
		// Corner radius is 20% of the width, so a 100-pixel icon gets 20-pixel corners.
		drawable.setCornerRadius(drawable.getBitmap().getWidth() * 0.2f);
		final Uri dataAndNormalize = Uri.parse(url);
		Intrinsics.checkNotNullExpressionValue(dataAndNormalize, "parse(url)");
		final int k = drawable.getBitmap().getWidth();
		Bitmap bitmap2;
		// Bitmap.createBitmap rejects zero sizes, so an empty snapshot falls back to a 1×1 canvas.
		if (k > 0 && (n = drawable.getBitmap().getHeight()) > 0) {
			bitmap2 = Bitmap.createBitmap(k, n, Bitmap.Config.ARGB_8888);
		}
		else {
			bitmap2 = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		// The rounded drawable is drawn into a plain bitmap because both shortcut paths take a
		// Bitmap icon.
		final Canvas canvas = new Canvas(bitmap2);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		// The shortcut opens ReceiveURLActivity with a VIEW intent that carries the page URL as
		// data.
		final Intent intent = new Intent(context, ReceiveURLActivity.class);
		intent.setAction("android.intent.action.VIEW");
		intent.setData(dataAndNormalize);
		if (Build.VERSION.SDK_INT >= 26) {
			final ShortcutManager value = context.getSystemService(ShortcutManager.class);
			// The shortcut id comes from BrowserTab.currentTimestamp().
			final ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, BrowserTab.currentTimestamp()).setIntent(intent).setShortLabel(title).setIcon(Icon.createWithBitmap(bitmap2));
			Intrinsics.checkNotNullExpressionValue(builder, "Builder(context, Tab.GET\u2026createWithBitmap(bitmap))");
			value.requestPinShortcut(builder.build(), null);
		}
		else {
			// Before API 26 the legacy install broadcast is used, and "duplicate" set to true lets
			// a second shortcut with the same name be added.
			final Intent intent2 = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			intent2.putExtra("android.intent.extra.shortcut.INTENT", intent);
			intent2.putExtra("android.intent.extra.shortcut.NAME", title);
			intent2.putExtra("duplicate", true);
			intent2.putExtra("android.intent.extra.shortcut.ICON", bitmap2);
			context.sendBroadcast(intent2);
			System.out.println((Object)"added_to_homescreen");
		}
	}
	
	/**
	 * context must be a MainActivity, because its contentLayout sizes and anchors the dialog;
	 * otherwise the casts below throw.
	 */
	public final void createTile(final Context context, final String title, final String url, final File file) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(title, "title");
		Intrinsics.checkNotNullParameter(url, "url");
		final PopupDialog menu = new PopupDialog(context, StatusBarTheme.themeIndex);
		final BitmapFactory.Options options = new BitmapFactory.Options();
		final Ref.ObjectRef bmp = new Ref.ObjectRef();
		final Ref.ObjectRef noImage = new Ref.ObjectRef();
		final ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(Dimens.dpToPxInt(80), Dimens.dpToPxInt(80));
		final int verticalPadding = Dimens.verticalPadding;
		layoutParams.setMargins(verticalPadding, verticalPadding, verticalPadding, verticalPadding);
		long length;
		// With no file, length is 0, so no decode is attempted.
		if (file != null) {
			length = file.length();
		}
		else {
			length = 0L;
		}
		// Files of 15 bytes or fewer are not decoded.
		if (length > 15L) {
			Intrinsics.checkNotNull(file);
			bmp.element = BitmapFactory.decodeFile(file.getPath(), options);
			// undecodable or too small icons fall back to the letter tile
			if(bmp.element == null || ((Bitmap)bmp.element).getWidth() < 55)
    			bmp.element = null;
		}
		if (bmp.element != null) {
			final ImageView view = new ImageView(context);
			view.setImageBitmap((Bitmap)bmp.element);
			view.setMinimumWidth(Dimens.dpToPxInt(80));
			view.setMinimumHeight(Dimens.dpToPxInt(80));
			view.setLayoutParams(layoutParams);
			final SettingsRow sx = new SettingsRow((View)view, context);
			sx.setGravity(17);
			menu.addButton(sx);
		}
		else {
			final TextView view2 = StyledTextView.createTitleView(context);
			noImage.element = view2;
			// Uses the first character of the title, so the title must not be empty.
			view2.setText(new StringBuilder("").append(title.charAt(0)).toString());
			((StyledTextView)noImage.element).setTextSize(26.0f);
			((StyledTextView)noImage.element).setLayoutParams(layoutParams);
			((StyledTextView)noImage.element).setTypeface(((StyledTextView)noImage.element).getTypeface(), 1);
			((StyledTextView)noImage.element).setTextColor(-1);
			((StyledTextView)noImage.element).setBackgroundColor(-16070706);
			final SettingsRow settingsRow = new SettingsRow((View)noImage.element, context);
			settingsRow.setGravity(17);
			menu.addButton(settingsRow);
		}
		final CustomHomeView xx = new CustomHomeView(context);
		xx.setTextSize(15.5f);
		xx.applyStyle();
		xx.setValue(title);
		xx.setTextColor(-16070706);
		xx.valueView.setTextAlignment(4);
		xx.setOptionName(context.getString(R.string.title));
		final SettingsRow settingsRow2 = new SettingsRow(59510, context, context.getString(R.string.save));
		settingsRow2.setTextColor(-1);
		settingsRow2.setGravity(17);
		settingsRow2.setBackgroundResource(R.drawable.button);
		// The task gets the same refs, so it sees the bitmap or letter view set above.
		settingsRow2.clickAction = new RunnableWrapper(new PageUiTask(menu, bmp, noImage, context, this, title, url, 4));
		menu.addButton(new SettingsRow(xx, context));
		menu.addButton(settingsRow2);
		final View k = ((MainActivity)context).contentLayout;
		Intrinsics.checkNotNull(k);
		// The dialog is 85% of the content width (1000 pixels gives 850), and -2 is WRAP_CONTENT
		// for the height.
		menu.setContentSize((int)(k.getMeasuredWidth() * 0.85), -2);
		final ConstraintLayout k2 = ((MainActivity)context).contentLayout;
		Intrinsics.checkNotNull(k2);
		menu.show(k2, null);
	}
}
