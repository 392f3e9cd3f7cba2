/*
 * Builds one swipeable entry for a browser tab and inserts it at index 0 of the tab bar. The title
 * comes from the tab's controls text. When that value is null or shorter than two characters, it
 * falls back to the WebView URL and then to a TITLE file in the tab's folder. The entry shows the
 * title, either a letter badge or the supplied bitmap as icon, and a close glyph. The swipe view's
 * action and the close glyph share one TabRemoveTask, while setOnclick receives a BrowserTask
 * built from the close callback.
 */
package app.tasks;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.layout.Dimens;
import app.layout.StyledTextView;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.R;

import java.io.File;

/**
 * Builds a tab item view and adds it at the start of the tab bar.
 */
public final class TabItemBuilder implements Runnable {
   public final boolean showLetter;
   public final LinearLayout tabBar;
   public final LinearLayout.LayoutParams itemParams;
   public final MainActivity activity;
   public final BrowserTab tab;
   /**
    * Its element is cast to a Drawable and used as the icon when showLetter is false.
    */
   public final Ref.ObjectRef bitmap;
   public final RelativeLayout.LayoutParams closeParams;
   public final RefreshTask closeCallback;
   public final RelativeLayout.LayoutParams textParams;
   public final RelativeLayout.LayoutParams iconParams;
   public final File folder;

