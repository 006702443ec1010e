/*
 * Shows one YouTube video that arrives as a parcelable extra: its title, a formatted publish time,
 * a meta line with rating, plays and duration, a large thumbnail, and its description rendered as
 * HTML in a WebView. The video's URL is kept in mShareUrl. The share and view actions appear only
 * when that URL is non-empty, and the share, thumbnail and view handlers all act on it. doFormat
 * turns the feed's UTC timestamp string into the display format.
 */
package com.allerio.android.activities.newsandsocial;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.ui.actionbar.GenieActionbar;
import com.allerio.android.ui.help.InfopageHelper;
import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.intents.ShareManager;
import com.allerio.android.utils.social.youtube.YouTube;
import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.utils.date.TimeFormatter;
import com.ixnelio.common.utils.date.UtcDateFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class YouTubeDetailsActivity extends GenieBaseActivity {

    public static final String VIDEO_ENTRY_EXTRA = "video";

    /**
     * Shared parser for feed timestamps in UTC ISO-8601 form with milliseconds and a literal Z. A
     * string that lacks the .SSS part does not match the pattern and fails to parse.
     */
    @SuppressLint("SimpleDateFormat")
    public static DateFormat youtubeFormat = new UtcDateFormatter("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); //$NON-NLS-1$

    private YouTube.VideoEntry mVideo;

    private String mShareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details_youtube);

        getActionbarCommon().setTitle(""); //$NON-NLS-1$

        WebView wv = (WebView) findViewById(R.id.web_content);
        ImageView image = (ImageView) findViewById(R.id.photo);
        TextView title = (TextView) findViewById(R.id.article_subject);
        TextView timestamp = (TextView) findViewById(R.id.article_timestamp);
        TextView meta = (TextView) findViewById(R.id.article_meta);

        // The WebView is set up here, before the description HTML is loaded into it at the end of
        // this method.
        setupWebView(wv);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // Without extras, no fields are filled and the share and view actions are not shown.
        if (b != null) {
            mVideo = b.getParcelable(VIDEO_ENTRY_EXTRA);

            mShareUrl = mVideo.getUrl();
            // Share and view stay hidden unless the URL is non-null and non-empty, because both
            // handlers send or open mShareUrl.
            if (mShareUrl != null && mShareUrl.length() > 0) {
                getActionbar().showAction(GenieActionbar.ACTION.SHARE, true);
                getActionbar().showAction(GenieActionbar.ACTION.VIEW, true);
            }

            title.setText(mVideo.getTitle());

            // When parsing fails, doFormat returns an empty string, so the timestamp view is left
            // blank.
            timestamp.setText(doFormat(TimeFormatter.longDayFormat, mVideo.getDate()));

            String rating = String.format(getString(R.string.youtube_rating_fmt),
                    mVideo.getRating());

            String views = String.format(getString(R.string.youtube_views_fmt),
                    mVideo.getPlays());

            // MM:SS, or H:MM:SS from an hour up.
            String elapsed = DateUtils.formatElapsedTime(mVideo.getDurationSeconds());
            String duration = String.format(getString(R.string.youtube_duration_fmt), elapsed);

            // Each part is built from its own format resource, and the three parts are joined with
            // two spaces into one line.
            meta.setText(rating + "  " + views + "  " + duration); //$NON-NLS-1$ //$NON-NLS-2$

            String url = mVideo.getThumbnailLarge();
            // The image loader runs only when a thumbnail URL has text, so the photo view keeps
            // its layout default otherwise.
            if (StringUtils.has(url)) {
                ImageLoader.getInstance().displayImage(url, image);
            }
            if (mVideo.getDescription() != null) {
                InfopageHelper.loadHtmlIntoWebview(this, wv, mVideo.getDescription());
            }
        }
    }

    public void onShareClick(View v) {
        String title = String.format(getString(R.string.youtube_share),
                getString(R.string.app_name));

        // The share text is the title line, a blank line, and then the video URL.
        String body = title + "\n\n" + mShareUrl; //$NON-NLS-1$
        ShareManager manager = new ShareManager(this, ShareManager.SHARE_TYPE.TEXT_PLAIN);
        manager.share(v, title, body);

    }

    public void onThumbnailClick(View v) {
        // A tap on the thumbnail does the same as the view action: it opens the video URL with a
        // view intent.
        navigateTo(new IntentFactory(this).getViewIntent(mShareUrl));

    }

    public void onViewClick(View v) {
        navigateTo(new IntentFactory(this).getViewIntent(mShareUrl));
    }

    /**
     * Parses value with youtubeFormat as a UTC time and formats the resulting Date with fmt. For
     * example, a value ending in T14:30:00.000Z is read as 14:30 UTC and rendered in fmt's
     * pattern. A ParseException is printed and turned into an empty string instead of being thrown
     * to the caller.
     */
    public static String doFormat(DateFormat fmt, String value) {
        String s;

        try {
            Date d = youtubeFormat.parse(value);
            s = fmt.format(d);

        } catch (ParseException e) {
            e.printStackTrace();
            s = ""; //$NON-NLS-1$
        }

        return s;
    }
}
