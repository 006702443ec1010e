/*
 * Shows the details of one subsession, looked up by the entity_id extra, as a header plus a tabbed
 * pager. onCreate loads the subsession row, its key speakers, its speakers and its downloadables
 * as cursors. populateUI then fills the header and calls setupTabs to build info, speakers and
 * downloads pages from them. The cursors stay open while the activity lives, since the pages and
 * the download dialog read them, and onDestroy closes all four. Feedback, sharing and item clicks
 * use the entity id and name recorded during setup.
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
import com.allerio.android.ui.help.SessionHelper;
import com.allerio.android.utils.DownloadAlertDialogUtils;
import com.allerio.android.utils.ValueCheck;
import com.allerio.android.utils.constants.IfDefs;
import com.allerio.android.utils.help.dateutils.AndroidTimeFormatter;
import com.allerio.android.utils.intents.ShareManager;
import com.allerio.android.utils.managers.feedback.FeedbackManager;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.config.WidgetLink;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.db.model.Speaker;
import com.ixnelio.common.utils.date.TimeFormatter;

import uk.co.alt236.easycursor.EasyCursor;

public class SubSessionDetailsActivity
    extends GenieEntityDetailsActivity {


    /**
     * Returned by getEntityKind and passed to the share manager as the item kind.
     */
    public static final String ENTITY_KIND = "subsessions";
    public static final Noun.NounKey ENTITY_NOUN_KEY = Noun.NounKey.SUBSESSIONS;
    public static final GenieWidget ENTITY_WIDGET = GenieWidget.SCHEDULE;
    public static final GenieWidget ENTITY_WIDGET_FAV = GenieWidget.MY_AGENDA;
    public static final GenieWidget ANALYTICS_WIDGET = GenieWidget.SCHEDULE;
    public static final GenieWidget ANALYTICS_WIDGET_FAV = GenieWidget.MY_AGENDA;

    /**
     * Cursor over the single subsession row; its name and shareUrl columns supply the entity name
     * and the share link.
     */
    private EasyCursor mSubsession;

    private TextView mTvName;
    private TextView mTvDay;
    private TextView mTvStart;
    private TextView mTvEnd;

    private EasyCursor mSpeakersKey;
    private EasyCursor mSpeakers;

    private EasyCursor mDownloadables;

    /**
     * Each merge adapter collects the sections for one tab; the speakers adapter receives both the
     * key speaker and the speaker sections.
     */
    private MergeAdapter mInfoMergeAdapter;
    private MergeAdapter mSpeakerMergeAdapter;
    private MergeAdapter mDownloadableMergeAdapter;

    private GenieConnectDatabase mDb;
    
    private ViewPagerAdapter mViewAdapter;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mIndicator;
    
    private FeedbackManager mFeedbackManager;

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

        // The id must be set before anything below, because every lookup, the feedback manager and
        // sharing use getEntityId.
        long subsessionId = getIntent().getExtras().getLong("entity_id");
        setEntityId(subsessionId);

        getActionbarCommon().setTitle(R.string.details_title_format, getConfig().getNoun(ENTITY_NOUN_KEY,Noun.NounType.SINGULAR));

        mDb = getDatabase();
        mSubsession = mDb.getSubSessions().getById(getEntityId());

        // With no valid row the activity finishes, and none of the cursors, adapters or the
        // feedback manager are created.
        if (!isCursorValid(mSubsession)) {
            //We can't use this object if the cursor is invalid!
            finish();
        }else{
            mFeedbackManager = new FeedbackManager(this, getConfig(), GenieEntity.SUBSESSION, getEntityId(),
                    getEntityName());

            mInfoMergeAdapter = new MergeAdapter();
            mSpeakerMergeAdapter = new MergeAdapter();
            mDownloadableMergeAdapter = new MergeAdapter();

            mSpeakersKey = mDb.getSpeakersDb().getSpeakersForSubSession(getEntityId(), Speaker.SpeakerType.KEY_SPEAKER);
            mSpeakers = mDb.getSpeakersDb().getSpeakersForSubSession(getEntityId(), Speaker.SpeakerType.SPEAKER);
            mDownloadables = mDb.getDownloadablesDb().getDownloadablesForSubsession(getEntityId());
            // Runs only after all cursors are loaded, because setupTabs builds its pages from
            // them.
            populateUI();
        }

        // Shows the activity stream post action if any dashboard widget is of that type; this runs
        // whether or not the subsession was found.
        for(WidgetLink listItem : getWidgetConfig().getDashboard().getWidgets()){
            if(listItem.getType() == GenieWidget.ACTIVITYSTREAM) {
                getActionbar().showAction(GenieActionbar.ACTION.ACTIVITYSTREAM_POST, true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes each cursor opened in onCreate; when the subsession was invalid the other three
        // fields were never assigned and are still null here.
        close(mSubsession);
        close(mSpeakersKey);
        close(mSpeakers);
        close(mDownloadables);
        super.onDestroy();
    }
    
    public void onFeedbackClick(View v) {
        mFeedbackManager.showFeedback();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Downloadable rows open a download dialog only while the new downloadables mode is off;
        // any other click, or any click while that mode is on, goes to the base class.
        if(v.getId() == R.id.downloadable_row && !IfDefs.isUseNewDownloadables()){
            // The row tag holds the downloadable id as text; a tag that does not parse gives 0.
            long dlId = ValueCheck.tryLong(v.getTag().toString(), 0L);
            DownloadAlertDialogUtils utils = new DownloadAlertDialogUtils(dlId, this, mDownloadables);
            AlertDialog dialog = utils.getProperAlertDialog();
            // The helper may return no dialog, in which case the click does nothing.
            if( dialog != null) {
                dialog.show();
            }
        } else {
            super.onItemClick(parent, v, position, id);
        }
    }

    public void onShareClick(View v) {
        // The title is the share format filled with the singular noun and the entity name,
        // followed by a space and the short event name; the body adds a blank line and the share
        // URL.
        final String title = String.format(getString(R.string.share_noun_format),
                getConfig().getNoun(ENTITY_NOUN_KEY, Noun.NounType.SINGULAR), getEntityName()) + " "
                + getConfig().getEventNameShort();
        final String body = title + "\n\n" + getShareUrl();

        final ShareManager manager = new ShareManager(this, ShareManager.SHARE_TYPE.TEXT_PLAIN);
        manager.share(v, title, body, getEntityKind(), getEntityId());
    }

    private void populateUI() {

        setHeader((ViewGroup) findViewById(R.id.header_session));
        getHeader().setVisibility(View.VISIBLE);

        // Sets the name and share URL that the header, setupCommonUi and onShareClick read
        // afterwards.
        setEntityName(mSubsession.getString("name"));
        setShareUrl(mSubsession.getString("shareUrl"));

        mTvName = (TextView) getHeader().findViewById(R.id.session_name);
        mTvName.setText(getEntityName());

        mTvDay = (TextView) getHeader().findViewById(R.id.day);
        mTvStart = (TextView) getHeader().findViewById(R.id.start);
        mTvEnd = (TextView) getHeader().findViewById(R.id.end);

        String startTime = mSubsession.getString("runningTime_from");
        String endTime = mSubsession.getString("runningTime_to");

        // Day, start and end are only filled when both times are present; otherwise the three
        // fields keep their layout text. The day is taken from the start time.
        if (startTime != null && endTime != null) {
            mTvStart.setText(AndroidTimeFormatter.doFormatTime(getApplicationContext(), startTime,
                    TimeFormatter.getDataTimeZone()));
            mTvEnd.setText(this.getString(R.string.schedule_end_formatter,
                    AndroidTimeFormatter.doFormatTime(getApplicationContext(), endTime,
                            TimeFormatter.getDataTimeZone())));
            mTvDay.setText(TimeFormatter.doFormatFromSqlite(TimeFormatter.dayFormat, startTime));
        }

        // Whether sharing is shown follows the schedule widget's sharing setting.
        setupCommonUi(getConfig(), getConfig().getWidgets().getScheduleCfg().enableSharing(), mSubsession);

        setupTabs();
    }
    
    /**
     * Adds three pages in a fixed order: info, speakers, downloads. Tab titles come from string
     * resources or configured nouns.
     */
    protected void setupTabs() {
        mViewAdapter = new ViewPagerAdapter();
        mViewPager = getViewPager();
        mIndicator = getTabPageIndicator();
        final DetailsViewHelper helper = new DetailsViewHelper(this);
        final SessionDetailsViewHelper sessionHelper = new SessionDetailsViewHelper(this);

        mViewAdapter.addView(sessionHelper.addSubSessionDetailsView(mSubsession,
                getString(R.string.info), mInfoMergeAdapter), getString(R.string.info));

        // Key speakers are added before regular speakers, so they come first in the speakers tab.
        SessionHelper.addSpeakerListSection(mSpeakersKey, getConfig().getNoun(Noun.NounKey.KEYSPEAKERS,Noun.NounType.PLURAL), mSpeakerMergeAdapter, this,getConfig());
        SessionHelper.addSpeakerListSection(mSpeakers, getConfig().getNoun(Noun.NounKey.SPEAKERS,Noun.NounType.PLURAL), mSpeakerMergeAdapter, this,getConfig());
        mViewAdapter.addView(helper.createListView(mSpeakerMergeAdapter, getConfig().getNoun(Noun.NounKey.SPEAKERS,Noun.NounType.PLURAL)), getConfig()
                .getNoun(Noun.NounKey.SPEAKERS,Noun.NounType.PLURAL));
        
        mViewAdapter.addView(helper.addDownloadableList(mDownloadables, getString(R.string.downloads),
                mDownloadableMergeAdapter), getString(R.string.downloads));

        mViewPager.setAdapter(mViewAdapter);
        mIndicator.setViewPager(getViewPager());
        mIndicator.notifyDataSetChanged();

        // Only hides the indicator; no branch here makes it visible.
        if (mViewAdapter.shouldHideIndicator()) {
            mIndicator.setVisibility(View.GONE);
        } 
    }

}
