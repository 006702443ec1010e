/*
 * Checks the exhibitors A-Z list in its two modes. In browsing mode, a filter box narrows the rows
 * and a tap opens details. In picking mode, started with ROUTE_RESULT_EXTRA, a tap finishes the
 * list with the exhibitor as its result.
 */
package com.allerio.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.exhibitors.ExhibitorDetailsActivity;
import com.allerio.android.activities.exhibitors.ExhibitorListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntityListTest extends EntityScreensTestBase {

    /** The dashboard's exhibitors A-Z, narrowed by the filter box; a row opens its details, with its e-mail. */
    @Test
    public void exhibitorsListFiltersAndRowOpensDetails() {
        loadEvent();
        ExhibitorListActivity list = exhibitors("aToZ");
        assertEquals("Aurora Lamps|Calore Energia|Snowline Gear|", rows(list.getListView()));
        ((TextView) list.findViewById(R.id.baseui_filter_text)).setText(" line ");
        assertEquals("Snowline Gear|", rows(list.getListView()));
        tap(list.getListView(), "Snowline");
        ExhibitorDetailsActivity details = started(list, ExhibitorDetailsActivity.class).get();
        assertEquals("Snowline Gear", text(details, R.id.header_logo, R.id.title));
        assertEquals("sales@snowline.example.com", shown(details, "Info", R.id.email));
    }

    /** Picker mode: a tap returns the exhibitor's id, location and name instead of opening it. */
    @Test
    public void exhibitorPickerReturnsTheTappedExhibitor() {
        loadEvent();
        // The ROUTE_RESULT_EXTRA set here to 0 is the only extra on the intent, and it switches
        // the list to picker mode.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), ExhibitorListActivity.class)
                .putExtra(ExhibitorListActivity.ROUTE_RESULT_EXTRA, 0);
        ExhibitorListActivity list = Robolectric.buildActivity(ExhibitorListActivity.class, pick).setup().get();
        ListView rows = list.getListView();
        assertEquals("Aurora Lamps|Calore Energia|Snowline Gear|", rows(rows));
        // The last row is bound last, as when the list scrolls to its end.
        rows.getAdapter().getView(2, null, rows);
        // The click passes position 1 and id 3002, the Calore Energia row, so the result must
        // carry that row's id, stand and name.
        rows.performItemClick(null, 1, 3002L);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        // The long extra defaults to -1, so a missing ex_id fails the check instead of matching.
        assertEquals(3002L, result.getLongExtra("ex_id", -1));
        assertEquals("Stand A14", result.getStringExtra("entity_location"));
        assertEquals("Calore Energia", result.getStringExtra("ex_name"));
    }
}
