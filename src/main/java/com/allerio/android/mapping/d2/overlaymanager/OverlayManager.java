/*
 * Shows a details overlay on the map for a tapped location. showOverlay reads the exhibitors,
 * sessions, facilities and zones stored at that location into mItemList. On the UI thread it then
 * shows one of three states: one row is shown in detail and selected, several rows become a
 * tappable list, and no rows give a no-info message. Tapping a list row selects it and switches to
 * the same detail view. The star checkbox writes the selected exhibitor's or session's favourite
 * state to the database and to the map item at mSelectedLocation. The getters expose the current
 * selection to callers.
 */
package com.allerio.android.mapping.d2.overlaymanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.allerio.android.R;
import com.allerio.android.mapping.d2.containers.MapItemStore;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapDrawableItem;
import com.allerio.android.mapping.d2.containers.mapItems.abstracts.AbstractMapItem;
import com.allerio.android.utils.FractionalTouchDelegate;
import com.allerio.android.utils.Log;
import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.access.Udm;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.ArrayList;
import java.util.List;

import uk.co.alt236.easycursor.EasyCursor;

public class OverlayManager {
    /**
     * Rows found at the last shown location, in the order exhibitors, sessions, facilities, zones.
     * Each list adapter is given this same list object, so clearing and refilling it in
     * populateList changes what an attached list holds.
     */
    private final List<OverlayManagerListItem> mItemList = new ArrayList<OverlayManagerListItem>();

    // UI Shiz
    private TextView mExhibitorName;
    private CheckBox mFavCheckbox;
    private Button mGoToDetailsButton;
    private TextView mExhibitorLocation;
    private TextView mDescription;
    private ListView mListView;

    // No, really. This is a UI Shiz
    private View mRouteButtonContainer;

    /**
     * When false, the route buttons stay hidden for every selected item.
     */
    private final boolean mShowNaviButtons;
    private final Context mContext;
    private final ViewGroup mOverlay;
    private final ZoomControls mZoomControls;
    /**
     * Namespace read once from the app config at construction and passed to each list adapter.
     */
    private final long mNamespace;
    private final GenieConnectDatabase mDb;
    /**
     * Row that the detail view and the getters refer to. It is set when a location has exactly one
     * row or when a list row is tapped, and it keeps its old value when a location shows a list or
     * has no rows.
     */
    private OverlayManagerListItem mSelectedItem;
    /**
     * Location string from the last showOverlay call, set for all three outcomes. It is also the
     * key used to find the map item whose favourite flag follows the star.
     */
    private String mSelectedLocation;
    private MapItemStore mMapItemStore;
    private final AppConfig mConfig;
    /**
     * Set while the star is set to a shown item's stored state, so that change is not taken as
     * the user's.
     */
    private boolean mShowingFavourite;

    /**
     * Reads the config before initUI so that getButtonText and mNamespace are ready. The overlay
     * group must already contain every child view that initUI looks up by id.
     */
    public OverlayManager(final Context context,
            final ViewGroup overlay,
            final ZoomControls zoomControls,
            final GenieConnectDatabase db,
            final boolean showNaviButtons){
        mContext = context;
        mOverlay = overlay;
        mZoomControls = zoomControls;
        mDb = db;
        mShowNaviButtons = showNaviButtons;

        mConfig = DataStoreSingleton.getInstance(context).getConfig(context, false);
        mNamespace = mConfig.getNamespace();

        initUI();
    }

    /**
     * Puts the config's singular noun for the item's entity type into the details_title_format
     * string, so an exhibitor row and a session row get different button labels.
     */
    private String getButtonText(final OverlayManagerListItem item){
        return mContext.getString(R.string.details_title_format,
                mConfig.getNoun(item.getEntity(), Noun.NounType.SINGULAR));
    }

    public GenieEntity getSelectedEntityType(){
        return mSelectedItem == null? null : mSelectedItem.getEntity();
    }

    /**
     * A return of 0 stands for no selection.
     */
    public long getSelectedId(){
        return mSelectedItem == null? 0 : mSelectedItem.getId();
    }

    public String getSelectedLocation(){
        return mSelectedLocation;
    }

    public String getSelectedName(){
        return mSelectedItem == null? null : mSelectedItem.getName();
    }

