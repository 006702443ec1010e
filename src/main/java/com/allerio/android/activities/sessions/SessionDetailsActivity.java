/*
 * Displays one session, chosen by the "entity_id" extra. onCreate loads the session row and
 * finishes the activity if it is not valid; otherwise it opens cursors for the lead chair,
 * co-chairs, key speakers, speakers, subsessions, exhibitors and downloadables. It then calls
 * populateUI, which fills the header and calls setupTabs to build four pager tabs: info, speakers
 * with exhibitors, subsessions and downloads. onResume requeries the subsession and downloadable
 * cursors, and onDestroy closes all eight cursors. Taps on downloadable rows open a download
 * dialog when the new downloadables option is off; other taps go to the base class.
 */
package com.allerio.android.activities.sessions;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.commonsware.cwac.merge.MergeAdapter;
import com.allerio.android.R;
import com.allerio.android.activities.base.GenieEntityDetailsActivity;
import com.allerio.android.adapters.base.ViewPagerAdapter;
import com.allerio.android.fragments.utils.DetailsViewHelper;
import com.allerio.android.fragments.utils.SessionDetailsViewHelper;
import com.allerio.android.ui.actionbar.GenieActionbar;
import com.allerio.android.ui.actionbar.GenieBottomActionbar;
import com.allerio.android.ui.help.SessionHelper;
import com.allerio.android.utils.DownloadAlertDialogUtils;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.ValueCheck;
import com.allerio.android.utils.constants.IfDefs;
import com.allerio.android.utils.help.dateutils.AndroidTimeFormatter;
import com.allerio.android.utils.intents.ShareManager;
import com.allerio.android.utils.managers.feedback.FeedbackManager;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.config.WidgetLink;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.android.db.config.widgets.ScheduleConfig;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.db.model.Speaker;
import com.ixnelio.common.utils.date.TimeFormatter;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * User interface for viewing details of a session.
 */
public class SessionDetailsActivity extends GenieEntityDetailsActivity {

	/**
	 * getEntityKind and getEntityNounKey return these first two constants, and onShareClick passes
	 * the kind to ShareManager.
	 */
	public static final Noun.NounKey ENTITY_NOUN_KEY = Noun.NounKey.SESSIONS;
	public static final String ENTITY_KIND = "sessions";
    public static final GenieWidget ENTITY_WIDGET = GenieWidget.SCHEDULE;
    public static final GenieWidget ENTITY_WIDGET_FAV = GenieWidget.MY_AGENDA;
    public static final GenieWidget ANALYTICS_WIDGET = GenieWidget.SCHEDULE;
    public static final GenieWidget ANALYTICS_WIDGET_FAV = GenieWidget.MY_AGENDA;

    /**
     * Evaluates to "sessions/".
     */
    public static final String ASSETS_FOLDER = ENTITY_KIND + "/";

	private FeedbackManager mFeedbackManager;
	private EasyCursor mSessionCursor;
	private EasyCursor mSpeakersChairCursor;
	private EasyCursor mSpeakersLeadChairCursor;
	private EasyCursor mSpeakersKeyCursor;
	private EasyCursor mSpeakersCursor;
	private EasyCursor mSubsessionsCursor;
	private EasyCursor mExhibitorsCursor;
	private EasyCursor mDownloadableCursor;
	private TextView mTvName;
	private TextView mTvstart;
	private TextView mTvend;
	private TextView mTvday;
	/**
	 * Stays -1 until onCreate reads the session row's leadChair column; the lead chair cursor is
	 * then fetched by this id rather than by session.
	 */
	private long mLeadChairId=-1;
	private MergeAdapter mInfoMergeAdapter;
	private ViewPagerAdapter mViewAdapter;
	private ViewPager mViewPager;
	private PagerSlidingTabStrip mIndicator;
	private MergeAdapter mSpeakersMergeAdapter;
	private MergeAdapter mDownloadableMergeAdapter;
	private MergeAdapter mSubsessionMergeAdapter;
	private ScheduleConfig mScheduleConfig;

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

		// The title is built from details_title_format and the singular session noun.
		getActionbarCommon().setTitle(R.string.details_title_format, getConfig().getNoun(ENTITY_NOUN_KEY, Noun.NounType.SINGULAR));	// initially title has singular

		final Bundle extras = getIntent().getExtras();

		// Callers must send extras holding an "entity_id" long; Bundle.getLong returns 0 when the
		// key is absent.
		setEntityId(extras.getLong("entity_id"));

		Log.debug("^ SESSIONS: Opening session: "+getEntityId() );

