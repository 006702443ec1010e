package com.allerio.android.screens;

import static org.junit.Assert.assertEquals;

import com.allerio.android.activities.exhibitors.ExhibitorDetailsActivity;
import com.allerio.android.activities.exhibitors.ExhibitorListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntityListTest extends EntityScreensTestBase {

    @Test
    public void exhibitorsListAtoZAndRowOpensDetails() {
        ExhibitorListActivity list = openModule("Exhibitors", ExhibitorListActivity.class);
        assertEquals("Aurora Lamps|Calore Energia|Snowline Gear|", rows(list.getListView()));
        tap(list.getListView(), "Calore");
        ExhibitorDetailsActivity details = started(list, ExhibitorDetailsActivity.class).get();
        System.out.println(details.getTitle());
    }
}
