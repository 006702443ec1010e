/*
 * Gathers static view and parsing helpers used across the screens. They pick layouts by whether an
 * activity sits inside a tab, build and colour list section headers with the action bar's title
 * colour, set backgrounds and image alpha through the API suited to the running Android version,
 * and convert dip values to pixels. They also parse time strings in a fixed format into epoch
 * milliseconds and read optional JSON strings. The one static state is a shared date formatter
 * used by both time parsers.
 */
package com.allerio.android.ui.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieActivity;
import com.allerio.android.ui.actionbar.GenieActionbarControls;
import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.platform.json.IJsonObject;
import com.ixnelio.common.utils.date.UtcDateFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class UIUtils {

	public static enum Layout{
		GENERIC_LIST, ENTITY_LIST
	}

	/**
	 * Shared by parseTime and parseDayMidnight; input must match "yyyy-MM-dd HH:mm:ss", for
	 * example "2014-03-05 09:30:00".
	 */
	private static DateFormat sFormatter = new UtcDateFormatter("yyyy-MM-dd HH:mm:ss", Locale.US);

	public static ColorFilter calculateOverridingColorFilter(final int color){
		// A 4x5 colour matrix whose only non-zero entries are the red, green and blue offsets and
		// the alpha scale of 1, so each pixel's RGB becomes fixed values taken from color while
		// its alpha is kept.
		final float[] colorTransform = {
				0,
				0,
				0,
				0,
				((color & 0xFF0000) / 0xFFFF),
				0,
				0,
				0,
				0,
				((color & 0xFF00) / 0xFF),
				0,
				0,
				0,
				0,
				((color & 0xFF)),
				0,
				0,
				0,
				1,
				0
		};

		return new ColorMatrixColorFilter(colorTransform);
	}

	public static int calculateSmallestWidth(final Activity a){
		final Display display = a.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		final int height = display.getHeight();

		// Returns the shorter side of the default display, whatever the orientation; a 1280x720
		// display gives 720 either way.
		if (width >= height) {
			width = height;
		}

		return width;
	}

	public static void colouriseListSectionHeader(final TextView header, final Activity a){
		// The activity must implement GenieActionbarControls, because getTitleColour casts it, and
		// the header must have a background for the MULTIPLY filter.
		final int colour = getTitleColour(a).intValue();
		header.setTextColor(colour);
		header.getBackground().setColorFilter(colour, PorterDuff.Mode.MULTIPLY);
	}

	public static float dipToPixels(final float dip, final Context c){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, c.getResources().getDisplayMetrics());
	}

	/**
	 * Truncates toward zero: at density 1.5, 10dip gives 15 pixels and 3dip gives 4.5, which
	 * becomes 4.
	 */
	public static int dipToPixels(final int dip, final Context c){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, c.getResources().getDisplayMetrics());
	}

	public static void displayAdvert(final Activity a, boolean show){
		// Unlike setAdBarBackground, this does not check for a missing footer_ad view.
		a.findViewById(R.id.footer_ad).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns 0 for any activity that is not a GenieActivity; otherwise the advert goes at the top
	 * inside a tab and at the bottom outside one.
	 */
	public static int getAppropriateLayoutForFragment(final Activity activity){
		int res = 0;
		if(activity instanceof GenieActivity){
			final boolean isInsideTab = ((GenieActivity) activity).isInsideTab();
			if(isInsideTab){
				res = R.layout.fragment_entity_list_advertisment_top;
			}else{
				res = R.layout.fragment_entity_list_advertisment_bottom;
			}
		}
		return res;
	}

	public static int getAppropriateLayout(final Layout layout, final GenieActivity activity){
		int res = 0;
		final boolean isInsideTab = activity.isInsideTab();
		switch(layout){
		case ENTITY_LIST:
			if(isInsideTab){
				res = R.layout.activity_entity_list_advertisment_top;
			}else{
				res = R.layout.activity_entity_list_advertisment_bottom;
			}
			break;
		case GENERIC_LIST:
			if(isInsideTab){
				res = R.layout.generic_list_advertisment_top;
			}else{
				res = R.layout.generic_list_advertisment_bottom;
			}
			break;
		default:
			break;
		}
		// Stays 0 when no case matches.
		return res;
	}

	public static View getListSectionHeader(final String label,
			final Activity a) {
		// Inflated with no parent, so the caller decides where the header goes. The label must not
		// be null, because it is upper-cased below.
		final View v = a.getLayoutInflater().inflate(R.layout.list_section_header_holo, null);
		final TextView tv = (TextView) v.findViewById(R.id.text);

		colouriseListSectionHeader(tv, a);
		tv.setText(label.toUpperCase());
		return v;
	}

	private static Integer getTitleColour(final Activity a){
		return ((GenieActionbarControls) a).getActionbar().getDetailsTitleColour();
	}

	public static boolean isLongScreen(final Activity a){
		return (a.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) == Configuration.SCREENLAYOUT_LONG_YES;
	}

	public static String optString(JSONObject o, String key){
		String s = o.optString(key, null);
		// The optString fallback gives null for a missing key; the literal text "null" is also
		// mapped to null, so callers test only for null.
		if((s == null) || s.equals("null")){
			s = null;
		}
		return s;
	}

	public static String optString(IJsonObject o, String key){
		String s = o.optString(key);
		if((s == null) || s.equals("null")){
			s = null;
		}
		return s;
	}

	public static long parseDayMidnight(final String time){
		// Returns 0 when the text does not parse, which callers cannot tell apart from a real
		// epoch time of 0.
		long midnight = 0;
		try {
			final Date d = sFormatter.parse(time);
			// Zeroes hour, minute and second through the deprecated Date setters, which work in
			// the device's default time zone, leaving the milliseconds of that day's midnight.
			d.setHours(0);
			d.setMinutes(0);
			d.setSeconds(0);
			midnight = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return midnight;
	}


	public static long parseTime(final String time){
		long millis = 0;
		// Input that StringUtils.has rejects, or that fails to parse, gives 0.
		if (StringUtils.has(time)) {
			try {
				final Date d = sFormatter.parse(time);
				millis = d.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return millis;
	}

	public static void setAdBarBackground(final Activity a, final int colour){
		final ViewGroup adBar = (ViewGroup) a.findViewById(R.id.footer_ad);
		if(adBar != null){
			adBar.setBackgroundColor(colour);
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void setBackgroundDrawable(final View view, final Drawable d){
		// View.setBackground exists only from API 16 (Jelly Bean), so older releases use the
		// deprecated setBackgroundDrawable.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			view.setBackgroundDrawable(d);
		}else{
			view.setBackground(d);
		}
	}

	@SuppressLint("NewApi")
	public static void setImageViewAlpha(final ImageView view, final int alpha){
		// ImageView.setImageAlpha exists only from API 16; older releases use the integer
		// setAlpha, which also sets the image alpha.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			view.setAlpha(alpha);
		}else{
			view.setImageAlpha(alpha);
		}
	}

	public static void setHeaderText(final int headerId, final int textId, final Activity a){
		setHeaderText(a.findViewById(headerId), textId, a);
	}

	/**
	 * A header that is itself a TextView just gets the upper-cased text. Any other header must
	 * hold a TextView with id text, which also gets the title colour.
	 */
	public static void setHeaderText(final View header, final int textId, final Activity a){
		if(header instanceof TextView){
			((TextView)header).setText(a.getText(textId).toString().toUpperCase());
		}else{
			final TextView tv = (TextView)header.findViewById(R.id.text);
			tv.setText(a.getText(textId).toString().toUpperCase());
			colouriseListSectionHeader(tv, a);
		}
	}


	public static void setHeaderText(final View header, final String text, final Activity a){
		// Text that StringUtils.has rejects leaves the header unchanged. Only the child TextView
		// path upper-cases and colours the text.
		if(StringUtils.has(text)){
			if(header instanceof TextView){
				((TextView)header).setText(text);
			}else{
				final TextView tv = (TextView)header.findViewById(R.id.text);
				tv.setText(text.toUpperCase());
				colouriseListSectionHeader(tv, a);
			}
		}
	}

	public static void setHeaderVisibility(final View header, final int visibility, final Activity a){
		header.setVisibility(visibility);
	}
}
