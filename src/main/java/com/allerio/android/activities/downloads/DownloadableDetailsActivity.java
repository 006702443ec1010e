/*
 * Shows one downloadable, read from the database by the entity_id extra. onCreate loads the
 * cursor, then either finishes when it is not valid or fills the header and a single details page
 * from it. The cursor stays open for the activity's lifetime and is closed in onDestroy.
 */
package com.allerio.android.activities.downloads;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.allerio.android.R;
import com.allerio.android.activities.base.GenieEntityDetailsActivity;
import com.allerio.android.fragments.utils.DetailsViewHelper;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.android.utils.string.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * Details of one downloadable (extra entity_id): its name, thumbnail and description.
 */
public class DownloadableDetailsActivity extends GenieEntityDetailsActivity {
    public static final String ENTITY_KIND = "downloadables";
    public static final Noun.NounKey ENTITY_NOUN_KEY = Noun.NounKey.DOWNLOADABLES;

    private EasyCursor mCursor;

    @Override
    public String getEntityKind() {
        return ENTITY_KIND;
    }

    @Override
    public Noun.NounKey getEntityNounKey() {
        return ENTITY_NOUN_KEY;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_entity);
        // A missing entity_id reads as 0 through Bundle.getLong's default.
        setEntityId(getIntent().getExtras().getLong("entity_id"));
        // The title is the details format string filled in with the singular noun for
        // downloadables.
        getActionbarCommon().setTitle(R.string.details_title_format, getConfig().getNoun(ENTITY_NOUN_KEY, Noun.NounType.SINGULAR));

        mCursor = getDatabase().getDownloadablesDb().getDownloadable(getEntityId());
        // When the lookup fails, the screen ends without building any UI.
        if (!isCursorValid(mCursor)) {
            finish();
        } else {
            populateUI();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor opened in onCreate before the superclass tears the activity down.
        close(mCursor);
        super.onDestroy();
    }

    private void populateUI() {
        // The name is read with getString and the URLs with optString, so only the URL columns are
        // treated as optional.
        setEntityName(mCursor.getString("name"));
        setShareUrl(mCursor.optString("shareUrl"));
        setLogoUrl(mCursor.optString("thumbnailUrl"));

        setHeader((ViewGroup) findViewById(R.id.header_logo));
        getHeader().setVisibility(View.VISIBLE);
        ((TextView) getHeader().findViewById(R.id.title)).setText(getEntityName());
        final ImageView logo = (ImageView) getHeader().findViewById(R.id.logo);
        // Without a thumbnail URL the logo's parent container is hidden, not only the image, so no
        // empty frame is left in the header.
        if (StringUtils.has(getLogoUrl())) {
            ImageLoader.getInstance().displayImage(getLogoUrl(), logo);
        } else {
            ((View) logo.getParent()).setVisibility(View.GONE);
        }

        setupCommonUi(getConfig(), false, mCursor);

        showSinglePage(new DetailsViewHelper(this).addDownloadableDetailsView(mCursor, getString(R.string.info), new MergeAdapter()),
                getString(R.string.info));
    }
}