    /**
     * Runs on the UI thread after mSelectedItem has been set. It takes the type from mSelectedItem
     * through getSelectedEntityType, not from its parameter.
     */
    private void hideAppropriateFunctionality(final OverlayManagerListItem item){
        // Visibility of The Go There Button
        if (!mShowNaviButtons ) {
            mRouteButtonContainer.setVisibility(View.GONE);
        } else {
            mRouteButtonContainer.setVisibility(View.VISIBLE);
        }

        // Hide and Show Where Appropriate
        if (getSelectedEntityType() == GenieEntity.EXHIBITOR || getSelectedEntityType() == GenieEntity.SESSION) {
            mExhibitorLocation.setVisibility(View.VISIBLE);
            mGoToDetailsButton.setVisibility(View.VISIBLE);
            mFavCheckbox.setVisibility(View.VISIBLE);
            mDescription.setVisibility(View.GONE);
        } else {
            mExhibitorLocation.setVisibility(View.INVISIBLE);
            mGoToDetailsButton.setVisibility(View.GONE);
            mDescription.setVisibility(View.VISIBLE);
            mFavCheckbox.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posts to the UI thread, so mContext must be an Activity. The zoom controls come back only if
     * the overlay was showing, but the redraw runs either way.
     */
    public void hideOverlay(){
        ((Activity) mContext).runOnUiThread(new Runnable(){
            @Override
            public void run(){
                if(isOverlayVisible()){
                    mZoomControls.setVisibility(View.VISIBLE);
                    mOverlay.setVisibility(View.INVISIBLE);
                }

                invalidateOverlay();
            }
        });
    }

    /**
     * Looks up each overlay child once. mFavCheckbox is found after the row listener is set; this
     * works because that listener reads it only when a row is tapped.
     */
    private void initUI(){
        // UI Shiz
        mExhibitorLocation = (TextView)mOverlay.findViewById(R.id.exhibitor_location);
        mExhibitorName = (TextView)mOverlay.findViewById(R.id.exhibitor_name);
        mGoToDetailsButton = (Button)mOverlay.findViewById(R.id.btn_exhibitor_details);
        mDescription = (TextView)mOverlay.findViewById(R.id.entity_description);
        mListView = (ListView)mOverlay.findViewById(R.id.list_exhibitor_details);
        mRouteButtonContainer = mOverlay.findViewById(R.id.route_buttons);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> l, View v, int position, long id){
                // The position indexes mItemList directly, because the adapter shows that same
                // list in the same order.
                final OverlayManagerListItem item = mItemList.get(position);
                mSelectedItem = item;

                final String name = item.getName();
                final boolean fav = item.isFavourite();
                final String description = item.getDescription();
                final String buttonText = getButtonText(item);

                ((Activity) mContext).runOnUiThread(new Runnable(){
                    public void run(){
                        mExhibitorName.setText(name);
                        // Raising mShowingFavourite around setChecked makes the change listener
                        // ignore this programmatic update, so showing a row never writes a
                        // favourite.
                        mShowingFavourite = true;
                        mFavCheckbox.setChecked(fav);
                        mShowingFavourite = false;
                        mFavCheckbox.setVisibility(View.VISIBLE);
                        mGoToDetailsButton.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        mExhibitorName.setVisibility(View.VISIBLE);

                        mGoToDetailsButton.setText(buttonText);
                        mDescription.setText(description);

                        // Runs after the visibilities set above, so it overrides them for
                        // facilities and zones, for example hiding the details button and the
                        // star.
                        hideAppropriateFunctionality(item);

                        mExhibitorName.setSelected(true);
                    }
                });
            }
        });

