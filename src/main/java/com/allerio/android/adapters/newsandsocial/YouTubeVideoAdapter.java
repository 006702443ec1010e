/*
 * Adapts a list of maps to video rows through SimpleAdapter, overriding its image and text
 * binding. URLs load through the shared image loader, the duration view gets minutes and seconds
 * and the date view a formatted day, while other text is bound as usual.
 */
package com.allerio.android.adapters.newsandsocial;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.newsandsocial.YouTubeDetailsActivity;
import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.utils.date.TimeFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * YouTube video rows: the thumbnail is loaded from its URL, the duration in seconds is shown as
 * mm:ss and the upload date as a day.
 */
public class YouTubeVideoAdapter extends SimpleAdapter {

    public YouTubeVideoAdapter(final Context context, final List<? extends Map<String, ?>> data, final int layout,
            final String[] from, final int[] to, final long namespace) {
        super(context, data, layout, from, to);
    }

    @Override
    public void setViewImage(final ImageView v, final String url) {
        if (StringUtils.has(url)) {
            ImageLoader.getInstance().displayImage(url, v);
        } else {
            // Cancelling a pending load before setting the placeholder keeps an earlier URL's
            // image out of a recycled row.
            ImageLoader.getInstance().cancelDisplayTask(v);
            v.setImageResource(R.drawable.image_placeholder);
        }
    }

    @Override
    public void setViewText(final TextView v, final String text) {
        if (v.getId() == R.id.duration) {
            int seconds;
            try {
                // Text that is not an integer, null included, falls back to 0 and shows 00:00.
                seconds = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                seconds = 0;
            }
            // Example: 125 seconds gives 02:05. Minutes are not wrapped into hours, so 3725 gives
            // 62:05.
            v.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        } else if (v.getId() == R.id.date) {
            v.setText(YouTubeDetailsActivity.doFormat(TimeFormatter.shortDayFormat, text));
        } else {
            super.setViewText(v, text);
        }
    }
}
