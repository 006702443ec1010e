package com.allerio.android.screens;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.exhibitors.ExhibitorDetailsActivity;
import com.allerio.android.activities.exhibitors.ExhibitorListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntityDetailsTest extends EntityScreensTestBase {

    @Test
    public void exhibitorDetailsFavouriteShowsInMyExhibitors() {
        loadEvent();
        login();
        ExhibitorListActivity list = openModule("Exhibitors", ExhibitorListActivity.class);
        tap(list.getListView(), "Calore");
        ExhibitorDetailsActivity details = started(list, ExhibitorDetailsActivity.class).get();
        TextView name = details.findViewById(R.id.header_logo).findViewById(R.id.title);
        assertEquals("Calore Energia", name.getText().toString());
        details.onFavouriteClick(null);
        ExhibitorListActivity mine = openModule("My exhibitors", ExhibitorListActivity.class);
        assertEquals("Calore Energia|", rows(mine.getListView()));
    }
}
