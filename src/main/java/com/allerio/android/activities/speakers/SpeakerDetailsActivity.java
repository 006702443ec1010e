/*
 * Shows one speaker's details. onCreate loads the speaker row whose id comes from the intent
 * extras and finishes the screen if that row is invalid. Otherwise populateUI fills the header
 * from that row, opens the session, subsession and downloadable cursors that the speaker config
 * enables, and hands off to setupTabs, which builds one pager page per enabled section. The
 * cursors are fields shared across the lifecycle: onResume requeries the list cursors and
 * onDestroy closes all four. Taps on downloadable rows open a download dialog only under the old
 * downloadables mode; every other tap goes to the base class.
 */
package com.allerio.android.activities.speakers;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.commonsware.cwac.merge.MergeAdapter;
import com.allerio.android.R;
import com.allerio.android.activities.base.GenieEntityDetailsActivity;
import com.allerio.android.adapters.base.ViewPagerAdapter;
import com.allerio.android.fragments.utils.DetailsViewHelper;
import com.allerio.android.fragments.utils.SessionDetailsViewHelper;
import com.allerio.android.ui.actionbar.GenieActionbar;
import com.allerio.android.utils.DownloadAlertDialogUtils;
import com.allerio.android.utils.ValueCheck;
import com.allerio.android.utils.constants.IfDefs;
import com.allerio.android.utils.intents.ShareManager;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.config.WidgetLink;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.android.db.config.widgets.SpeakerConfig;
import com.ixnelio.android.utils.string.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.alt236.easycursor.EasyCursor;

public class SpeakerDetailsActivity extends GenieEntityDetailsActivity {
	public static final Noun.NounKey ENTITY_NOUN_KEY     = Noun.NounKey.SPEAKERS;
	public static final String ENTITY_KIND               = "speakers";
	public static final GenieWidget ENTITY_WIDGET        = GenieWidget.SPEAKERS;
	public static final GenieWidget ENTITY_WIDGET_FAV    = GenieWidget.MY_SPEAKERS;
	public static final GenieWidget ANALYTICS_WIDGET     = GenieWidget.SPEAKERS;
	public static final GenieWidget ANALYTICS_WIDGET_FAV = GenieWidget.MY_SPEAKERS;
	
    private GenieConnectDatabase mDb;
    
    /**
     * Holds the single speaker row; populateUI and setupTabs both read from it, so it stays open
     * until onDestroy.
     */
    private EasyCursor mSpeakerCursor;
    /**
     * Stays null when related sessions are hidden, and is still passed to requery and close in
     * that case.
     */
    private EasyCursor mSessionsCursor;
    private EasyCursor mSubsessionsCursor;
    private EasyCursor mDownloadablesCursor;
    private SpeakerConfig mSpeakerConfig;
	
	private ImageView mIvPhoto;
	private TextView mTvName;
	private TextView mTvCompany;

	private MergeAdapter mInfoMergeAdapter;
	private MergeAdapter mSessionMergeAdapter;
	private MergeAdapter mDownloadablesMergeAdapter;
	private ViewPagerAdapter mViewAdapter;
	private PagerSlidingTabStrip mIndicator;
	private ViewPager mViewPager;
	
	@Override
	public String getEntityKind() {
		return ENTITY_KIND;
	}

    @Override
    public Noun.NounKey getEntityNounKey() {
        return ENTITY_NOUN_KEY;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_details_entity);
		// The entity id must be set before any query below, because each lookup uses getEntityId.
		setEntityId(getIntent().getExtras().getLong("entity_id"));
        getActionbarCommon().setTitle(getConfig().getNoun(ENTITY_NOUN_KEY, Noun.NounType.SINGULAR));
		
		mDb = getDatabase();
		mSpeakerCursor = mDb.getSpeakersDb().getById(getEntityId());

		// finish() does not return early, so the dashboard loop below still runs for a speaker
		// that was not found.
		if (!isCursorValid(mSpeakerCursor)) {
			finish();
		} else {
			// When related downloadables are enabled, populateUI closes this cursor and opens a
			// new one in its place.
			mDownloadablesCursor = mDb.getDownloadablesDb().getDownloadablesForSpeaker(getEntityId());
			mSpeakerConfig = getWidgetConfig().getSpeakers();
			// The merge adapters are created before populateUI because setupTabs passes them to
			// the view helpers.
			mInfoMergeAdapter = new MergeAdapter();
			mSessionMergeAdapter = new MergeAdapter();
			mDownloadablesMergeAdapter = new MergeAdapter();
			populateUI();
		}
		
