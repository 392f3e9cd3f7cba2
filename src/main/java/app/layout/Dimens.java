/*
 * Holds shared, mutable layout measurements and helpers as statics. initMetrics must run before
 * dpToPx, dpToPxInt or scaleByDensity give real values. It caches the display metrics and density,
 * and it sets the tab width and the address bar image size from them. The size fields start at 0
 * and initMetrics does not set them. pendingActions is a stack of back actions that
 * CloseClickListener pops from the end.
 */
package app.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import br.marcelo.monumentbrowser.AddressBarView;
import br.marcelo.monumentbrowser.BrowserSettings;

import java.util.ArrayList;

public final class Dimens {

	/**
	 * applyElevation only sets the view's elevation in pixels; the state objects hold no data.
	 */
	public static final class ElevationHelper {
		public static final class ElevationState {}

		public ElevationState state = new ElevationState();

		public final void applyElevation(View v, float value) {
			
			v.setElevation(value);
		}
	}

	public static final class ShadowHelper {
		public static final class ShadowState {}

		public ShadowState state = new ShadowState();
		
	}

	public static final class RippleHelper {
		public static final class RippleState {}

		public RippleState state = new RippleState();

		
	}
	
	public static ElevationHelper elevation = new ElevationHelper();
	public static ShadowHelper shadow = new ShadowHelper();
	public static RippleHelper ripple = new RippleHelper();
	
	/**
	 * Stays 0 until initMetrics runs, so scaleByDensity returns 0 before then.
	 */
	public static float density = 0;
	public static int largeSpace = 0;
	public static int mediumSpace = 0;
	public static int smallSpace = 0;
	public static int padding = 0;
	public static int verticalPadding = 0;
	public static int iconSize = 0;
	public static int itemHeight = 0;
	public static int px5 = 0;
	public static int px10 = 0;
	public static int px15 = 0;
	public static int dp6 = 0;
	public static int margin = 0;
	public static int totalItemHeight = 0;
	public static Typeface iconTypeface = null;
	
	public static DisplayMetrics displayMetrics = null;
	
	/**
	 * displayMetrics is null before initMetrics, so calling this earlier throws
	 * NullPointerException. For example, 10 dp at density 2.0 gives 20 px.
	 */
	public static float dpToPx(float dp) {
		
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}
	
	/**
	 * The cast truncates: 43 dp at density 1.5 is 64.5, which gives 64 px.
	 */
	public static int dpToPxInt(int dp) {
		
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}

	public static void initMetrics(Context context) {
		
		displayMetrics = context.getResources().getDisplayMetrics();
		density = Dimens.displayMetrics.density;

		// The tab width is 200 dp; at density 2.75 it is 550 px.
		BrowserSettings.TabWidthCalculator.tabWidth = (int) (200 * density);
		
		AddressBarView.imageSize = dpToPxInt(43);
	}
	
	/**
	 * Multiplies by the cached density and truncates, so 15 at density 1.5 gives 22.
	 */
	public static int scaleByDensity(int base) {
		
		return (int) (density * base);
	}

	public static float scale = 1.f;

	public static ArrayList<Runnable> pendingActions = new ArrayList<>();
	
}