   @Override
   public final void run() {
      MainActivity activity = this.activity;
      LinearLayout.LayoutParams itemParams = this.itemParams;
      BrowserTab tab = this.tab;
      File folder = this.folder;
      RelativeLayout.LayoutParams textParams = this.textParams;
      boolean showLetter = this.showLetter;
      RelativeLayout.LayoutParams iconParams = this.iconParams;
      Ref.ObjectRef bitmap = this.bitmap;
      RelativeLayout.LayoutParams closeParams = this.closeParams;
      LinearLayout tabBar = this.tabBar;
      RefreshTask closeCallback = this.closeCallback;

      Intrinsics.checkNotNullParameter(activity, "this$0");
      Intrinsics.checkNotNullParameter(itemParams, "$item_params");
      Intrinsics.checkNotNullParameter(folder, "$folder");
      Intrinsics.checkNotNullParameter(textParams, "$text_params");
      Intrinsics.checkNotNullParameter(iconParams, "$icon_params");
      Intrinsics.checkNotNullParameter(bitmap, "$bitmap");
      Intrinsics.checkNotNullParameter(closeParams, "$close_params");
      Intrinsics.checkNotNullParameter(tabBar, "$xtabs");
      Intrinsics.checkNotNullParameter(closeCallback, "$xclose");
      MainActivity.SwipeView swipeView = new MainActivity.SwipeView(activity, activity.contentLayout);
      swipeView.setClipChildren(false);
      swipeView.setGravity(16);
      int padding = Dimens.padding;
      swipeView.setPadding(padding, padding, padding, padding);
      swipeView.setBackgroundResource(R.drawable.pressed_effect_ripple_transparent);
      swipeView.setLayoutParams(itemParams);
      swipeView.setClipChildren(false);
      StyledTextView titleView = new StyledTextView(activity, StatusBarTheme.getAccentColor());
      String title = tab.tabControls.getText();
      try {
         // A title of 0 or 1 characters counts as missing, e.g. an empty controls text falls back
         // to the page URL.
         if (title == null || title.length() < 2) {
            title = tab.webView.getUrl();
         }
      } catch (Exception ignored) {
      }
      try {
         if (title == null || title.length() < 2) {
            // Read failures are swallowed, so the title may still be short after both fallbacks.
            title = FileUtils.readFile(new File(folder, "TITLE"));
         }
      } catch (Exception ignored) {
      }
      titleView.setText(title);
      titleView.setMaxLines(1);
      titleView.setSingleLine();
      titleView.setGravity(16);
      titleView.setEllipsize(TextUtils.TruncateAt.END);
      titleView.setTypeface(Typeface.create("sans-serif-light", 0));
      titleView.setLayoutParams(textParams);
      swipeView.addView(titleView);
      if (showLetter) {
         StyledTextView letterView = new StyledTextView(activity, StatusBarTheme.getAccentColor());
         letterView.setTextSize(15.0F);
         letterView.setGravity(17);
         // An empty title leaves the badge text unset; otherwise the badge shows the first
         // character, e.g. a title of news gives n.
         if (title.length() > 0) {
            letterView.setText(new StringBuilder("").append(title.charAt(0)).toString());
         }

         letterView.setLayoutParams(iconParams);
         letterView.setTextAlignment(1);
         letterView.setTypeface(titleView.getTypeface());
         // The badge background is entry 8 of the drawable set for the current theme index.
         letterView.setBackgroundResource(StatusBarTheme.drawableSets[StatusBarTheme.themeIndex][8]);
         swipeView.addView(letterView);
      } else {
         // If building the icon fails, the exception is ignored and the entry is added without an
         // icon.
         try {
            ImageView iconView = new ImageView(activity);
            iconView.setLayoutParams(iconParams);
            iconView.setImageDrawable((Drawable) bitmap.element);
            swipeView.addView(iconView);
         } catch (Exception ignored) {
         }
      }
       StyledTextView closeView = new StyledTextView(tab.activity);
       closeView.setAlpha(0.7F);
       Dimens.elevation.applyElevation(closeView, 15.0F);

       closeView.setTextSize(20.0F);
       closeView.setGravity(17);
       closeView.setText("\uE14C");
       closeView.setTypeface(Dimens.iconTypeface);
       closeView.setLayoutParams(closeParams);
       closeView.setTextAlignment(1);
       closeView.setBackgroundResource(R.drawable.pressed_effect_round_white);

       // ColorStateList uses the first state set that matches. Hover and press therefore both turn
       // the glyph red, and any other non-hovered state uses the accent color.
       int[][] states = new int[][]{
               new int[]{android.R.attr.state_hovered}, // Hovered state
               new int[]{android.R.attr.state_pressed}, // Pressed state
               new int[]{-android.R.attr.state_hovered} // Normal state
       };
       int closeColor = 0xffff0000;
       int[] colors = new int[]{closeColor, closeColor, StatusBarTheme.getAccentColor()};

       /* Create a ColorStateList from the states and colors arrays */
       ColorStateList colorList = new ColorStateList(states, colors);
       closeView.setTextColor(colorList);
       swipeView.addView(closeView);

       // Index 0 places this entry before every existing entry in the bar.
       tabBar.addView(swipeView, 0);
       // One TabRemoveTask instance is shared by the swipe action and the close glyph, so both
       // paths run the same task on the same entry, bar and tab.
       TabRemoveTask removeTask = new TabRemoveTask(swipeView, tabBar, tab, activity);
       swipeView.setAction(removeTask);
       
       swipeView.setOnclick(new BrowserTask(closeCallback, tab, activity));
       // The standard click listener is NoOpClickListener with selector 7; the BrowserTask is
       // passed through setOnclick instead.
       swipeView.setOnClickListener(new NoOpClickListener(7));
       closeView.setOnClickListener(new FunctionalClickListener(4, removeTask));
   }

   public TabItemBuilder(MainActivity activity, LinearLayout.LayoutParams itemParams, BrowserTab tab, File folder,
                         RelativeLayout.LayoutParams textLayoutParams, boolean showLetter, RelativeLayout.LayoutParams iconParams,
                         Ref.ObjectRef bitmap, RelativeLayout.LayoutParams closeParams, LinearLayout tabBar, RefreshTask closeCallback) {
      this.activity = activity;
      this.itemParams = itemParams;
      this.tab = tab;
      this.folder = folder;
      this.textParams = textLayoutParams;
      this.showLetter = showLetter;
      this.iconParams = iconParams;
      this.bitmap = bitmap;
      this.closeParams = closeParams;
      this.tabBar = tabBar;
      this.closeCallback = closeCallback;
   }
}