		mSessionCursor = getDatabase().getSessionsDb().getSession(getEntityId());
		// When the session cannot be loaded, no other cursor, adapter or header view is created
		// and populateUI does not run.
		if (!isCursorValid(mSessionCursor)) {
			finish();
		} else {
			// Read before the speaker queries because the lead chair query needs this id.
			mLeadChairId = mSessionCursor.getLong("leadChair");

			mScheduleConfig = getWidgetConfig().getScheduleCfg();

			//KEY SPEAKERS
			mSpeakersKeyCursor = getDatabase().getSpeakersDb().getSpeakersForSession(getEntityId(), Speaker.SpeakerType.KEY_SPEAKER);

			//CHAIRS
			mSpeakersLeadChairCursor = getDatabase().getSpeakersDb().getById(mLeadChairId);

			//CO-CHAIRS
			mSpeakersChairCursor = getDatabase().getSpeakersDb().getSpeakersForSession(getEntityId(), Speaker.SpeakerType.CO_CHAIR);

			//SPEAKERS
			mSpeakersCursor = getDatabase().getSpeakersDb().getSpeakersForSession(getEntityId(), Speaker.SpeakerType.SPEAKER);

			//SUBSESSIONS
			mSubsessionsCursor = getDatabase().getSubSessions().getSubsessionsForSession(getEntityId());

			//Exhibitors
			mExhibitorsCursor = getDatabase().getExhibitorsDb().getExhibitorsWithSingleLineLocations(null, null, null, false, null, null, getEntityId(), false, false, 0);

			//DOWNLOADABLES
			mDownloadableCursor = getDatabase().getDownloadablesDb().getDownloadablesForSession(getEntityId());

			// Four separate merge adapters: info, speakers with exhibitors, subsessions and
			// downloads; setupTabs fills each one.
			mInfoMergeAdapter = new MergeAdapter();
			mSpeakersMergeAdapter = new MergeAdapter();
			mDownloadableMergeAdapter = new MergeAdapter();
			mSubsessionMergeAdapter = new MergeAdapter();

			populateUI();
		}

