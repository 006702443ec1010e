package com.allerio.android.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.DashboardActivity;
import com.allerio.android.activities.entity.GenericEntityListActivity;
import com.allerio.android.utils.intents.Navigation;
import com.ixnelio.android.db.access.Udm;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The generic entity list, opened from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class GenericEntityListTest extends ScreenTestBase {

    private static ListView list(final GenericEntityListActivity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    @Test
    public void emptyFavouritesListOffersTryNowAndReloadsAfterLiveSync() {
        final DashboardActivity dash = dashboard();
        Navigation.openWidget(dash, dash.getWidgetConfig().getModule(dash, GenieWidget.MY_SPEAKERS));
        final GenericEntityListActivity mine = start(started(dash));
        final TextView message = (TextView) mine.findViewById(R.id.emptyViewMessage);
        await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(0, list(mine).getAdapter().getCount());
        assertEquals(mine.getString(R.string.message_you_have_not_added_any_favourites), message.getText().toString());
        final Button tryNow = (Button) mine.findViewById(R.id.emptyViewButton);
        assertEquals(View.VISIBLE, tryNow.getVisibility());
        tryNow.performClick();
        final Intent full = started(mine);
        assertEquals(GenieEntity.SPEAKER, full.getSerializableExtra("EXTRA_ENTITY_TYPE"));
        assertFalse(full.getBooleanExtra("query_setting_isfavourite", true));

        DataStoreSingleton.getInstance(mine).getDB().getUdm().favorite(mine, "speakers", 2002,
                DataStoreSingleton.getInstance(mine).getConfig(mine).getNamespace(), Udm.FavouriteAction.ADD);
        LocalBroadcastManager.getInstance(mine).sendBroadcast(new Intent("com.allerio.android.LIVE_SYNC_COMPLETED"));
        await(() -> list(mine).getAdapter().getCount() == 1);
        assertEquals(2002L, list(mine).getItemIdAtPosition(0));
    }
}
