/*
 * Shows venues as markers on a Google map held in a child SupportMapFragment. Callers pass a list
 * of venue JSON objects to setAgainDataUsingFilter, which copies them, saves the current camera,
 * clears the map and calls initilizeMap. initilizeMap waits for the map, sets its UI options,
 * draws markers through showMapData and installs the info-window adapter and click listener. Each
 * venue marker stores the venue's full JSON text as its title; that text is parsed again to fill
 * the info window and is passed to VenueMenuDetails when the window is tapped. The user-location
 * marker has no title, so the title checks stop it from opening a window or that screen.
 */
package com.fenrino;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrino.constant.BaseFragment;
import com.fenrino.constant.Utils;
import com.fenrino.menu.MainMenuFragmentAcitivity;
import com.fenrino.menu.MainMenuFragmentWithBackAcitivity;
import com.fenrino.menu.VenueMenuDetails;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONObject;

public class GoogleMapFragment extends BaseFragment {

    private View view;
    /**
     * Child map fragment found through R.id.map in the googlemap layout; initilizeMap calls
     * getMapAsync on it, so it must be set before that call.
     */
    SupportMapFragment mapFragment;
    FragmentActivity context;
    private GoogleMap googleMap;
    /**
     * List that showMapData draws from. setAgainDataUsingFilter replaces its contents rather than
     * the reference, so the map callback reads the most recently supplied venues.
     */
    ArrayList<JSONObject> venue_data = new ArrayList<>();
    /**
     * When true and a camera target has been saved, showMapData restores the saved target and zoom
     * instead of recentring on the location.
     */
    boolean fromVenueProfile = false;
    /**
     * Text placed in the info window's opening-hours label.
     */
    String currentDay = "";
    /**
     * zoom and target are read from the live map just before it is cleared in
     * setAgainDataUsingFilter; target stays null until a map has been ready at least once.
     */
    float zoom;
    LatLng target;
    /**
     * onCreateView sets one of these two depending on the host activity's type.
     */
    MainMenuFragmentAcitivity mainMenuFragmentAcitivity;
    MainMenuFragmentWithBackAcitivity mainMenuFragmentWithBackAcitivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        context = getActivity();
        try {
            view = inflater.inflate(R.layout.googlemap, container, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The empty-string check decides which activity type is tried first. Each branch falls
        // back to the other cast on ClassCastException, and if the second cast also fails, the
        // exception propagates.
        if (Utils.getsaveActivityCurrentActivity(context).isEmpty()) {
            try {
                mainMenuFragmentAcitivity = (MainMenuFragmentAcitivity) context;
            } catch (ClassCastException e) {
                e.printStackTrace();
                mainMenuFragmentWithBackAcitivity = (MainMenuFragmentWithBackAcitivity) context;
            }
        } else {
            try {
                mainMenuFragmentWithBackAcitivity = (MainMenuFragmentWithBackAcitivity) context;
            } catch (ClassCastException e) {
                e.printStackTrace();
                mainMenuFragmentAcitivity = (MainMenuFragmentAcitivity) context;
            }
        }

        // Runs after inflation, because the map fragment is declared inside the googlemap layout
        // and is reached through the child fragment manager.
        mapFragment = ((SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map));

        initilizeMap();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Entry point for refreshed venues. If a map is already ready, its zoom and target are saved
     * before every marker is cleared, so a later pass with fromVenueProfile true can restore that
     * view. New markers appear only when onMapReady runs again.
     */
    public void setAgainDataUsingFilter(ArrayList<JSONObject> venue_data, boolean fromVenueProfile, String currentDay) {

        this.fromVenueProfile = fromVenueProfile;
        this.currentDay = currentDay;

        // Copies the caller's elements into this fragment's own list, so later structural changes
        // to the caller's list do not affect what is drawn.
        this.venue_data.clear();
        this.venue_data.addAll(venue_data);
        mMarker = null;
        Utils.SOP("setAgainDataUsingFilterMAP" + this.venue_data.size());

        if (googleMap != null) {
            zoom = googleMap.getCameraPosition().zoom;
            target = googleMap.getCameraPosition().target;
            googleMap.clear();
        }
        initilizeMap();
    }

    /**
     * Returns true only for titled (venue) markers, which consumes the click so the map's default
     * marker handling is skipped. The untitled location marker returns false and gets the default
     * handling.
     */
    public boolean onMarkerClickPosition(Marker marker) {

        if (marker.getTitle() != null && !marker.getTitle().isEmpty()) {

            // Move the camera so the info window has room above the marker
            float offsetPx = getResources().getDimension(R.dimen.DIP_300);
            Projection proj = googleMap.getProjection();
            Point markerScreenPosition = proj.toScreenLocation(marker.getPosition());
            // The screen point is half the offset above the marker. For example, with a 600 px
            // offset and the marker at y = 1000, the new centre is at y = 700. Centring the camera
            // there leaves the marker 300 px below the middle of the screen, which gives the info
            // window room above it.
            Point pointHalfScreenAbove = new Point(markerScreenPosition.x, (int) (markerScreenPosition.y - (offsetPx / 2)));
            LatLng aboveMarkerLatLng = proj.fromScreenLocation(pointHalfScreenAbove);
            CameraUpdate center = CameraUpdateFactory.newLatLng(aboveMarkerLatLng);
            googleMap.animateCamera(center);

            marker.showInfoWindow();
            return true;
        }
        return false;
    }

    private void initilizeMap() {
        Utils.SOP("start_data" + venue_data);
        // The callback runs later, once the map is available, so googleMap stays null until the
        // first callback.
        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap map) {
                // Clears markers from an earlier pass, because this callback runs again on every
                // refresh.
                map.clear();
                googleMap = map;
                googleMap.clear();
                googleMap.getUiSettings().setZoomGesturesEnabled(true);
                googleMap.getUiSettings().setCompassEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                googleMap.getUiSettings().setRotateGesturesEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                // showMapData also installs the marker click listener, so marker clicks are
                // handled as soon as the markers exist.
                showMapData(venue_data);

                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        if (marker.getTitle() != null && !marker.getTitle().isEmpty()) {
                            Utils.SOP("===marker.getTitle()" + marker.getTitle());
                            View v = context.getLayoutInflater().inflate(R.layout.info_window_map_screen_new, null);
                            try {
                                // The title is the venue JSON text set in showMapData. Any missing
                                // key throws and is caught below, so the returned window keeps
                                // whatever fields were filled before the failure.
                                JSONObject jsonObject = new JSONObject(marker.getTitle().toString());
                                TextView venueNameText = (TextView) v.findViewById(R.id.venueNameText);
                                TextView addressTextView = (TextView) v.findViewById(R.id.addressTextView);
                                TextView openHourText = (TextView) v.findViewById(R.id.openHourText);
                                TextView openHourTextValue = (TextView) v.findViewById(R.id.openHourTextValue);
                                TextView openHappyHourValue = (TextView) v.findViewById(R.id.openHappyHourValue);
                                // Builds the street on one line, then "city, state zipcode" on the
                                // next.
                                String addres = jsonObject.getString("venue_address") + "\n" + jsonObject.getString("venue_city") + ", " + jsonObject.getString("venue_state") + " " + jsonObject.getString("venue_zipcode");
                                venueNameText.setText(jsonObject.getString("u_name").toString());
                                addressTextView.setText(addres);
                                // A "closed" value is shown by itself. Otherwise the range is
                                // lower-cased and joined, so "10AM" and "2AM" become "10am - 2am".
                                if (jsonObject.getString("hours_operation_from").toString().equalsIgnoreCase("closed")) {
                                    openHourTextValue.setText(jsonObject.getString("hours_operation_from").toString());
                                } else {
                                    openHourTextValue.setText(jsonObject.getString("hours_operation_from").toString().toLowerCase() + " - " + jsonObject.getString("hours_operation_to").toString().toLowerCase());
                                }
                                // Happy hours follow the same rule, with "none" shown by itself
                                // instead of as a range.
                                if (jsonObject.getString("happy_hours_from").toString().equalsIgnoreCase("none")) {
                                    openHappyHourValue.setText(jsonObject.getString("happy_hours_from").toString());
                                } else {
                                    openHappyHourValue.setText(jsonObject.getString("happy_hours_from").toString().toLowerCase() + " - " + jsonObject.getString("happy_hours_to").toString().toLowerCase());
                                }

                                openHourText.setText(currentDay);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return v;
                        }
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });

                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                    @Override
                    public void onInfoWindowClick(Marker marker) {

                        // The whole venue JSON text is sent as the "venue_details" extra, so the
                        // detail screen receives every field the marker carried.
                        if (marker.getTitle() != null && !marker.getTitle().isEmpty()) {
                            Intent intent = new Intent(context, VenueMenuDetails.class);
                            intent.putExtra("venue_details", marker.getTitle().toString());
                            context.startActivity(intent);
                        }
                    }
                });

            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap and wraps it as a marker
     * icon. Bitmap.createBitmap rejects a width or height of zero or less, so the drawable needs a
     * positive intrinsic size.
     */
    private BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Adds the location marker and positions the camera first, then adds one marker per venue that
     * has usable coordinates.
     */
    protected void showMapData(ArrayList<JSONObject> venue_data) {

        LatLng latLng = null;
        Utils.SOP("laaa" + Utils.getLat(context).toString() + "longgg" + Utils.getLong(context).toString());
        // Stored coordinates are strings. If either one is empty, no location marker is added and
        // the camera is not moved. If either is "0.0", the default position is used; for example,
        // lat "0.0" with long "12.5" takes the default.
        if (!Utils.getLat(context).toString().equalsIgnoreCase("") && !Utils.getLong(context).toString().equalsIgnoreCase("")) {
            if (!Utils.getLat(context).toString().equalsIgnoreCase("0.0") && !Utils.getLong(context).toString().equalsIgnoreCase("0.0")) {
                latLng = new LatLng(Double.parseDouble(Utils.getLat(context)), Double.parseDouble(Utils.getLong(context)));

                MarkerOptions markerOptions = new MarkerOptions().position(latLng);
                markerOptions.icon(getMarkerIconFromDrawable(ContextCompat.getDrawable(context, R.drawable.round_location_pointer)));
                mMarker = googleMap.addMarker(markerOptions);
            } else {
                // No stored location: fall back to a default position
                latLng = new LatLng(40.7589, -73.9851);

                MarkerOptions markerOptions = new MarkerOptions().position(latLng);
                markerOptions.icon(getMarkerIconFromDrawable(ContextCompat.getDrawable(context, R.drawable.round_location_pointer)));
                mMarker = googleMap.addMarker(markerOptions);
            }

            // Recentres at zoom 14 unless the venue-profile flag is set and a target was saved.
            // The inner OR test picks the same default position as the branch above.
            if (!fromVenueProfile || target == null) {
                // Showing the current location in Google Map
                if (Utils.getLat(context).toString().equalsIgnoreCase("0.0") || Utils.getLong(context).toString().equalsIgnoreCase("0.0")) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.7589, -73.9851), 14));
                } else {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(Utils.getLat(context)), Double.parseDouble(Utils.getLong(context))), 14));
                }
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
            }
        }

        // Set on every pass, replacing the previous listener on the same map.
        googleMap.setOnMarkerClickListener(new MyMarkerClickListener());


        for (int i = 0; i < venue_data.size(); i++) {
            try {
                // Venues with no "latitude" key or with empty coordinates are skipped. A missing
                // "longitude" key or a non-numeric value throws, is caught below, and also skips
                // that venue.
                if (!venue_data.get(i).has("latitude") || venue_data.get(i).getString("latitude").equalsIgnoreCase("") || venue_data.get(i).getString("longitude").equalsIgnoreCase("")) {
                    continue;
                }
                latLng = new LatLng(Double.parseDouble(venue_data.get(i).getString("latitude")), Double.parseDouble(venue_data.get(i).getString("longitude")));

                MarkerOptions markerOptions = new MarkerOptions().position(latLng);
                // Icon priority is friend "yes" (smile), then loved "yes" (heart), then the plain
                // icon. Both opening_hour branches choose the same icons. A missing
                // "opening_hour", "friend" or "loved" key throws, so the venue gets no marker.
                if (venue_data.get(i).getString("opening_hour").equalsIgnoreCase("open")) {
                    if (venue_data.get(i).getString("friend").equalsIgnoreCase("yes")) {
                        markerOptions.icon(getMarkerIconFromDrawable(ContextCompat.getDrawable(context, R.drawable.location_gloden_smile)));
                        // The title holds the full JSON text, which the info window and the
                        // info-window click read back.
                        googleMap.addMarker(markerOptions).setTitle(venue_data.get(i).toString());
                    } else if (venue_data.get(i).getString("loved").equalsIgnoreCase("yes")) {
                        markerOptions.icon(getMarkerIconFromDrawable(ContextCompat.getDrawable(context, R.drawable.location_golden_heart)));
                        googleMap.addMarker(markerOptions).setTitle(venue_data.get(i).toString());
                    } else {
                        markerOptions.icon(getMarkerIconFromDrawable(ContextCompat.getDrawable(context, R.drawable.location_golden)));
                        googleMap.addMarker(markerOptions).setTitle(venue_data.get(i).toString());
                    }
                } else {
                    if (venue_data.get(i).getString("friend").equalsIgnoreCase("yes")) {
                        markerOptions.icon(getMarkerIconFromDrawable(ContextCompat.getDrawable(context, R.drawable.location_gloden_smile)));
                        googleMap.addMarker(markerOptions).setTitle(venue_data.get(i).toString());
                    } else if (venue_data.get(i).getString("loved").equalsIgnoreCase("yes")) {
                        markerOptions.icon(getMarkerIconFromDrawable(ContextCompat.getDrawable(context, R.drawable.location_golden_heart)));
                        googleMap.addMarker(markerOptions).setTitle(venue_data.get(i).toString());
                    } else {
                        markerOptions.icon(getMarkerIconFromDrawable(ContextCompat.getDrawable(context, R.drawable.location_golden)));
                        googleMap.addMarker(markerOptions).setTitle(venue_data.get(i).toString());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Forwards marker clicks to onMarkerClickPosition, whose return value decides whether the
     * click is consumed.
     */
    class MyMarkerClickListener implements GoogleMap.OnMarkerClickListener {

        @Override
        public boolean onMarkerClick(Marker marker) {
            return onMarkerClickPosition(marker);
        }
    }

    /**
     * Holds the user-location marker added in showMapData; setAgainDataUsingFilter resets it to
     * null before each redraw.
     */
    Marker mMarker;

}
