/*
 * Shows the details of one exhibitor, whose id comes from the launching intent. onCreate loads the
 * exhibitor row and finishes at once if that row is not valid. Otherwise it opens cursors for the
 * exhibitor's sessions, products and two sets of downloadables, and populateUI fills the header,
 * finds the linked visitor and builds the tabs. These cursors stay open for the life of the
 * activity, are closed in onDestroy, and the downloadable ones are requeried on each resume. The
 * meeting and message actions depend on the visitor id that populateUI resolves.
 */
package com.allerio.android.activities.exhibitors;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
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
import com.allerio.android.ui.actionbar.GenieBottomActionbar;
import com.allerio.android.utils.DownloadAlertDialogUtils;
import com.allerio.android.utils.ValueCheck;
import com.allerio.android.utils.constants.IfDefs;
import com.allerio.android.utils.help.PersonContactUtils;
import com.allerio.android.utils.intents.GenieIntentFactory;
import com.allerio.android.utils.intents.ShareManager;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.config.WidgetLink;
import com.ixnelio.android.db.config.features.NetworkingFeatures;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.android.db.config.widgets.ExhibitorConfig;
import com.ixnelio.android.net.container.LoginCredentials;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.android.utils.string.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.alt236.easycursor.EasyCursor;

public class ExhibitorDetailsActivity extends GenieEntityDetailsActivity {

	// Widgets used for analytics tracking
	public static final GenieWidget ANALYTICS_WIDGET = GenieWidget.EXHIBITORS;
	public static final GenieWidget ANALYTICS_WIDGET_FAV = GenieWidget.MY_EXHIBITORS;
	
	public static final String ENTITY_KIND = "exhibitors";
	public static final Noun.NounKey ENTITY_NOUN_KEY = Noun.NounKey.EXHIBITORS;
	public static final GenieWidget ENTITY_WIDGET = GenieWidget.EXHIBITORS;
	public static final GenieWidget ENTITY_WIDGET_FAV = GenieWidget.MY_EXHIBITORS;
	

	/**
	 * One merge adapter per tab; the downloadable adapter collects two lists into a single tab.
	 */
	private MergeAdapter mInfoMergeAdapter;
	private MergeAdapter mSessionMergeAdapter;
	private MergeAdapter mProductsMergeAdapter;
	
	private MergeAdapter mDownloadableMergeAdapter;
	private GenieConnectDatabase mDb;
	/**
	 * Opened in onCreate only after the exhibitor row proves valid, and closed in onDestroy.
	 */
	private EasyCursor mExhibitorsCursor;
	private EasyCursor mSessionsCursor;
	private EasyCursor mProductsCursor;

	private EasyCursor mExhDownloadableCursor;
	private EasyCursor mExhProdDownloadableCursor;

	
	private ImageView mLogo;

	private TextView mTvName;
	private ViewPagerAdapter mViewAdapter;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mIndicator;
    
