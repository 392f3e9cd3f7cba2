/*
 * Static theme data and system-bar helpers. statusColors holds one row of five colour ints per
 * theme, and column 2 of a row is its accent. drawableSets holds one row of 14 drawable ids per
 * theme, with the same slot order in each row. applyDarkBars and applyLightBars set the status and
 * navigation bar colours, and only change the light-icon flags on API levels that support them.
 */
package app.tasks;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.R;

public final class StatusBarTheme
{
    /**
     * Both are row indices into statusColors and must stay between 0 and 2.
     */
    public static int accentIndex, themeIndex;
    /**
     * Three rows, one per theme, of five colours each, written as signed ARGB ints.
     */
    public static int[][] statusColors = {{-1, -328966, -12961222, -6250336, -986896},
                                          {-16777216, -16777216, -520883213, -521080592, -16777216},
                                          {-16777216, -14671840, -789517, -4144960, -16777216}};

    public static int getAccentColor()
    {
        // For example, accentIndex 1 returns statusColors[1][2]; an index outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        return statusColors[accentIndex][2];
    }

    public static float[] weights = new float[]{0.7F, 1F, 1F};

    public static ColorStateList buildColorStateList(final BrowserTab tab)
    {
        // ColorStateList uses the first state set that matches. Hovered and pressed views get red,
        // and every other view matches "not hovered" and gets the theme colour.
        int[][] states = new int[][]{new int[]{android.R.attr.state_hovered},
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_hovered},};

        // Uses the tab's own themeIndex, not the static one, so each tab can be tinted for its own
        // theme.
        int[] colors = new int[]{Color.RED, Color.RED, statusColors[tab.themeIndex][2]};

        return new ColorStateList(states, colors);
    }

    /**
     * Three rows, matching the order of the statusColors rows, with 14 ids each. A slot index must
     * mean the same role in every row, because a theme switch swaps one row for another.
     */
    public static int[][] drawableSets = new int[][]{

            {R.drawable.rectangle_tab_background, R.drawable.rectangle_menu,
                    R.drawable.addressbar_background, R.drawable.rectangle_settings,
                    R.drawable.button_gray, R.drawable.shadow, R.drawable.round_adressbar,
                    R.drawable.pressed_effect_combobox, R.drawable.border,
                    R.drawable.pressed_effect_solid, R.drawable.pressed_effect_ripple,
                    R.drawable.autocomplete_dropdown,R.drawable.pressed_effect_solid_outline, R.drawable.pressed_effect_solid_outline_active},

            {R.drawable.rectangle_tab_background_darknight,
                    R.drawable.rectangle_menu_darknight, R.drawable.addressbar_background_darknight,
                    R.drawable.rectangle_settings_darknight,
                    R.drawable.pressed_effect_ripple_transparent, R.drawable.shadow_darknight,
                    R.drawable.round_adressbar_dark, R.drawable.pressed_effect_combobox_dark,
                    R.drawable.border_transparent, R.drawable.pressed_effect_solid_dark,
                    R.drawable.pressed_effect_ripple_dark, R.drawable.autocomplete_dropdown_dark,
                    R.drawable.pressed_effect_solid_outline_darknight, R.drawable.pressed_effect_solid_outline_active_darknight},

            {R.drawable.rectangle_tab_background_dark,
                    R.drawable.rectangle_menu_dark, R.drawable.addressbar_background_dark,
                    R.drawable.rectangle_settings_dark,
                    R.drawable.pressed_effect_ripple_transparent, R.drawable.shadow_dark,
                    R.drawable.round_adressbar_dark, R.drawable.pressed_effect_combobox_dark,
                    R.drawable.border_transparent, R.drawable.pressed_effect_solid_dark,
                    R.drawable.pressed_effect_ripple_dark, R.drawable.autocomplete_dropdown_dark, R.drawable.pressed_effect_solid_outline_dark,
                    R.drawable.pressed_effect_solid_outline_active_dark},};

    public static void applyDarkBars(MainActivity activity, int opaqueness)
    {
        int SDK_INT = Build.VERSION.SDK_INT;
        // Only opaqueness 1 or 2 turns the status bar black; other values leave its colour as it
        // was.
        if (opaqueness == 2 || opaqueness == 1) activity.getWindow().setStatusBarColor(Color.BLACK);
        if (SDK_INT >= Build.VERSION_CODES.M)
        {
            // The light status-bar flag exists from API 23. XOR is applied only when the bit is
            // set, so it always clears the bit and never sets it.
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();

            // light status bar
            if ((flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0)
            {
                flags ^= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        if (SDK_INT >= Build.VERSION_CODES.O)
        {
            // Flags are read again here because the API 23 block may just have changed them.
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();

            // light navbar
            if ((flags & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0)
            {
                flags ^= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            activity.getWindow().setNavigationBarColor(Color.BLACK);
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    public static void applyLightBars(MainActivity activity)
    {
        int SDK_INT = Build.VERSION.SDK_INT;
        // Before API 23 the status-bar icons cannot be made dark, so a dark grey bar is used; from
        // API 23 a light grey bar is paired with dark icons.
        activity.getWindow().setStatusBarColor(SDK_INT < Build.VERSION_CODES.M ? 0xFF232323 : 0xFFf0f0f0);
        if (SDK_INT >= Build.VERSION_CODES.M)
        {
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            // light status bar
            if ((flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == 0)
            {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        if (SDK_INT >= Build.VERSION_CODES.O)
        {
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();

            // light navbar
            if ((flags & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) == 0)
            {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }

            // From API 26 the navigation bar is also made light, with dark icons.
            activity.getWindow().setNavigationBarColor(0xfffafafa);
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }
}