        // Favourites checkbox
        mFavCheckbox = (CheckBox)mOverlay.findViewById(R.id.exhibitor_fav);
        mFavCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked){
                // Only exhibitors and sessions can be favourited. Other types, having no
                // selection, or showing an item's stored state leave the check change without
                // effect.
                if(!mShowingFavourite && mSelectedItem != null &&
                        (mSelectedItem == null
                        || mSelectedItem.getEntity() == GenieEntity.EXHIBITOR
                        || mSelectedItem.getEntity() == GenieEntity.SESSION)){
                    // Nothing is stored unless doCheckFavouriteSecurity allows favouriting for
                    // this entity type.
                    if(VisitorLoginManager.doCheckFavouriteSecurity((Activity) mContext, mSelectedItem.getEntity())) {

                        // Keep the favourite state of the map item in sync
                        if (mMapItemStore != null) {
                            // The map item is found by mSelectedLocation and cast to the drawable
                            // subtype, so the item stored under that key must be of that type.
                            // Without a store, only the database changes.
                            final AbstractMapItem mapItem = mMapItemStore.getMapItem(mSelectedLocation);
                            if (mapItem != null) {
                                ((AbstractMapDrawableItem) mapItem).setFavourite(isChecked);
                            }
                        }

                        // The namespace is read fresh from the config here instead of using
                        // mNamespace. ADD or REMOVE follows the new check state.
                        mDb.getUdm().favorite(mContext,
                                mSelectedItem.getEntity().getEntityName(), mSelectedItem.getId(),
                                DataStoreSingleton.getInstance(mContext)
                                                  .getConfig(mContext, false)
                                                  .getNamespace(),
                                (isChecked ? Udm.FavouriteAction.ADD : Udm.FavouriteAction.REMOVE));

                    } else {
                        // Puts the star back to its previous state when favouriting is refused.
                        mFavCheckbox.setChecked(!isChecked);

                    }
                }
            }
        });

        /**
         * Expand the touch region on the star
         */
        final View starParent = mOverlay.findViewById(R.id.exhibitor_overlay);
        // The RectF bounds, 0.6 to 1 across and 0 to 0.8 down, are handed to
        // FractionalTouchDelegate together with starParent and the star.
        FractionalTouchDelegate.setupDelegate(starParent, mFavCheckbox, new RectF(0.6f, 0.0f, 1f, 0.8f));
    }

    // Forces a redraw of the overlay and its containers
    public void invalidateOverlay(){
        // On versions before Jelly Bean this method does nothing. Otherwise mOverlay needs a View
        // parent, and its context must be an Activity that contains map2d_absolutelayout.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ){
            Log.debug("^ OVRL: Invalidating! - " + isOverlayVisible());

            mOverlay.invalidate();
            ((View)mOverlay.getParent()).invalidate();
            ((Activity)mOverlay.getContext()).findViewById(R.id.map2d_absolutelayout).invalidate();
        }
    }

    public boolean isOverlayVisible(){
        return mOverlay.getVisibility() == View.VISIBLE;
    }

    /**
     * Runs on the calling thread and makes four database queries. The loops never move a cursor to
     * its first row; each one reads from the cursor's current position until after-last. All four
     * cursors are closed at the end.
     */
    private void populateList(final String location){
        // Cleared first so that rows from the previous location never mix with the new ones.
        mItemList.clear();

        final EasyCursor cursorExhibitors = mDb.getExhibitorsDb().getByLocation(location);
        final EasyCursor cursorSessions = mDb.getSessionsDb().getByLocation(location);
        final EasyCursor cursorFacilities = mDb.getMapFacilities().getByLocation(location);
        final EasyCursor cursorZones = mDb.getMapZones().getByLocation(location);

        Log.debug("^ OV: EXHIBITORS: " + cursorExhibitors.getCount());
        Log.debug("^ OV: FACILITIES: " + cursorFacilities.getCount());
        Log.debug("^ OV: SESSIONS  : " + cursorSessions.getCount());
        Log.debug("^ OV: ZONES  : " + cursorZones.getCount());

        while(!cursorExhibitors.isAfterLast()){
            final OverlayManagerListItem item = new OverlayManagerListItem(
                    GenieEntity.EXHIBITOR, cursorExhibitors.getString("name"),
                    cursorExhibitors.getString("fullDescription"),
                    cursorExhibitors.getLong("id"),
                    cursorExhibitors.getBoolean("isFavourite"),
                    cursorExhibitors.getBoolean("featured"),
                    cursorExhibitors.getString("logoUrl"));

            mItemList.add(item);
            cursorExhibitors.moveToNext();
        }

        // Sessions carry no featured flag or logo, so false and null are passed for them.
        while(!cursorSessions.isAfterLast()){
            final OverlayManagerListItem item = new OverlayManagerListItem(
                    GenieEntity.SESSION, cursorSessions.getString("name"),
                    cursorSessions.getString("fullDescription"),
                    cursorSessions.getLong("id"),
                    cursorSessions.getBoolean("isFavourite"),
                    false,
                    null);

            mItemList.add(item);
            cursorSessions.moveToNext();
        }

        // Facilities and zones are never favourites or featured, so both flags are fixed at false.
        while(!cursorFacilities.isAfterLast()){
            final OverlayManagerListItem item = new OverlayManagerListItem(
                    GenieEntity.MAPFACILITY, cursorFacilities.getString("name"),
                    cursorFacilities.getString("fullDescription"),
                    cursorFacilities.getLong("id"), false, false, cursorFacilities.getString("logoUrl"));

            mItemList.add(item);
            cursorFacilities.moveToNext();
        }

        while(!cursorZones.isAfterLast()){
            final OverlayManagerListItem item = new OverlayManagerListItem(
                    GenieEntity.MAPZONE, cursorZones.getString("name"),
                    cursorZones.getString("fullDescription"),
                    cursorZones.getLong("id"), false, false, cursorZones.getString("logoUrl"));

            mItemList.add(item);
            cursorZones.moveToNext();
        }

        DbHelper.close(cursorExhibitors);
        DbHelper.close(cursorSessions);
        DbHelper.close(cursorFacilities);
        DbHelper.close(cursorZones);
    }

    /**
     * Optional. When it is set, toggling the star also updates the favourite flag of the map item
     * at the selected location.
     */
    public void setMapItemStore(final MapItemStore mapItemStore) {
        mMapItemStore = mapItemStore;
    }

    /**
     * Chooses the display by row count. For example, a location with one exhibitor and one zone
     * has two rows and gets the list, while a location with only one exhibitor goes straight to
     * its details.
     */
    public void showOverlay(final String location){
        populateList(location);

        if(mItemList.size() == 1){
            final OverlayManagerListItem item = mItemList.get(0);
            final String name = item.getName();
            final String description = item.getDescription();
            final boolean fav = item.isFavourite();
            mSelectedLocation = location;
            // The selection is set before posting, so the getters and getButtonText see it
            // straight away.
            mSelectedItem = item;
            final String buttonText = getButtonText(item);

            ((Activity)mContext).runOnUiThread(new Runnable(){
                public void run(){
                    mExhibitorLocation.setText(location);
                    mExhibitorName.setText(name);
                    mShowingFavourite = true;
                    mFavCheckbox.setChecked(fav);
                    mShowingFavourite = false;
                    mDescription.setText(description);
                    mFavCheckbox.setVisibility(View.VISIBLE);
                    mGoToDetailsButton.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    mExhibitorName.setVisibility(View.VISIBLE);
                    mGoToDetailsButton.setText(buttonText);

                    hideAppropriateFunctionality(item);

                    mZoomControls.setVisibility(View.INVISIBLE);
                    mOverlay.setVisibility(View.VISIBLE);
                    mExhibitorName.setSelected(true);
                }
            });
        }
        else if(mItemList.size() > 1){
            // No row is selected yet. mSelectedItem keeps its old value until a row is tapped.
            mSelectedLocation = location;

            ((Activity)mContext).runOnUiThread(new Runnable(){
                public void run(){
                    // Each call builds a new adapter over the shared mItemList.
                    final OverlayManagerListAdapter adapter =
                        new OverlayManagerListAdapter(mContext, mItemList, mNamespace);

                    mExhibitorLocation.setText(location);
                    mExhibitorName.setVisibility(View.GONE);
                    mFavCheckbox.setVisibility(View.INVISIBLE);
                    mGoToDetailsButton.setVisibility(View.GONE);
                    mDescription.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    // Route buttons stay hidden in list mode. Tapping a row runs
                    // hideAppropriateFunctionality, which shows them again if mShowNaviButtons is
                    // true.
                    mRouteButtonContainer.setVisibility(View.GONE);
                    mListView.setAdapter(adapter);

                    mZoomControls.setVisibility(View.INVISIBLE);
                    mOverlay.setVisibility(View.VISIBLE);
                }
            });
        }
        else{
            // No rows were found, so the name view shows the no-info string and every action is
            // hidden.
            mSelectedLocation = location;

            ((Activity)mContext).runOnUiThread(new Runnable(){
                public void run(){
                    mExhibitorLocation.setText(location);
                    mExhibitorName.setText(mContext.getString(R.string.map_no_booth_info));
                    mFavCheckbox.setVisibility(View.INVISIBLE);
                    mGoToDetailsButton.setVisibility(View.INVISIBLE);
                    mRouteButtonContainer.setVisibility(View.GONE);
                    mDescription.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    mExhibitorName.setVisibility(View.VISIBLE);

                    mZoomControls.setVisibility(View.INVISIBLE);
                    mOverlay.setVisibility(View.VISIBLE);
                }
            });
        }

        // The redraw is requested on the calling thread after the UI work has been posted.
        invalidateOverlay();
    }
}
