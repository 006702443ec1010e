/*
 * Shows the details screen for one point of interest, loaded by id from the database, with a
 * header holding a logo and name and a tabbed pager holding an info page and, when the record has
 * an address, a map page. onCreate loads the cursor and either finishes or calls populateUI, which
 * fills the header and calls setupTabs to build the pager adapter. Every page selection re-runs
 * toggleActionBarButtons, which on the map page sets up the map, places the marker and shows the
 * map-only bottom buttons. The map fragment is found through the pager's fragment tag, and the
 * cursor stays open until onDestroy closes it.
 */
package com.allerio.android.activities.poi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.allerio.android.R;
import com.allerio.android.activities.base.GenieEntityDetailsActivity;
import com.allerio.android.adapters.base.GenieFragmentPagerAdapter;
import com.allerio.android.fragments.base.GoogleServicesNeededFragment;
import com.allerio.android.fragments.mapping.GmMapFragment;
import com.allerio.android.fragments.utils.DetailsViewHelper;
import com.allerio.android.ui.actionbar.GenieActionbar;
import com.allerio.android.ui.actionbar.GenieBottomActionbar;
import com.allerio.android.ui.other.CustomViewPager;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.asynctasks.GetLatLongFromAddressTask;
import com.allerio.android.utils.help.AsyncTaskUtils;
import com.allerio.android.utils.help.PersonContactUtils;
import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.intents.ShareManager;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.config.WidgetLink;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.android.db.config.widgets.PoiConfig;
import com.ixnelio.android.utils.string.StringUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.alt236.easycursor.EasyCursor;

public class PoiDetailsActivity extends GenieEntityDetailsActivity implements ViewPager.OnPageChangeListener {

    public final static String ENTITY_KIND = "poi";
    public static final Noun.NounKey ENTITY_NOUN_KEY = Noun.NounKey.POIS;
    public static final GenieWidget ENTITY_WIDGET = GenieWidget.POI;
    public static final GenieWidget ENTITY_WIDGET_FAV = GenieWidget.MY_POI;
    public static final GenieWidget ANALYTICS_WIDGET = GenieWidget.POI;
    public static final GenieWidget ANALYTICS_WIDGET_FAV = GenieWidget.MY_POI;

    private EasyCursor mCursorPoi;
    private GenieConnectDatabase mDb;
    private PagerSlidingTabStrip mIndicator;
    private ImageView mImageViewLogo;
    private TextView mTextViewName;

    private ViewPager mViewPager;
    private GenieFragmentPagerAdapter mFragmentAdapter;
    private boolean mShowShareUrl;
    private LatLng mAddressLatLng;
    private String mAddress;

    /**
     * Context menu ids for the indoor-maps toggle, kept far above the GoogleMap map type constants
     * so that onContextItemSelected can treat any smaller id as a map type.
     */
    private static final int INDOOR_MAPS_ENABLE = 5000;
    private static final int INDOOR_MAPS_DISABLE = 5001;

    /**
     * Full-screen state is not stored anywhere; it is read back from the header visibility that
     * toggleFullScreen sets.
     */
    private boolean areWeFullScreen() {
        return findViewById(R.id.header_logo).getVisibility() == View.GONE;
    }

    public String getEntityKind() {
        return ENTITY_KIND;
    }

    public Noun.NounKey getEntityNounKey() {
        return ENTITY_NOUN_KEY;
    }

