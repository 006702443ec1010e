/*
 * Shows a zoomable interactive floor-plan image and a panel for a selected location. onCreate
 * wires zoom buttons that change one shared scale factor, loads the chosen map with showMap, then
 * creates the OverlayManager on the overlay container and opens it for the location extra. Tapping
 * the map or pressing back closes an open panel, and the panel's details button navigates to the
 * selected entity.
 */
package com.allerio.android.activities.mapping;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.mapping.d2.overlaymanager.OverlayManager;
import com.allerio.android.utils.intents.GenieIntentFactory;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.common.db.model.Map;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * The 2-D floor plan. Shows the interactive map with extra map_id (or the first one when it is
 * missing or unknown) and, for extra location, the panel of what is at that location.
 */
public class FloorPlanActivity extends GenieBaseActivity {
    /**
     * Each zoom-in multiplies the scale by 1.25: 1, 1.25, 1.5625, 1.95, 2.44, 3.05, 3.81; the next
     * step, 4.77, is clamped to ZOOM_MAX.
     */
    private static final float ZOOM_STEP = 1.25f;
    private static final float ZOOM_MAX = 4f;

    private ImageView mMapImage;
    private ZoomControls mZoomControls;
    private OverlayManager mOverlayManager;
    /**
     * The current scale, kept between 1 and ZOOM_MAX by the two zoom listeners; 1 means unscaled.
     */
    private float mZoom = 1f;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floor_plan);
        getActionbarCommon().setTitle(getConfig().getNoun(Noun.NounKey.FLOORPLANS, Noun.NounType.PLURAL));

        mMapImage = (ImageView) findViewById(R.id.floor_plan_image);
        mZoomControls = (ZoomControls) findViewById(R.id.floor_plan_zoom);
        mZoomControls.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setZoom(Math.min(mZoom * ZOOM_STEP, ZOOM_MAX));
            }
        });
        mZoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Zoom-out is floored at 1. From 4 it goes 3.2, 2.56, 2.048, 1.64, 1.31, 1.05, and
                // the next division, 0.84, is raised to 1.
                setZoom(Math.max(mZoom / ZOOM_STEP, 1f));
            }
        });
        mMapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // mOverlayManager is assigned later in onCreate, but clicks only arrive after
                // onCreate returns, so it is set by then.
                mOverlayManager.hideOverlay();
            }
        });

        // -1 when map_id is absent; showMap then keeps its fallback row unless some map has that
        // id.
        showMap(getIntent().getLongExtra("map_id", -1L));

        // Built after showMap, on the overlay container, and given the zoom controls and the
        // database.
        mOverlayManager = new OverlayManager(this, (ViewGroup) findViewById(R.id.floor_plan_overlay), mZoomControls, getDatabase(), false);
        final String location = getIntent().getStringExtra("location");
        // Without a location extra, no panel opens at start.
        if (location != null) {
            mOverlayManager.showOverlay(location);
        }
    }

    private void showMap(final long mapId) {
        final EasyCursor maps = getDatabase().getMaps().getMaps(Map.MAP_TYPE_INTERACTIVE);
        String imageUrl = null;
        String name = null;
        for (boolean ok = maps.moveToFirst(); ok; ok = maps.moveToNext()) {
            // Until an image URL is held every row is taken, so the fallback is the first row with
            // a non-null imageUrl. A row whose id equals mapId replaces it wherever that row
            // appears.
            if (imageUrl == null || maps.getLong("id") == mapId) {
                imageUrl = maps.getString("imageUrl");
                name = maps.getString("name");
            }
        }
        close(maps);

        // With no interactive maps, name and URL stay null, so the noun title set in onCreate and
        // the layout's image remain.
        if (name != null) {
            getActionbarCommon().setTitle(name);
        }
        if (imageUrl != null) {
            ImageLoader.getInstance().displayImage(imageUrl, mMapImage);
        }
    }

    private void setZoom(final float zoom) {
        mZoom = zoom;
        // Both axes get the same factor, so the plan keeps its proportions.
        mMapImage.setScaleX(zoom);
        mMapImage.setScaleY(zoom);
    }

    /**
     * The panel's details button opens the selected entity.
     */
    public void onDetailsClick(final View v) {
        // Does nothing until the overlay has a selected entity type.
        if (mOverlayManager.getSelectedEntityType() != null) {
            navigateTo(GenieIntentFactory.getEntityDetailsIntent(this, mOverlayManager.getSelectedEntityType(),
                    mOverlayManager.getSelectedId(), new Bundle()));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel; only a second press leaves the screen.
        if (mOverlayManager.isOverlayVisible()) {
            mOverlayManager.hideOverlay();
        } else {
            super.onBackPressed();
        }
    }
}