    private ExhibitorConfig mExhibitorConfig;

    
    /**
     * Stays -1 unless the exhibitor has a linked visitor row; every networking action requires a
     * value above 0.
     */
    private long mVisitorId = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_entity);
		// Bundle.getLong returns 0 when the "entity_id" extra is absent.
		setEntityId(getIntent().getExtras().getLong("entity_id"));
		getActionbarCommon().setTitle(getString(R.string.details_title_format, getConfig().getNoun(ENTITY_NOUN_KEY, Noun.NounType.SINGULAR)));
        // The post action is enabled here when the widget list has an activity stream, and again
        // by the dashboard loop below; either match is enough to show it.
        if(getConfig().getWidgets().hasWidget(GenieWidget.ACTIVITYSTREAM)){
            getActionbar().showAction(GenieActionbar.ACTION.ACTIVITYSTREAM_POST, true);
        }
		mDb = getDatabase();

        mExhibitorsCursor = mDb.getExhibitorsDb().getExhibitorDetails(getEntityId());
        mExhibitorConfig = getWidgetConfig().getExhibitors();
		// When the exhibitor row is not valid, the activity finishes and the other cursors and
		// populateUI are skipped, but the dashboard loop below still runs.
		if(!isCursorValid(mExhibitorsCursor)) {
			finish();
		} else {
            mSessionsCursor = mDb.getSessionsDb().getSessionsForExhibitor(getEntityId());
            mProductsCursor = mDb.getProductsDb().getProductsForExhibitor(getEntityId());
            mExhDownloadableCursor = mDb.getDownloadablesDb().getDownloadablesForExhibitor(getEntityId());
            mExhProdDownloadableCursor = mDb.getDownloadablesDb().getDownloadablesForExhibitorProducts(getEntityId());

            populateUI();
		}
		
        for(WidgetLink listItem : getWidgetConfig().getDashboard().getWidgets() ) {
        	if(listItem.getType() == GenieWidget.ACTIVITYSTREAM) {
        		getActionbar().showAction(GenieActionbar.ACTION.ACTIVITYSTREAM_POST, true);
        	}
        }

	}
	
	@Override
	protected void onDestroy() {
		// Releases every cursor this activity opened before handing off to the base class.
		close(mExhibitorsCursor);
		close(mSessionsCursor);
		close(mProductsCursor);

		
		close(mExhDownloadableCursor);
		close(mExhProdDownloadableCursor);		

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// Old-style downloadable rows are handled here. The row's tag holds the downloadable id as
		// text, and tryLong falls back to 0 when that text cannot be parsed. The dialog is looked
		// up against the exhibitor downloadables cursor; when no dialog fits, nothing is shown.
		// All other clicks go to the base class.
		if(view.getId() == R.id.downloadable_row && !IfDefs.isUseNewDownloadables()) {
			final long id = ValueCheck.tryLong(view.getTag().toString(), 0);
			DownloadAlertDialogUtils util = new DownloadAlertDialogUtils(id, this, mExhDownloadableCursor);
			AlertDialog alert = util.getProperAlertDialog();
			if (alert != null)
				alert.show();
		} else {
			super.onItemClick(parent, view, position, rowId);
		}
	}
	
	/**
	 * Offline taps only show a toast. With a linked visitor and networking enabled, the compose
	 * screen opens only if the stored visitor credentials have showMe set. Missing credentials
	 * count as showMe false and bring up the enable-networking dialog. In any other case the tap
	 * does nothing.
	 */
	public void onMeetingClick(View v) {
		if(!isConnected()) {
			UserNotificationManager.showToastNetworkRequired(this);
		} else if(mVisitorId > 0 && mExhibitorConfig.enableNetworking()) {
		    boolean showMe = false;
		    LoginCredentials lc = VisitorLoginManager.getVisitorCredentials(this);
		    if (lc != null){
		        showMe = lc.isShowMe();
		    }
		    if (showMe){
                navigateTo(GenieIntentFactory.getMeetingComposeIntent(this, mVisitorId, 0, null));
            } else {
                UserNotificationManager.createEnableNetworkingDialog(this, false).show();
            }
		}
	}

	/**
	 * Same gating as onMeetingClick, but opens the message compose screen.
	 */
	public void onMessageClick(View v) {
		if(!isConnected()) {
			UserNotificationManager.showToastNetworkRequired(this);
		} else if(mVisitorId > 0 && mExhibitorConfig.enableNetworking()) {
            boolean showMe = false;
            LoginCredentials lc = VisitorLoginManager.getVisitorCredentials(this);
            if (lc != null){
                showMe = lc.isShowMe();
            }
            if (showMe){
                navigateTo(GenieIntentFactory.getMessageComposeIntent(this, mVisitorId, null));
            } else {
                UserNotificationManager.createEnableNetworkingDialog(this, false).show();
            }
		}
	}

	
	
	
	public void onShareClick(View v) {
		// The subject is the formatted exhibitor name followed by the short event name. The body
		// repeats the subject, adds a blank line, then the share URL.
		String subj = String.format(getString(R.string.share_exhibitor_format), getEntityName()) + " " + getConfig().getEventNameShort();
		String body = subj + "\n\n" + getShareUrl();
		ShareManager mgr = new ShareManager(this, ShareManager.SHARE_TYPE.TEXT_PLAIN);
		mgr.share(v, subj, body, getEntityKind(), getEntityId());
	}
	
	/**
	 * Fills the header from the exhibitor cursor, resolves mVisitorId, shows the networking
	 * actions, then builds the tabs from the cursors opened in onCreate.
	 */
	private void populateUI() {

		mInfoMergeAdapter = new MergeAdapter();
		mSessionMergeAdapter = new MergeAdapter();
		mProductsMergeAdapter = new MergeAdapter();
		
        mDownloadableMergeAdapter = new MergeAdapter();
		
		String logoUrl;


		View v = findViewById(R.id.header_logo);
		v.setVisibility(View.VISIBLE);

		mLogo = (ImageView)v.findViewById(R.id.logo);
		mTvName = (TextView)v.findViewById(R.id.title);

		// Uses the exhibitor's own logo, falling back to the default thumbnail; if both are empty,
		// the logo view and its parent are hidden below.
		logoUrl = StringUtils.pickFirstNonEmpty(mExhibitorsCursor.getString("logoUrl"), getFeatureConfig().getExhibitorsFeatures().getDefaultThumbnailUrl());
		setShareUrl(mExhibitorsCursor.getString("shareUrl"));
		setEntityName(mExhibitorsCursor.getString("name"));
		setLogoUrl(logoUrl);

		if(StringUtils.has(getLogoUrl())) {
			ImageLoader.getInstance().displayImage(getLogoUrl(), mLogo);
		} else {
			mLogo.setVisibility(View.GONE);
			((View)mLogo.getParent()).setVisibility(View.GONE);
		}


		PersonContactUtils.setText(mTvName, getEntityName());

		EasyCursor visC;
		// Only the first row's "visitors" value is used. If there are no rows, mVisitorId keeps
		// -1. The cursor is closed straight after reading.
		visC = mDb.getExhibitorsDb().getExhibitorVisitors(getEntityId());
		if (visC.getCount() > 0  )
			mVisitorId = visC.optLong("visitors");
		close(visC);

		// The bottom actions are considered only for an authenticated visitor viewing an exhibitor
		// with a linked visitor and networking enabled. Each action is then shown or hidden by its
		// own networking feature flag.
		if(mExhibitorConfig.enableNetworking() && VisitorLoginManager.isVisitorAuthenticated(this) && mVisitorId > 0) {
		    final NetworkingFeatures cfg = getConfig().getFeatureConfig().getNetworkingFeatures();
			getBottomActionbar().showAction(GenieBottomActionbar.ACTION.MEETING, cfg.isEnableMeetings());
			getBottomActionbar().showAction(GenieBottomActionbar.ACTION.MESSAGE, cfg.isEnableMessages());
		}

	     setupCommonUi(getConfig(), mExhibitorConfig.enableSharing(), mExhibitorsCursor);

		setupTabs();

	}
	
	/**
	 * Builds four pages in order (info, sessions, products, downloads), each titled with the same
	 * text as its list header. The tab strip is hidden when the adapter reports it should be.
	 */
	protected void setupTabs(){
		mViewAdapter = new ViewPagerAdapter();
		mViewPager = getViewPager();
		mIndicator = getTabPageIndicator();
		
		DetailsViewHelper viewhelper = new DetailsViewHelper(this);
		SessionDetailsViewHelper sessionhelper = new SessionDetailsViewHelper(this);
		
		View v = null;
		v = viewhelper.addExhibitorDetailsView(mExhibitorsCursor, getString(R.string.info), mInfoMergeAdapter);
		mViewAdapter.addView(v, getString(R.string.info));

		v = sessionhelper.addSessionList(mSessionsCursor, getConfig().getNoun(Noun.NounKey.SESSIONS, Noun.NounType.PLURAL), mSessionMergeAdapter);
		mViewAdapter.addView(v, getConfig().getNoun(Noun.NounKey.SESSIONS, Noun.NounType.PLURAL));	

		v = viewhelper.addProductList(mProductsCursor, getConfig().getNoun(Noun.NounKey.PRODUCTS, Noun.NounType.PLURAL), mProductsMergeAdapter);
		mViewAdapter.addView(v, getConfig().getNoun(Noun.NounKey.PRODUCTS, Noun.NounType.PLURAL));	
		
		// Both downloadable lists share one merge adapter and thus one tab
		viewhelper.addDownloadableList(mExhDownloadableCursor, getConfig().getNoun(ENTITY_NOUN_KEY, Noun.NounType.SINGULAR) + " " + getString(R.string.downloads), mDownloadableMergeAdapter);
		// Only the view returned by this second call is paged; the view from the first call is not
		// used.
		v = viewhelper.addDownloadableList(mExhProdDownloadableCursor, getConfig().getNoun(Noun.NounKey.PRODUCTS, Noun.NounType.SINGULAR) + " " + getString(R.string.downloads), mDownloadableMergeAdapter);
		mViewAdapter.addView(v, getString(R.string.downloads));
		
		mViewPager.setAdapter(mViewAdapter);
		// The strip is bound after the pager has its adapter, and notifyDataSetChanged makes it
		// pick up the tab titles just added.
		mIndicator.setViewPager(getViewPager());
		mIndicator.notifyDataSetChanged();
		
		if(mViewAdapter.shouldHideIndicator())
			mIndicator.setVisibility(View.GONE);
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Requerying on each resume makes the downloadable rows reflect changes made while the
		// activity was in the background.
		requery(mExhDownloadableCursor);
		requery(mExhProdDownloadableCursor);

	}

	@Override
	public String getEntityKind() {
		return ENTITY_KIND ;
	}
	
	@Override
	public Noun.NounKey getEntityNounKey() {
		return ENTITY_NOUN_KEY;
	}

}
