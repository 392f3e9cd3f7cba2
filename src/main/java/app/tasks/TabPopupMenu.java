/*
 * Kotlin lambda object that, when invoked, fills a TabPopup's menu layout with the page actions
 * for one BrowserTab. Each entry pairs an icon code, a label from the tab's activity and a click
 * action. Most actions are TabMenuAction instances told apart by an integer code, while permission
 * revoke uses HostUpdateRunnable with the page address. The order of the addView calls is the
 * order in the menu.
 */
package app.tasks;

import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class TabPopupMenu extends Lambda implements Function0 {
   /**
    * Popup whose menuLayout receives the entries; each action also gets it.
    */
   public final TabPopup menuBuilder;

   public final BrowserTab tab;

   /**
    * Page address passed only to the permission revoke action.
    */
   public final String pageUrl;

   // Fills the popup's layout with the page actions for this tab.
   @Override
   public final Object invoke() {
      // TabMenuAction is built in two argument orders: codes 0, 1, 2, 3, 11 and 12 pass the popup
      // first, and codes 4 to 10 pass the tab first.
      this.menuBuilder.menuLayout.addView(TabPopup.createMenuItem(57704, this.tab.activity.getString(R.string.save_page), this.tab.activity, new TabMenuAction(this.menuBuilder, this.tab, 0)));
      this.menuBuilder.menuLayout.addView(TabPopup.createMenuItem(57449, this.tab.activity.getString(R.string.use_as_new_tab), this.tab.activity, new TabMenuAction(this.tab, this.menuBuilder, 4)));
      this.menuBuilder.menuLayout.addView(TabPopup.createMenuItem(57670, this.tab.activity.getString(R.string.add_to_home_page), this.tab.activity, new TabMenuAction(this.tab, this.menuBuilder, 5)));
      this.menuBuilder.menuLayout.addView(TabPopup.createMenuItem(58819, this.tab.activity.getString(R.string.add_to_home_page_screen), this.tab.activity, new TabMenuAction(this.tab, this.menuBuilder, 6)));
      this.menuBuilder.menuLayout.addView(TabPopup.createMenuItem(59494, this.tab.activity.getString(R.string.add_to_bookmarks), this.tab.activity, new TabMenuAction(this.tab, this.menuBuilder, 7)));
      this.menuBuilder.menuLayout.addView(TabPopup.createMenuItem(57568, this.tab.activity.getString(R.string.print_pdf), this.tab.activity, new TabMenuAction(this.tab, this.menuBuilder, 8)));
      this.menuBuilder.menuLayout.addView(TabPopup.createMenuItem(57673, this.tab.activity.getString(R.string.dowload_page), this.tab.activity, new TabMenuAction(this.tab, this.menuBuilder, 9)));
      this.menuBuilder.menuLayout.addView(TabPopup.createMenuItem(57698, this.tab.activity.getString(R.string.screenshot_whole_page), this.tab.activity, new TabMenuAction(this.tab, this.menuBuilder, 10)));
      this.menuBuilder.menuLayout.addView(TabPopup.createMenuItem(58276, this.tab.activity.getString(R.string.mark_as_ad), this.tab.activity, new TabMenuAction(this.menuBuilder, this.tab, 11)));
      this.menuBuilder.menuLayout.addView(TabPopup.createMenuItem(59510, this.tab.activity.getString(R.string.add_to_whitelist), this.tab.activity, new TabMenuAction(this.menuBuilder, this.tab, 12)));
      // The only entry that acts on pageUrl rather than the tab, built with HostUpdateRunnable and
      // code 1.
      this.menuBuilder.menuLayout.addView(TabPopup.createMenuItem(57451, this.tab.activity.getString(R.string.popup_permission_revoke), this.tab.activity, new HostUpdateRunnable(this.menuBuilder, this.pageUrl, 1)));
      this.menuBuilder.menuLayout.addView(TabPopup.createMenuItem(59101, this.tab.activity.getString(R.string.media_inspector), this.tab.activity, new TabMenuAction(this.menuBuilder, this.tab, 1)));
      this.menuBuilder.menuLayout.addView(TabPopup.createMenuItem(58308, this.tab.activity.getString(R.string.clear_icons), this.tab.activity, new TabMenuAction(this.menuBuilder, this.tab, 2)));
      // Uses the same icon code as the clear icons entry above.
      this.menuBuilder.menuLayout.addView(TabPopup.createMenuItem(58308, this.tab.activity.getString(R.string.delete_cookies_cache), this.tab.activity, new TabMenuAction(this.menuBuilder, this.tab, 3)));
      // A Function0 returning Kotlin Unit must return Unit.INSTANCE.
      return Unit.INSTANCE;
   }

   public TabPopupMenu(TabPopup menuBuilder, BrowserTab tab, String pageUrl) {
      // Arity 0 for the Kotlin Lambda base, matching Function0.
      super(0);
      this.menuBuilder = menuBuilder;
      this.tab = tab;
      this.pageUrl = pageUrl;
   }
}
