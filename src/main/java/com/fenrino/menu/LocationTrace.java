package com.fenrino.menu;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.fenrino.RunTimePermission.PermissionCheck;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LocationTrace extends Service  implements LocationListener {
	PermissionCheck  mPermissionCheck ;

	/**
	 * 1000 ms: a fix only needs to be one second newer to be counted as significantly newer.
	 */
	private final static int SIGNIFICANT_TIME_DELTA = 1000;
	Location location = null; // location
	double latitude; // latitude
	double longitude; // longitude
	private AsyncTask mAsyncTask;
	// The minimum distance to change Updates in meters
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

	// The minimum time between updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 1000 * 1; // 1 second

	// Declaring a Location Manager
	protected LocationManager locationManager; 

	// flag for GPS status
	boolean isGPSEnabled = false;

	// flag for network status
	boolean isNetworkEnabled = false;
	public Location previousBestLocation = null;


	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			get_current_location();
			Utils.SOP("latitude" + latitude + "longitude" + longitude);
		}else {
			Utils.SOP("permission denied");
		}

		return START_STICKY;
	}
	@Override
	public void onLocationChanged(Location location) {
		// Fixes with exactly 0.0 latitude or longitude are dropped as unusable.
		if (location!=null && location.getLatitude()!=0.0 && location.getLongitude()!=0.0){
			if (isBetterLocation(location, previousBestLocation)) {
				previousBestLocation = location;
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				Utils.SOP("inner_lat"+latitude+"inner_long"+longitude);
				Utils.saveLatLong(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), getApplicationContext());
				// The location is sent to the server only for a logged-in user, meaning a
				// non-empty user id.
				if (!Utils.getuserid(getApplicationContext()).equalsIgnoreCase("")) {
					Double[] coordinates={location.getLatitude(),location.getLongitude()};
					// Only one upload runs at a time; fixes that arrive while an upload is running
					// are saved locally but not sent.
					if (mAsyncTask==null || mAsyncTask.getStatus()!= AsyncTask.Status.RUNNING){
						mAsyncTask= new GPSTrackingLocationAsyntask().execute(coordinates);
					}

				}
			}
		}


	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}


	/**
	 * Function to get the user's current location
	 * 
	 * @return the last known location, or null
	 */
	public Location get_current_location()

	{
		
		locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);


		// getting GPS status
		isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// getting network status
		isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (!isGPSEnabled && !isNetworkEnabled) {
			// no network provider is enabled
		} else {

			if (isGPSEnabled){
				Utils.SOP("GPSSSS");
				// GPS updates are registered only while no location is held yet; the last known
				// GPS fix seeds the fields right away.
				if (location == null) {
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER,
							MIN_TIME_BW_UPDATES,
							MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

					if (locationManager != null) {
						location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
							if (latitude!=0.0) {
								Utils.saveLatLong(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), getApplicationContext());

							}
						}

					}
				}
			}else if (isNetworkEnabled) {
				Utils.SOP("NETWORK");
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER,
						MIN_TIME_BW_UPDATES,
						MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				// Here location is only non-null if it was set earlier, since no last known
				// network fix is read.
				if (locationManager != null && location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					if (latitude!=0.0) {
						Utils.saveLatLong(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), getApplicationContext());

					}
				}

			}
		}


		return location;
	}

	/**
	 * Function to get latitude
	 * */
	public double getLatitude(){
		if(location != null){
			latitude = location.getLatitude();
		}

		// return latitude
		return latitude;
	}


	/**
	 * Function to get longitude
	 * */
	public double getLongitude(){
		if(location != null){
			longitude = location.getLongitude();
		}

		// return longitude
		return longitude;
	}

	/**
	 * Stop using GPS listener Calling this function will stop using GPS in your app
	 * */
	public void onDestroy(){
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		super.onDestroy();

	}

	/**
	 * Function to show settings alert dialog On pressing Settings button will
	 * launch Settings Options
	 * */
	public void showSettingsAlert() {
		// An application context is used to build this dialog.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getApplicationContext());

		// Setting Dialog Message
		alertDialog.setMessage("Some functionalities of our app require location services. " +
				"To turn location services back on.");

		// On pressing Settings button
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				getApplicationContext().startActivity(intent);
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	public class GPSTrackingLocationAsyntask extends AsyncTask<Double, Void, String> {
		@Override
		protected String doInBackground(Double... params) {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("id_user",Utils.getuserid(getApplicationContext())));
			nameValuePairs.add(new BasicNameValuePair("latitude",String.valueOf(params[0])));
			nameValuePairs.add(new BasicNameValuePair("longitude",String.valueOf(params[1])));

			return SimpleHTTPConnection.sendByPOST(Constants.UPDATELOCATION, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.SOP("Result===GPS==="+result);
		}
	}

	/**
	 * Time is weighed first: a fix more than SIGNIFICANT_TIME_DELTA newer wins, and one more than
	 * SIGNIFICANT_TIME_DELTA older loses. Within that window, a more accurate fix wins. A newer fix wins if it is no less
	 * accurate, or if it is less accurate by no more than 200 m and comes from the same provider.
	 * For example, a fix 500 ms newer that is 150 m less accurate from the same provider is
	 * accepted.
	 */
	protected boolean isBetterLocation(Location location, Location previousBestLocation) {
		if (previousBestLocation == null) {
			// A new location is always better than no location
			return true;
		}
		long timeDelta = location.getTime() - previousBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > SIGNIFICANT_TIME_DELTA;
		boolean isSignificantlyOlder = timeDelta < -SIGNIFICANT_TIME_DELTA;
		boolean isNewer = timeDelta > 0;
		// If more than the time threshold has passed since the current location, use the new location
		// because the user has likely moved
		if (isSignificantlyNewer) {
			return true;
			// If the new location is older by more than the threshold, it must be worse
		} else if (isSignificantlyOlder) {
			return false;
		}
		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - previousBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(location.getProvider(),
				previousBestLocation.getProvider());
		// Determine location quality using a combination of timeliness and accuracy
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether two providers are the same
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
}
