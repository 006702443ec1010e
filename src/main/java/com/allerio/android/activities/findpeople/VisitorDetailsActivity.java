/*
 * Shows one visitor from the database, found by the entity_id extra, using the speaker header and
 * the speaker details view. onCreate loads the cursor and finishes when it is not valid. Otherwise
 * it sets the entity name, share URL and picture URL before building the UI. onMugshotClick reuses
 * those values to open the picture full screen, and the cursor is closed in onDestroy.
 */
package com.allerio.android.activities.findpeople;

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
 * Details of one visitor (extra entity_id): mugshot, name, company, job title, biography and
 * contact rows.
 */
public class VisitorDetailsActivity extends GenieEntityDetailsActivity {
    public static final String ENTITY_KIND = "visitors";
    public static final Noun.NounKey ENTITY_NOUN_KEY = Noun.NounKey.VISITORS;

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
        // A missing entity_id gives 0 through Bundle.getLong's default.
        setEntityId(getIntent().getExtras().getLong("entity_id"));
        getActionbarCommon().setTitle(getConfig().getNoun(ENTITY_NOUN_KEY, Noun.NounType.SINGULAR));

        mCursor = getDatabase().getVisitorsDb().getVisitors(getEntityId(), null, false, -1);
        // An invalid cursor ends the activity before populateUI, so the header and onMugshotClick
        // only ever read a valid cursor.
        if (!isCursorValid(mCursor)) {
            finish();
        } else {
            populateUI();
        }
    }

    @Override
    protected void onDestroy() {
        close(mCursor);
        super.onDestroy();
    }

    @Override
    public void onMugshotClick(final View v) {
        // Uses the picture URL chosen in populateUI, so a visitor without a mugshot opens the
        // default networking thumbnail instead.
        showFullScreenImage(getLogoUrl(), getEntityName(), mCursor.optString("companyName"));
    }

    private void populateUI() {
        setEntityName(mCursor.getString("fullTitleNames"));
        setShareUrl(mCursor.optString("shareUrl"));
        // pickFirstNonEmpty takes the mugShotUrl when it is not empty, and otherwise the
        // networking feature's default thumbnail URL.
        setLogoUrl(StringUtils.pickFirstNonEmpty(mCursor.optString("mugShotUrl"),
                getFeatureConfig().getNetworkingFeatures().getDefaultThumbnailUrl()));

        setHeader((ViewGroup) findViewById(R.id.header_speaker));
        getHeader().setVisibility(View.VISIBLE);
        ((TextView) getHeader().findViewById(R.id.speaker_name)).setText(getEntityName());
        ((TextView) getHeader().findViewById(R.id.speaker_company)).setText(mCursor.optString("companyName"));
        final ImageView photo = (ImageView) getHeader().findViewById(R.id.photo);
        // With neither URL the photo view keeps its layout content and stays visible.
        if (StringUtils.has(getLogoUrl())) {
            ImageLoader.getInstance().displayImage(getLogoUrl(), photo);
        }

        setupCommonUi(getConfig(), false, mCursor);

        showSinglePage(new DetailsViewHelper(this).addSpeakerDetailsView(mCursor, getString(R.string.info), new MergeAdapter()),
                getString(R.string.info));
    }
}