    private GmMapFragment getMap() {
        // The tag follows the pattern the support FragmentPagerAdapter gives its fragments, here
        // for item 1, which is where setupTabs adds the map page after the info page. The result
        // is null when there is no such page or when it holds GoogleServicesNeededFragment.
        Fragment frag = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + 1);
        GmMapFragment map = null;
        if (frag != null && frag instanceof GmMapFragment) {
            map = (GmMapFragment) frag;
        }
        return map;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        GmMapFragment frag = getMap();
        if (frag != null && frag.getMap() != null) {
            // Ids below 5000 come from the map type items in onCreateContextMenu and go straight
            // to setMapType; for example, choosing "Satellite" passes
            // GoogleMap.MAP_TYPE_SATELLITE. The item is only reported as handled when the map is
            // ready.
            if (item.getItemId() < INDOOR_MAPS_ENABLE) {
                frag.setMapType(item.getItemId());
            } else if (item.getItemId() == INDOOR_MAPS_ENABLE) {
                frag.setIndoorEnabled(true);
            } else if (item.getItemId() == INDOOR_MAPS_DISABLE) {
                frag.setIndoorEnabled(false);
            }
            return true;
        }
        Log.warn("^ POI: Map not ready!");
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_entity);
        // If the "entity_id" extra is absent, getLong returns 0, and the lookup below is done with
        // that id.
        setEntityId(getIntent().getExtras().getLong("entity_id"));
        getActionbarCommon().setTitle(
                getString(R.string.details_title_format, getConfig().getNoun(ENTITY_NOUN_KEY, Noun.NounType.SINGULAR)));

        mDb = getDatabase();
        mCursorPoi = mDb.getPoisDb().getById(getEntityId());

        // finish() does not end this method, so the dashboard check below runs even for an invalid
        // cursor.
        if (!isCursorValid(mCursorPoi)) {
            finish();
        } else {
            populateUI();
        }

        // Hack, see if any of the widgets for dash are Activity feed
        for (final WidgetLink listItem : getWidgetConfig().getDashboard().getWidgets()) {
            // Each activity stream widget on the dashboard repeats the same showAction call, so
            // duplicates have no further effect.
            if (listItem.getType() == GenieWidget.ACTIVITYSTREAM) {
                getActionbar().showAction(GenieActionbar.ACTION.ACTIVITYSTREAM_POST, true);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the layers button builds this menu. The indoor item appears only once the map is
        // ready, and its label offers the opposite of the current indoor setting.
        if (v.getId() == R.id.btn_title_layers) {
            menu.setHeaderTitle("Map Layer");
            menu.add(Menu.NONE, GoogleMap.MAP_TYPE_NORMAL, Menu.NONE, "Normal");
            menu.add(Menu.NONE, GoogleMap.MAP_TYPE_SATELLITE, Menu.NONE, "Satellite");
            menu.add(Menu.NONE, GoogleMap.MAP_TYPE_TERRAIN, Menu.NONE, "Terrain");
            menu.add(Menu.NONE, GoogleMap.MAP_TYPE_HYBRID, Menu.NONE, "Hybrid");

            GmMapFragment frag = getMap();
            if (frag != null && frag.getMap() != null) {
                if (frag.getMap().isIndoorEnabled()) {
                    menu.add(Menu.NONE, INDOOR_MAPS_DISABLE, Menu.NONE, "Disable Indoor Maps");
                } else {
                    menu.add(Menu.NONE, INDOOR_MAPS_ENABLE, Menu.NONE, "Enable Indoor Maps");
                }
            }
            super.onCreateContextMenu(menu, v, menuInfo);
        }

        // Hack, see if any of the widgets for dash are Activity feed
        for (final WidgetLink listItem : getWidgetConfig().getDashboard().getWidgets()) {
            if (listItem.getType() == GenieWidget.ACTIVITYSTREAM) {
                getActionbar().showAction(GenieActionbar.ACTION.ACTIVITYSTREAM_POST, true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The cursor opened in onCreate is kept for the whole life of the screen, because
        // setupTabs and populateUI read from it.
        close(mCursorPoi);
        super.onDestroy();
    }

    /**
     * Both full-screen buttons share this handler and are told apart by view id.
     */
    public void onFullScreenToggle(View v) {
        if (v.getId() == R.id.btn_title_full_screen) {
            toggleFullScreen(true);
        } else if (v.getId() == R.id.btn_title_full_screen_return) {
            findViewById(R.id.header_logo).setVisibility(View.VISIBLE);
            toggleFullScreen(false);
        }
    }

    /**
     * Note that when in full screen, classes of actionbar buttons are hidden
     * but not necessarily those that are map related. So these still need to
     * work.
     */

    public void onLayersClick(View v) {
        // Works because populateUI registered the layers button for a context menu.
        openContextMenu(v);
    }

    public void onMyLocationClick(View v) {
        final GmMapFragment frag = getMap();
        if (frag != null && frag.getMap() != null) {
            frag.focusOnMyLocationAndCentreMarker();
        } else {
            Log.warn("^ POI: Map not ready!");
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageSelected(int position) {
        toggleActionBarButtons();
    }

    public void onPlaceMarkerClick(View v) {
        final GmMapFragment frag = getMap();
        if (frag != null && frag.getMap() != null) {
            // A known position is only refocused. Otherwise the address is resolved in the
            // background, and on success the position is stored in mAddressLatLng so that later
            // calls skip the lookup.
            if (mAddressLatLng != null) {
                frag.focusOnMarker();
            } else {
                AsyncTaskUtils.execute(new GetLatLongFromAddressTask(this, mAddress) {
                    @Override
                    protected void onPostExecute(LatLng result) {
                        // A null result leaves mAddressLatLng null, so the next call tries the
                        // lookup again.
                        if (result != null) {
                            mAddressLatLng = result;
                            cacheWrite(mAddress, mAddressLatLng);
                            // The map fragment is fetched again, because the one found before the
                            // task started may be gone by the time the result arrives.
                            final GmMapFragment frag = PoiDetailsActivity.this.getMap();
                            if (frag != null && frag.getMap() != null) {
                                frag.addMainMarker(mAddressLatLng, PoiDetailsActivity.this.getEntityName(), null);
                                frag.focusOnMarker();
                            } else {
                                Log.warn("^ POI: Map not ready!");
                            }
                        }
                    }
                });
            }
        } else {
            Log.warn("^ POI: Map not ready!");
        }
    }

    public void onRouteClick(View v) {
        final IntentFactory intentFactory = new IntentFactory(this);
        // Directions are requested from the address text, not from the resolved position.
        navigateTo(intentFactory.getMapDirectionsIntent(mAddress));
    }

    public void onShareClick(View v) {
        // The subject is the formatted entity name followed by the short event name. The body
        // repeats the subject, then a blank line, then the share URL.
        final String subject = getString(R.string.share_exhibitor_format, getEntityName()) + " "
                + getConfig().getEventNameShort();
        final String body = subject + "\n\n" + getShareUrl();
        final ShareManager manager = new ShareManager(this, ShareManager.SHARE_TYPE.TEXT_PLAIN);
        manager.share(v, subject, body, getEntityKind(), getEntityId());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void populateUI() {
        setHeader((ViewGroup) findViewById(R.id.header_logo));
        getHeader().setVisibility(View.VISIBLE);

        mImageViewLogo = (ImageView) getHeader().findViewById(R.id.logo);
        mTextViewName = (TextView) getHeader().findViewById(R.id.title);

        // The record's own thumbnail is used, falling back to the configured default POI thumbnail
        // when it is empty.
        final String logoUrl = StringUtils.pickFirstNonEmpty(
                mCursorPoi.getString("thumbUrl"),
                getFeatureConfig().getPoiFeatures().getDefaultThumbnailUrl());
        setShareUrl(mCursorPoi.getString((mCursorPoi.getColumnIndex("shareUrl"))));
        setEntityName(mCursorPoi.getString(mCursorPoi.getColumnIndex("name")));
        setLogoUrl(logoUrl);
        final PoiConfig cfg = getWidgetConfig().getPoi();
        mShowShareUrl = cfg.enableSharing();

        // With no logo, both the image and its parent container are hidden. The logo URL is then
        // reset to null, so later readers get null rather than an empty string.
        if (StringUtils.has(getLogoUrl())) {
            ImageLoader.getInstance().displayImage(getLogoUrl(), mImageViewLogo);
        } else {
            // Hide image when no logo
            mImageViewLogo.setVisibility(View.GONE);
            ((View) mImageViewLogo.getParent()).setVisibility(View.GONE);
            setLogoUrl(null);
        }

        PersonContactUtils.setText(mTextViewName, getEntityName());

        // This registration is what lets onLayersClick open the layer menu.
        registerForContextMenu(getBottomActionbar().getView(R.id.btn_title_layers));

        setupCommonUi(getConfig(), cfg.enableSharing(), mCursorPoi);

        setupTabs();
    }

    /**
     * Returns whether setup ran; the only caller ignores the result.
     */
    private boolean setupMapIfNeeded() {
        final GmMapFragment frag = getMap();
        if (frag != null && frag.getMap() != null) {
            frag.setup();
            return true;
        } else {
            Log.warn("^ POI: Map not ready!");
        }
        return false;
    }

    protected void setupTabs() {
        mFragmentAdapter = new GenieFragmentPagerAdapter(this, getSupportFragmentManager());
        mViewPager = getViewPager();
        mIndicator = getTabPageIndicator();

        final DetailsViewHelper helper = new DetailsViewHelper(this);

        // Add info fragment.
        final Fragment fragment = helper.getPoiDetailsFragment(mCursorPoi, getString(R.string.info));
        // The info page is added first, so the map, when present, lands at index 1, the position
        // getMap looks up.
        helper.addFragmentToAdapter(mFragmentAdapter, fragment, getString(R.string.info));

        // Add map fragment if we have an address. (Bit of a hack just looking
        // for a blank address).

        mAddress = PersonContactUtils.buildAddressStringForDecoding(mCursorPoi);
        // The map page is added only when an address string could be built. Without Google Play
        // services, a placeholder fragment takes its place, and getMap then returns null.
        if (StringUtils.has(mAddress)) {
            final Fragment mapFragment;
            int availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (availability == ConnectionResult.SUCCESS) {
                // Google Play services is available
                mapFragment = new GmMapFragment();
            } else {
                mapFragment = new GoogleServicesNeededFragment();
            }
            mapFragment.setRetainInstance(true);
            helper.addFragmentToAdapter(mFragmentAdapter, mapFragment, getString(R.string.location));
        }

        // Bind adapter.
        mViewPager.setAdapter(mFragmentAdapter);

        mIndicator.setViewPager(getViewPager());
        mIndicator.notifyDataSetChanged();
        // The tab strip is bound to the pager before the adapter decides whether it should be
        // hidden.
        if (mFragmentAdapter.shouldHideIndicator()) {
            mIndicator.setVisibility(View.GONE);
        }
        // Listening here routes page changes to onPageSelected, which re-applies the button state
        // for the new page.
        mIndicator.setOnPageChangeListener(this);

        toggleActionBarButtons();
    }

    private void toggleActionBarButtons() {
        // With no pages there is no current item to inspect.
        if (mFragmentAdapter.getCount() < 1) {
            return;
        }

        final boolean isFullScreen = areWeFullScreen();

        final int currentPageIndex = mViewPager.getCurrentItem();
        final boolean isMapView = mFragmentAdapter.getItemType(currentPageIndex) == GenieFragmentPagerAdapter.TYPE_MAP;

        // onPlaceMarkerClick ignores its view argument, so passing null is allowed. It places or
        // refocuses the marker each time the map page is shown.
        if (isMapView) {
            setupMapIfNeeded();
            // Just in case we were not initiated
            onPlaceMarkerClick(null);
        }

        ((CustomViewPager) mViewPager).setPagingEnabled(!isMapView);

        // Get rid of unwanted buttons
        getBottomActionbar().showAction(GenieBottomActionbar.ACTION.ROUTE, isMapView);
        // Paging is disabled while the map page is shown, so horizontal drags stay on the map. The
        // route, layers, place-marker and my-location buttons are shown only on the map page.
        getBottomActionbar().showAction(GenieBottomActionbar.ACTION.LAYERS, isMapView);
        getBottomActionbar().showAction(GenieBottomActionbar.ACTION.PLACEMARKER, isMapView);
        getBottomActionbar().showAction(GenieBottomActionbar.ACTION.MY_LOCATION, isMapView);
        getBottomActionbar().showActionFullScreen(isMapView, isFullScreen);

        // Changing page always leaves full-screen mode.
        if (isFullScreen) {
            toggleFullScreen(false);
        }

        // The share action is touched only when a share URL exists and sharing is enabled;
        // otherwise it keeps whatever state it already had.
        if (StringUtils.has(getShareUrl()) && mShowShareUrl) {
            getActionbar().showAction(GenieActionbar.ACTION.SHARE, !isMapView);
        }

        displayFavButtonIfApplicable(!isMapView);
        displayNoteButtonIfApplicable(!isMapView);
    }

    /**
     * The header visibility set here is the state that areWeFullScreen reads back.
     */
    private void toggleFullScreen(boolean setMode) {
        if (setMode) {
            findViewById(R.id.header_logo).setVisibility(View.GONE);
            getBottomActionbar().toggleFullscreen(true);

        } else {
            findViewById(R.id.header_logo).setVisibility(View.VISIBLE);
            getBottomActionbar().toggleFullscreen(false);
        }
    }
}
