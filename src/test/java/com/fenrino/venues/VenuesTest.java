package com.fenrino.venues;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrino.AppTest;
import com.fenrino.R;
import com.fenrino.cart.CartDetails;
import com.fenrino.cart.ItemProfileDetails;
import com.fenrino.cart.Review;
import com.fenrino.menu.MainMenuFragmentAcitivity;
import com.fenrino.menu.VenueMenuDetails;
import com.fenrino.people.PeopleTest;
import com.fenrino.venueProfilePhase3.VenueProfile;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The venue map and list, a venue's drink menu, the venue profile. */
public class VenuesTest extends AppTest {

    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    /** The map page of the home screen (GoogleMapAndListMapFragment). */
    static Fragment mapPage(MainMenuFragmentAcitivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.Frame_Layout).getChildFragmentManager()
                .findFragmentById(R.id.mapFrameLayout);
    }

    /** The maps stand-in's GoogleMap of the map page. */
    static GoogleMap map(MainMenuFragmentAcitivity main) throws Exception {
        return (GoogleMap) field(mapPage(main).getChildFragmentManager().findFragmentById(R.id.frameLayoutGoogleMap), "googleMap");
    }

    /** The venue names of the map's markers (the user's own position has no title). */
    @SuppressWarnings("unchecked")
    static List<String> markers(MainMenuFragmentAcitivity main) throws Exception {
        List<String> names = new ArrayList<>();
        for (Marker m : (List<Marker>) field(map(main), "mMarkers")) {
            if (m.getTitle() != null) names.add(new JSONObject(m.getTitle()).getString("u_name"));
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    static Marker marker(MainMenuFragmentAcitivity main, String name) throws Exception {
        for (Marker m : (List<Marker>) field(map(main), "mMarkers")) {
            if (m.getTitle() != null && m.getTitle().contains("\"u_name\":\"" + name + "\"")) return m;
        }
        return null;
    }

    /** The list's cells: venue names, or drink titles for the item cells. */
    static List<String> cells(RecyclerView list) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View cell = list.findViewHolderForAdapterPosition(i).itemView;
            TextView title = (TextView) cell.findViewById(R.id.title_tv_);
            texts.add((title != null ? title : (TextView) cell.findViewById(R.id.dinkNameTextView)).getText().toString());
        }
        return texts;
    }

    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
    }

    /** The venue page of the filter drawer, laid out. */
    static RecyclerView filters(MainMenuFragmentAcitivity main) {
        RecyclerView filters = (RecyclerView) main.findViewById(R.id.drawer_list_right).findViewById(R.id.recyclerView);
        layOut(filters);
        return filters;
    }

    Intent venue(String id) throws Exception {
        return new Intent().putExtra("venue_details", backend.first("venues", "id", id).toString());
    }

    @Test
    public void mapAndListShowTheFilteredAndSearchedVenues() throws Exception {
        MainMenuFragmentAcitivity main = PeopleTest.openMainMenu();
        View page = mapPage(main).getView();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.venue_listing);
        assertEquals(List.of("Harbor Tap", "Rooftop Vine", "Brooklyn Barrel"), cells(list));
        assertEquals(List.of("Harbor Tap", "Rooftop Vine", "Brooklyn Barrel"), markers(main));
        assertEquals(View.VISIBLE, page.findViewById(R.id.cardLayout).getVisibility()); // Ann's cart holds two lagers
        page.findViewById(R.id.clickHereToPay).performClick();
        assertEquals(CartDetails.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        RecyclerView filters = filters(main);
        filters.findViewHolderForAdapterPosition(8).itemView.performClick(); // Departments, then Wine, then Red
        layOut(filters);
        RecyclerView departments = (RecyclerView) filters.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.recyclerView);
        layOut(departments);
        departments.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitForTasks();
        layOut(departments);
        departments.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitForTasks();
        assertEquals("21", backend.received.get(backend.received.size() - 1).get("cid"));
        assertEquals(List.of("Rooftop Vine", "House Red"), cells(list));
        assertEquals(List.of("Rooftop Vine"), markers(main));

        ((EditText) page.findViewById(R.id.search_box)).setText("ships in two"); // a feature's text
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Brooklyn Barrel", "Barrel Bourbon"), cells(list));
        ((EditText) page.findViewById(R.id.search_box)).setText("bourbon");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Brooklyn Barrel", "Barrel Bourbon"), cells(list));
        assertEquals(List.of("Brooklyn Barrel"), markers(main));
        GoogleMap.OnInfoWindowClickListener open = (GoogleMap.OnInfoWindowClickListener) field(map(main), "mOnInfoWindowClickListener");
        open.onInfoWindowClick(marker(main, "Brooklyn Barrel"));
        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(VenueMenuDetails.class.getName(), menu.getComponent().getClassName());
        assertEquals("23", new JSONObject(menu.getStringExtra("venue_details")).getString("id"));
    }

    @Test
    public void drinkMenuListsTheVenuesDrinksByCategory() throws Exception {
        PeopleTest.logInAnn();
        VenueMenuDetails menu = Robolectric.buildActivity(VenueMenuDetails.class, venue("21")).setup().get();
        waitForTasks();
        assertEquals("Harbor Tap", ((TextView) menu.findViewById(R.id.mid_text)).getText().toString());
        LinearLayout sections = (LinearLayout) menu.findViewById(R.id.scrollViewChildLayout);
        assertEquals(2, sections.getChildCount());
        assertEquals("IPA", ((TextView) sections.getChildAt(0).findViewById(R.id.categoryNameTextView)).getText().toString());
        AbsListView drinks = (AbsListView) sections.getChildAt(1).findViewById(R.id.categoryDetailsGridView);
        shadowOf(drinks).populateItems();
        View lager = drinks.getChildAt(0);
        assertEquals("Pier Lager", ((TextView) lager.findViewById(R.id.dinkNameTextView)).getText().toString());
        assertEquals("$4.00 - $6.00", ((TextView) lager.findViewById(R.id.itemprice)).getText().toString());
        lager.performClick();
        Intent item = shadowOf(menu).getNextStartedActivity();
        assertEquals(ItemProfileDetails.class.getName(), item.getComponent().getClassName());
        assertEquals("502", new JSONObject(item.getStringExtra("data")).getString("id_drink_detail"));

        menu.findViewById(R.id.reportTextView).performClick();
        Intent profile = shadowOf(menu).getNextStartedActivity();
        assertEquals(VenueProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("21", new JSONObject(profile.getStringExtra("venue_details")).getString("id"));
    }

    @Test
    public void venueProfileShowsTheVenueAndItsLikeReachesTheMap() throws Exception {
        MainMenuFragmentAcitivity main = PeopleTest.openMainMenu();
        VenueProfile profile = Robolectric.buildActivity(VenueProfile.class, venue("21")).setup().get();
        waitForTasks();
        assertEquals("Harbor Tap", ((TextView) profile.findViewById(R.id.venueNameTextView)).getText().toString());
        assertEquals(1, ((ViewPager) profile.findViewById(R.id.venue_image_pager)).getAdapter().getCount());
        TextView like = (TextView) profile.findViewById(R.id.likeTextView);
        assertEquals(profile.getString(R.string.venueLove), like.getText().toString());

        like.performClick();
        waitForTasks();
        assertEquals(profile.getString(R.string.venueLoved), like.getText().toString());
        assertEquals(3, backend.where("venue_likes", "venue_id", "21").size());
        assertTrue(marker(main, "Harbor Tap").getTitle().contains("\"loved\":\"yes\""));

        profile.findViewById(R.id.reviewTextView).performClick();
        Intent reviews = shadowOf(profile).getNextStartedActivity();
        assertEquals(Review.class.getName(), reviews.getComponent().getClassName());
        Robolectric.buildActivity(Review.class, reviews).setup();
        waitForTasks();
        assertEquals("21", backend.received.get(backend.received.size() - 1).get("id_venue"));
    }

    @Test
    public void filtersThatMatchNoVenueLeaveTheMapAndListEmpty() throws Exception {
        MainMenuFragmentAcitivity main = PeopleTest.openMainMenu();
        RecyclerView filters = filters(main);
        filters.findViewHolderForAdapterPosition(1).itemView.performClick(); // Loved: Ann loves Rooftop Vine
        waitForTasks();
        assertEquals(List.of("Rooftop Vine"), markers(main));
        filters.findViewHolderForAdapterPosition(3).itemView.performClick(); // and Featured: none is both
        waitForTasks();
        View page = mapPage(main).getView();
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.venue_listing)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_content).getVisibility());
        assertEquals(List.of(), markers(main));
    }
}
