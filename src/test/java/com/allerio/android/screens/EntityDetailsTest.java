/*
 * Walks from dashboard modules to the details screens of speakers, sessions, subsessions, products
 * and places, using the screen helpers of EntityScreensTestBase. Each walk opens a module, taps a
 * row by the start of its label and takes the screen the tap started. It then reads header texts,
 * tab names and list rows joined by '|'. The place test swaps in a Geocoder shadow that puts every
 * address at one point, so the map page's cache entry and its route have known values.
 */
package com.allerio.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import com.allerio.android.R;
import com.allerio.android.activities.entity.GenericEntityListActivity;
import com.allerio.android.activities.exhibitors.ExhibitorDetailsActivity;
import com.allerio.android.activities.poi.PoiDetailsActivity;
import com.allerio.android.activities.products.FullScreenCarousel;
import com.allerio.android.activities.products.ProductDetailsActivity;
import com.allerio.android.activities.sessions.SessionDetailsActivity;
import com.allerio.android.activities.sessions.SubSessionDetailsActivity;
import com.allerio.android.activities.speakers.SpeakerDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EntityDetailsTest extends EntityScreensTestBase {

    /** Speaker details from the dashboard's speakers, with their e-mail, sessions and subsessions. */
    @Test
    public void speakerDetailsShowTheirSessions() {
        loadEvent();
        Activity list = openModule("Speakers", GenericEntityListActivity.class);
        // tap is given only the start of a label, "Dr Maja" for "Dr Maja Lindqvist"; started then
        // gives the screen that the tap launched from this list.
        tap(list(list, null), "Dr Maja");
        SpeakerDetailsActivity speaker = started(list, SpeakerDetailsActivity.class).get();
        assertEquals("Dr Maja Lindqvist", text(speaker, R.id.header_speaker, R.id.speaker_name));
        assertEquals("Nordlys Studio", text(speaker, R.id.header_speaker, R.id.speaker_company));
        assertEquals("Info|Sessions|", tabs(speaker));
        assertEquals("maja@example.com", shown(speaker, "Info", R.id.email));
        // matches needs the whole string, and the bars are escaped because | means alternation in
        // a regex. The empty labels, one leading and one between the sessions and the subsessions,
        // stand for rows with no text.
        assertTrue(rows(list(speaker, "Sessions")), rows(list(speaker, "Sessions")).matches(
                "\\|Opening keynote: Cities in winter\\|Panel: Light, heat and energy\\|\\|Part 1: Light\\|Part 2: Warmth\\|"));
    }

    /** Session details from a speaker's sessions. */
    @Test
    public void sessionDetailsFromSpeaker() {
        loadEvent();
        Activity list = openModule("Speakers", GenericEntityListActivity.class);
        tap(list(list, null), "Mr Tomas");
        SpeakerDetailsActivity speaker = started(list, SpeakerDetailsActivity.class).get();
        tap(list(speaker, "Sessions"), "Workshop");
        SessionDetailsActivity session = started(speaker, SessionDetailsActivity.class).get();
        assertEquals("Workshop: Designing for cold hands", text(session, R.id.header_session, R.id.session_name));
        assertEquals("Info|Speakers|", tabs(session));
        // The header shows the start as a 12-hour time with AM or PM.
        assertEquals("11:00 AM", text(session, R.id.header_session, R.id.start));
    }

    /** Subsession details from its session's subsessions tab. */
    @Test
    public void subsessionDetailsFromSession() {
        loadEvent();
        Activity list = openModule("Speakers", GenericEntityListActivity.class);
        tap(list(list, null), "Dr Maja");
        SpeakerDetailsActivity speaker = started(list, SpeakerDetailsActivity.class).get();
        tap(list(speaker, "Sessions"), "Opening keynote");
        SessionDetailsActivity session = started(speaker, SessionDetailsActivity.class).get();
        // The keynote shows Talks and Downloads on top of the workshop's Info and Speakers, so the
        // tabs follow each session's related data; Talks holds its subsessions.
        assertEquals("Info|Speakers|Talks|Downloads|", tabs(session));
        tap(list(session, "Talks"), "Part 2");
        SubSessionDetailsActivity sub = started(session, SubSessionDetailsActivity.class).get();
        assertEquals("Part 2: Warmth", text(sub, R.id.header_session, R.id.session_name));
        // endsWith pins only the last row, leaving any rows above the speaker unchecked.
        assertTrue(rows(list(sub, "Speakers")).endsWith("|Dr Maja Lindqvist|"));
    }

    /** Product details from the dashboard's products, with its e-mail and exhibitor; a gallery tap opens the carousel. */
    @Test
    public void productGalleryOpensCarousel() {
        loadEvent();
        Activity list = openModule("Products", GenericEntityListActivity.class);
        tap(list(list, null), "Aurora");
        ProductDetailsActivity product = started(list, ProductDetailsActivity.class).get();
        assertEquals("Aurora Desk Lamp", text(product, R.id.header_product_gallery, R.id.product_name));
        assertEquals("hello@aurora.example.com", shown(product, "Info", R.id.email));
        tap(list(product, "Info"), "Aurora Lamps");
        // started confirms that the exhibitor row opened its details. The gallery is then clicked
        // at position 0 with no view, which starts the carousel.
        started(product, ExhibitorDetailsActivity.class);
        Gallery gallery = product.findViewById(R.id.productGallery);
        gallery.performItemClick(null, 0, 0);
        Intent carousel = shadowOf(product).getNextStartedActivity();
        assertEquals(FullScreenCarousel.class.getName(), carousel.getComponent().getClassName());
        // The carousel gets the photo paths as a list under "photo" and the caption under
        // "photoset_desc_1"; here the list holds a single path ending in the secure download of
        // logo.png.
        ArrayList<String> photos = carousel.getStringArrayListExtra("photo");
        assertEquals(1, photos.size());
        assertTrue(photos.get(0), photos.get(0).endsWith("/secure/download/?dataFileId=logo.png"));
        assertEquals("Aurora Desk Lamp", carousel.getStringExtra("photoset_desc_1"));
    }

    /** The platform geocoder, finding every address at one place. */
    @Implements(Geocoder.class)
    public static class FoundAddress {
        /**
         * Ignores the name and the maximum and returns a one-element list whose address is at
         * latitude 69.65, longitude 18.96.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Address a = new Address(Locale.US);
            a.setLatitude(69.65);
            a.setLongitude(18.96);
            return Collections.singletonList(a);
        }
    }

    /** Place details from the dashboard's places: the Location tab's map page, its actions and a route. */
    @Test
    @Config(shadows = FoundAddress.class)
    public void placeDetailsRouteToItsAddress() {
        loadEvent();
        Activity list = openModule("Places", GenericEntityListActivity.class);
        tap(list(list, null), "Hot Chocolate");
        PoiDetailsActivity poi = started(list, PoiDetailsActivity.class).get();
        assertEquals("Hot Chocolate Bar", text(poi, R.id.header_logo, R.id.title));
        assertEquals("Info|Location|", tabs(poi));
        // Index 1 is the Location tab, the second in "Info|Location|". Idling lets that page build
        // before its cache is read.
        poi.getViewPager().setCurrentItem(1);
        idle();
        // Showing the map page places the marker at the geocoded address.
        assertEquals("69.65,18.96", poi.getSharedPreferences("geocode_cache", 0).getString("Hall A, north side, AlleRio", null));
        // The place-marker and my-location buttons are only clicked, with no result checked, so
        // the run shows only that they do not throw.
        poi.findViewById(R.id.btn_title_placemarker).performClick();
        poi.findViewById(R.id.btn_title_my_location).performClick();
        poi.findViewById(R.id.btn_title_layers).performClick();
        // Item 4 of the layers dialog toggles indoor maps: after it is picked once, the same item
        // reads Enable instead of Disable.
        ListView layers = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals("Disable Indoor Maps", layers.getAdapter().getItem(4).toString());
        shadowOf(layers).performItemClick(4);
        poi.findViewById(R.id.btn_title_layers).performClick();
        assertEquals("Enable Indoor Maps", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(4).toString());
        poi.findViewById(R.id.btn_title_full_screen).performClick();
        assertEquals(View.GONE, poi.findViewById(R.id.header_logo).getVisibility());
        poi.findViewById(R.id.btn_title_route).performClick();
        Intent route = shadowOf(poi).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The route carries the address percent-encoded as daddr, with each space as %20 and each
        // comma as %2C, so "Hall A, north side" begins as "Hall%20A%2C%20north".
        assertEquals("https://maps.google.com/maps?daddr=Hall%20A%2C%20north%20side%2C%20AlleRio", route.getDataString());
    }
}