		// The post action is shown if any dashboard widget is of the activity-stream type; a
		// second match simply shows it again.
		for (WidgetLink listItem : getWidgetConfig().getDashboard().getWidgets()) {
    		if (listItem.getType() == GenieWidget.ACTIVITYSTREAM) {
            	getActionbar().showAction(GenieActionbar.ACTION.ACTIVITYSTREAM_POST, true);
           	}
 		}
		
	}

	@Override
	protected void onResume() {
		// Requerying before super.onResume means rows changed while the screen was in the
		// background appear when it returns.
		requery(mSessionsCursor);
		requery(mSubsessionsCursor);
		requery(mDownloadablesCursor);
        super.onResume();
	}

	@Override
	public void onDestroy() {
		// The speaker cursor is closed only here, since the header and info page read from it for
		// the activity's whole life.
		close(mSpeakerCursor);
		close(mSessionsCursor);
		close(mSubsessionsCursor);
		close(mDownloadablesCursor);
        super.onDestroy();
    }

    public void onFeedbackClick(View v){}

    @Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Only under the old downloadables mode are downloadable rows handled here. The row tag
        // holds the downloadable id as text, and a tag that is not numeric gives 0.
        if (v.getId() == R.id.downloadable_row && !IfDefs.isUseNewDownloadables()) {
            final long dlId = ValueCheck.tryLong(v.getTag().toString(), 0L);
            final DownloadAlertDialogUtils utils = new DownloadAlertDialogUtils(dlId, this, mDownloadablesCursor);
            final AlertDialog dialog = utils.getProperAlertDialog();

            // getProperAlertDialog can return null, and in that case the tap does nothing.
            if (dialog != null) {
                dialog.show();
            }
        } else {
            super.onItemClick(parent, v, position, id);
        }
	}
	
	@Override
	public void onMugshotClick(View v){
		// The company line is read back from the header view, so this relies on populateUI having
		// run.
		showFullScreenImage(getLogoUrl(), getEntityName(), mTvCompany.getText().toString());
	}
	
	public void onShareClick(View v){
	    // The title fills the share format with the singular noun and the speaker name, then adds
	    // the short event name after a space. The body is that title, a blank line, and the share
	    // URL.
	    final String shareTitle = getString(R.string.share_noun_format_2, getConfig().getNoun(ENTITY_NOUN_KEY, Noun.NounType.SINGULAR), getEntityName()) + " " + getConfig().getEventNameShort();
	    final String shareText = shareTitle + "\n\n" + getShareUrl();
		
		ShareManager shManager = new ShareManager(this, ShareManager.SHARE_TYPE.TEXT_PLAIN);
		shManager.share(v, shareTitle, shareText, getEntityKind(), getEntityId());
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@SuppressWarnings("deprecation")
	private void populateUI() {
		// An empty mugshot URL falls back to the configured default thumbnail.
		String logoUrl = StringUtils.pickFirstNonEmpty(mSpeakerCursor.getString("mugShotUrl"), getFeatureConfig().getSpeakerFeatures().getDefaultThumbnailUrl());
		
		setEntityName(mSpeakerCursor.getString("fullTitleNames"));
		setShareUrl(mSpeakerCursor.getString("shareUrl"));
		setLogoUrl(logoUrl);
		
		// Retrieve header widgets
		setHeader((ViewGroup) findViewById(R.id.header_speaker));
		getHeader().setVisibility(View.VISIBLE);
		mTvName = (TextView) getHeader().findViewById(R.id.speaker_name);
		mTvCompany = (TextView) getHeader().findViewById(R.id.speaker_company);
		mIvPhoto = (ImageView) getHeader().findViewById(R.id.photo);
		
		// Header Information
		mTvName.setText(getEntityName());
		mTvCompany.setText(mSpeakerCursor.getString(mSpeakerCursor.getColumnIndex("companyName")));
		// The image loads only when a URL exists and mugshots are enabled; when they are disabled,
		// the view is removed from the layout below.
		if (StringUtils.has(getLogoUrl()) && mSpeakerConfig.showMugshot()) {
			ImageLoader.getInstance().displayImage(getLogoUrl(), mIvPhoto);
		}
		
		if (!mSpeakerConfig.showMugshot()) {
			mIvPhoto.setVisibility(View.GONE);
		}
		
		// These cursors are opened only when the sessions tab will be built, and setupTabs checks
		// the same flag.
		if (mSpeakerConfig.showRelatedSessions()) {
			mSessionsCursor = mDb.getSessionsDb().getSessionsForKeySpeaker(getEntityId());
			mSubsessionsCursor = mDb.getSubSessions().getSubsessionsForKeySpeaker(getEntityId());
		}
		
		if (mSpeakerConfig.showRelatedDownloadables()) {
			close(mDownloadablesCursor);
			mDownloadablesCursor = mDb.getDownloadablesDb().getDownloadablesForSpeaker(getEntityId());
		}
		
		// The sharing flag from the speaker config decides whether the common UI offers sharing.
		setupCommonUi(getConfig(), mSpeakerConfig.enableSharing(), mSpeakerCursor);
		setupTabs();
	}

    /**
     * The info page is always added first. The sessions page and then the downloads page follow
     * when enabled, and that order sets the tab order.
     */
    protected void setupTabs() {
		mViewAdapter = new ViewPagerAdapter();
		mViewPager = getViewPager();
		mIndicator = getTabPageIndicator();
    	
		DetailsViewHelper gDh = new DetailsViewHelper(this);
		mViewAdapter.addView(gDh.addSpeakerDetailsView(mSpeakerCursor, getString(R.string.info), mInfoMergeAdapter), getString(R.string.info));
		
		if (mSpeakerConfig.showRelatedSessions()) {
			SessionDetailsViewHelper sDh = new SessionDetailsViewHelper(this);
			mViewAdapter.addView(sDh.addSessionAndSubsessionList(mSessionsCursor, mSubsessionsCursor, getConfig().getNoun(Noun.NounKey.SESSIONS, Noun.NounType.PLURAL), getConfig().getNoun(Noun.NounKey.SUBSESSIONS, Noun.NounType.PLURAL), mSessionMergeAdapter), getConfig().getNoun(Noun.NounKey.SESSIONS, Noun.NounType.PLURAL));
		}
		
		if (mSpeakerConfig.showRelatedDownloadables()) {
			mViewAdapter.addView(gDh.addDownloadableList(mDownloadablesCursor, getString(R.string.downloads), mDownloadablesMergeAdapter), getString(R.string.downloads));
		}
		
		// The adapter is set before the tab strip binds, because the strip reads its pages from
		// the pager.
		mViewPager.setAdapter(mViewAdapter);
		mIndicator.setViewPager(getViewPager());
		mIndicator.notifyDataSetChanged();
		// The tab strip is removed when the adapter reports that the indicator should be hidden.
		if (mViewAdapter.shouldHideIndicator()) {
		        mIndicator.setVisibility(View.GONE);
		}
    }	
}