		//show the post action if the activity stream is in the dashboard
	     for(WidgetLink listItem : getWidgetConfig().getDashboard().getWidgets()) {
	         if(listItem.getType() == GenieWidget.ACTIVITYSTREAM) {
	        	 getActionbar().showAction(GenieActionbar.ACTION.ACTIVITYSTREAM_POST, true);
	         }
	      }
	}

	@Override
	protected void onDestroy() {
        close(mSessionCursor);
        close(mSpeakersKeyCursor);
        close(mSpeakersChairCursor);
        close(mSpeakersLeadChairCursor);
        close(mSpeakersCursor);
        close(mSubsessionsCursor);
        close(mExhibitorsCursor);
		close(mDownloadableCursor);
		super.onDestroy();
	}

	/**
	 * mFeedbackManager is created in populateUI, so this handler depends on the session having
	 * loaded.
	 */
	public void onFeedbackClick(final View v) {
		mFeedbackManager.showFeedback();
	}

	@Override
	public void onItemClick(final AdapterView<?> l, final View v, final int position, final long id) {
		// Only downloadable rows take the dialog path, and only while the new downloadables option
		// is off. The row's tag holds the download id as text, read with ValueCheck.tryLong and 0L
		// as its fallback.
		if (v.getId() == R.id.downloadable_row
				&& !IfDefs.isUseNewDownloadables()) {
			final long dlId = ValueCheck.tryLong(v.getTag().toString(), 0L);
			final DownloadAlertDialogUtils utils = new DownloadAlertDialogUtils(dlId, this, mDownloadableCursor);
			final AlertDialog dialog = utils.getProperAlertDialog();
			// getProperAlertDialog can return null, and then nothing is shown.
			if (dialog != null) {
				dialog.show();
			}
		} else {
			super.onItemClick(l, v, position, id);
		}
	}

	@Override
	protected void onResume() {
		// Only subsessions and downloadables are refreshed; the session, speaker and exhibitor
		// cursors keep the data loaded in onCreate.
		requery(mSubsessionsCursor);
		requery(mDownloadableCursor);
		super.onResume();
	}

	public void onShareClick(final View v){
		// The singular session noun and the entity name fill share_noun_format, the short event
		// name is appended, and the body is that title, a blank line and the share URL.
		String title = String.format(getString(R.string.share_noun_format), getConfig().getNoun(Noun.NounKey.SESSIONS, Noun.NounType.SINGULAR), getEntityName());

		title = title + " " + getConfig().getEventNameShort();
		String body = title + "\n\n";
		body = body + getShareUrl();

		final ShareManager manager = new ShareManager(this, ShareManager.SHARE_TYPE.TEXT_PLAIN);
		manager.share(v, title, body, getEntityKind(), getEntityId());
	}

	private void populateUI() {
		// The header views are bound first because the lines below set their text.
		setHeader((ViewGroup)findViewById(R.id.header_session));
		getHeader().setVisibility(View.VISIBLE);
		mTvName = (TextView)getHeader().findViewById(R.id.session_name);
		mTvday = (TextView)getHeader().findViewById(R.id.day);
		mTvstart = (TextView)getHeader().findViewById(R.id.start);
		mTvend = (TextView)getHeader().findViewById(R.id.end);

		setShareUrl(mSessionCursor.getString("shareUrl"));
		setEntityName(mSessionCursor.getString("name"));
		mTvName.setText(getEntityName());

		// Start and end times are formatted in the data time zone, and the end time is wrapped in
		// schedule_end_formatter. The day label comes only from the start time.
		mTvstart.setText(AndroidTimeFormatter.doFormatTime(getApplicationContext(),
				mSessionCursor.getString("runningTime_from"), TimeFormatter.getDataTimeZone()));
		mTvend.setText(getString(R.string.schedule_end_formatter, AndroidTimeFormatter.doFormatTime(getApplicationContext(),
				mSessionCursor.getString("runningTime_to"), TimeFormatter.getDataTimeZone())));

		final String day = TimeFormatter.doFormatFromSqlite(TimeFormatter.dayFormat,
				mSessionCursor.getString("runningTime_from"));
		mTvday.setText(day);

        mFeedbackManager = new FeedbackManager(this, getConfig(), GenieEntity.SESSION, getEntityId(), getEntityName());
        // The bottom bar's feedback action appears only when the manager reports feedback as
        // available.
        if (mFeedbackManager.isFeedbackAvailable()) {
        	getBottomActionbar().showAction(GenieBottomActionbar.ACTION.FEEDBACK, true);
        }

        // mScheduleConfig is set in onCreate before populateUI runs, so the sharing flag is ready
        // here.
        setupCommonUi(getConfig(), mScheduleConfig.enableSharing(), mSessionCursor);
		setupTabs();

	}

	/*
	 * Initiates the tabs
	 */
	protected void setupTabs(){

		final DetailsViewHelper helper = new DetailsViewHelper(this);
		final SessionDetailsViewHelper sessionHelper = new SessionDetailsViewHelper(this);
		View view;
		mViewAdapter = new ViewPagerAdapter();
		mViewPager = getViewPager();

		mIndicator = getTabPageIndicator();

		//Adds the session cursor to info page
		view = sessionHelper.addSessionDetailsScreen(mSessionCursor, getString(R.string.info), mInfoMergeAdapter);
		mViewAdapter.addView(view, getString(R.string.info));

		//SPEAKERS MERGE ADAPTER
		SessionHelper.addSpeakerListSection(mSpeakersLeadChairCursor, getConfig().getNoun(Noun.NounKey.CHAIRS, Noun.NounType.PLURAL), mSpeakersMergeAdapter, this, getConfig());
		SessionHelper.addSpeakerListSection(mSpeakersChairCursor, getConfig().getNoun(Noun.NounKey.COCHAIRS, Noun.NounType.PLURAL), mSpeakersMergeAdapter, this, getConfig());
		SessionHelper.addSpeakerListSection(mSpeakersKeyCursor, getConfig().getNoun(Noun.NounKey.KEYSPEAKERS, Noun.NounType.PLURAL), mSpeakersMergeAdapter, this, getConfig());
		SessionHelper.addSpeakerListSection(mSpeakersCursor, getConfig().getNoun(Noun.NounKey.SPEAKERS, Noun.NounType.PLURAL), mSpeakersMergeAdapter, this, getConfig());
        SessionHelper.addExhibitorListSection(mExhibitorsCursor, getConfig().getNoun(Noun.NounKey.EXHIBITORS, Noun.NounType.PLURAL), mSpeakersMergeAdapter, this, getConfig());
		SessionHelper.addSubSessionListSection(mSubsessionsCursor, getConfig().getNoun(Noun.NounKey.SUBSESSIONS, Noun.NounType.PLURAL), mSubsessionMergeAdapter, this, getConfig());

		// Tabs are added in a fixed order (info, speakers, subsessions, downloads), and all four
		// are added whatever their cursors hold.
		view = helper.createListView(mSpeakersMergeAdapter, getConfig().getNoun(Noun.NounKey.SPEAKERS, Noun.NounType.PLURAL));
		mViewAdapter.addView(view, getConfig().getNoun(Noun.NounKey.SPEAKERS, Noun.NounType.PLURAL));

		view = helper.createListView(mSubsessionMergeAdapter, getConfig().getNoun(Noun.NounKey.SUBSESSIONS, Noun.NounType.PLURAL));
		mViewAdapter.addView(view, getConfig().getNoun(Noun.NounKey.SUBSESSIONS, Noun.NounType.PLURAL));

		//DOWNLOADABLES MERGE ADAPTER
		view = helper.addDownloadableList(mDownloadableCursor, getString(R.string.downloads), mDownloadableMergeAdapter);
		mViewAdapter.addView(view, getString(R.string.downloads));

		//combines the sections
		mViewPager.setAdapter(mViewAdapter);
		mIndicator.setViewPager(getViewPager());
		mIndicator.notifyDataSetChanged();

		if(mViewAdapter.shouldHideIndicator()) {
			mIndicator.setVisibility(View.GONE);
		}
	}

}
