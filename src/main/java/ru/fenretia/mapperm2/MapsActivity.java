/*
 * Shows moving public-transport vehicles on a map for the routes the user has picked. onCreate
 * wires up the map fragment, the select and refresh buttons, and a Timer that posts
 * refreshVehicles to the main thread every 30 seconds. refreshVehicles cancels any running
 * FetchVehiclesTask and starts a new one only when routes are selected; that task downloads
 * vehicle JSON off the main thread, clears the map and draws two markers per vehicle.
 * selectedRoutes is replaced by the list that SelectRouteActivity returns, and
 * centerOnUserLocation runs when the map is ready and again after location permission is granted.
 */
package ru.fenretia.mapperm2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {
	
	/**
	 * Null until onMapReady; centerOnUserLocation checks for that, while onPostExecute assumes it
	 * is set.
	 */
	private GoogleMap map;
	protected TextView selectRouteHint;
	protected ProgressBar progressBar;
	protected ImageButton refreshButton;
	protected FetchVehiclesTask fetchTask;
	/**
	 * Route IDs sent to the server; an empty list means refreshVehicles fetches nothing. The list
	 * is replaced as a whole, not mutated, when a selection comes back.
	 */
	protected ArrayList<String> selectedRoutes = new ArrayList<String>();
	/**
	 * Repeats the refresh every 30 seconds. It is cancelled when the activity is destroyed.
	 */
	protected Timer timer;

	private class FetchVehiclesTask extends NetworkTask {

		@Override
		protected String doInBackground(String... arg0) {

			try {
				// Collect selected routes into a single uri
				String routeUri = "-";
				// Each ID is followed by a dash after a leading dash, e.g. ["12", "45"] gives
				// "-12-45-".
				for (int i = 0; i < selectedRoutes.size(); i++) {
					routeUri = routeUri + selectedRoutes.get(i) + "-";
				}

			    Calendar c = Calendar.getInstance(); 
				 
				OkHttpClient client = new OkHttpClient();
				 
				Request.Builder requestBuilder = new Request.Builder();
				// Appending the current time as the _ query parameter makes every request URL
				// differ.
				requestBuilder.url(
						"http://map.gptperm.ru/json/get-moving-autos/"+ routeUri +"?_="+c.getTime());
				
				// A blocking call is allowed here because doInBackground runs on a worker thread.
				// Any failure, including a missing body, is logged and becomes a null result.
				String txtResponse = client.newCall(requestBuilder.build()).execute().body().string();
				return txtResponse;
			} catch (Exception e) {
				Log.v("mapperm", "network error", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Hidden before parsing, so the progress bar also disappears on failure.
			progressBar.setVisibility(View.GONE);

			// Receives the raw, possibly null, result before parsing; the NetworkTask hook does
			// nothing.
			handleResponse(MapsActivity.this, result);
			try {
				// A null or malformed result throws here, before map.clear, so the old markers
				// stay and only the toast appears.
				JSONArray items = new JSONObject(result).getJSONArray("autos");
				
				// Because clearing happens after the array parses, a failure on a later item
				// leaves only the vehicles drawn so far.
				map.clear();
				// Show markers
				for (int i = 0; i < items.length(); i++) {
					addVehicleMarker(
							items.getJSONObject(i).getString("routeNumber"),
							items.getJSONObject(i).getDouble("n"),
							items.getJSONObject(i).getDouble("e"),
							items.getJSONObject(i).getInt("course"),
							items.getJSONObject(i).getString("t"),
							items.getJSONObject(i).getBoolean("lf"),
							items.getJSONObject(i).getString("gosNom"),
							items.getJSONObject(i).getInt("routeType")					
							);
				}
				
			} catch (Exception e) {
				Log.v("mapperm", "json error", e);
				Toast t = Toast.makeText(MapsActivity.this, "Не удалось" +
						" установить соединение", Toast.LENGTH_LONG);
				t.show();
			}
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onMapReady(final GoogleMap googleMap) {
		map = googleMap;
		
		centerOnUserLocation();
	}

	/**
	 * Draws one vehicle as two markers at the same point. The first is a flat, rotated icon chosen
	 * by routeType, carrying the title and snippet shown on tap. The second is a non-flat 40×40
	 * bitmap with the route number painted in white.
	 */
	protected void addVehicleMarker(String routeNumber, Double n, Double e, int course,
			String t, Boolean lf, String gosNom, int routeType) {
		LatLng coords = new LatLng(n, e);

		// Adds a half turn to the course, e.g. course 90 gives rotation 270; flat(true) makes the
		// icon turn with the map.
		float mapRotation = 180 + course;

		String routeNumberStr = getString(R.string.number) + ": " + routeNumber;

		String licensePlateStr = getString(R.string.license_plate) + ": " + gosNom;

		// marker icon depends on the route type
		int markerIconId = 2131165353;
		// Route types 0, 1 and 2 each pick their own drawable; any other value keeps the default
		// set just above.
		switch (routeType) {
			case 0:
				markerIconId = 2131165279;
				break;
			case 1:
				markerIconId = 2131165315;
				break;
			case 2:
				markerIconId = 2131165352;
				break;
		}

		// An anchor at 40% of the height puts the map point slightly above the icon's centre.
		map.addMarker(
				new MarkerOptions()
				.position(coords)
				.icon(BitmapDescriptorFactory.fromResource(markerIconId))
				.rotation(mapRotation)
				.flat(true)
				.title(routeNumberStr)
				.snippet(licensePlateStr)
				.anchor(0.5f, 0.4f)
				);

		final Bitmap bitmap = Bitmap.createBitmap(40, 40,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintText.setTextSize(30);
		paintText.setStyle(Paint.Style.FILL_AND_STROKE);
		paintText.setColor(Color.WHITE);
		paintText.setTextAlign(Paint.Align.CENTER);
		paintText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

		// The baseline moves down by half of (descent + ascent), whose sum is negative, which
		// centres the glyphs vertically in the 40-pixel square. Align.CENTER makes the x value the
		// horizontal centre.
		canvas.drawText(routeNumber, canvas.getWidth() / 2,
				(int) ((canvas.getHeight() / 2)
						- ((paintText.descent() + paintText.ascent()) / 2)),
				paintText);

		map.addMarker(
				new MarkerOptions()
				.position(coords)
				.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
				.anchor(0.5f, 0.5f)	
				);
	}

	/**
	 * Must run on the main thread, because AsyncTask.execute requires it; the timer and both
	 * buttons call it from there. A cancelled task gets onCancelled instead of onPostExecute, so
	 * its result never reaches the map. With no routes selected, nothing is fetched and the
	 * existing markers stay.
	 */
	protected void refreshVehicles() {
		if (fetchTask != null) {
			fetchTask.cancel(true);
		}
		if (selectedRoutes.size() > 0) {
			fetchTask = new FetchVehiclesTask();
			fetchTask.execute();
		}
	}
	
	/**
	 * Moves the camera to the default view first, so the map has a position even without
	 * permission or a location; a later location animates to zoom 15. Without permission it
	 * requests it under code 1 and returns, and onRequestPermissionsResult calls back here once
	 * permission is granted.
	 */
	protected void centerOnUserLocation() {
		if (map != null) {
			// default to Perm
			LatLng perm = new LatLng(58.01, 56.24);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(perm, 12));

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					1);
				return;
			} 
				
			map.setMyLocationEnabled(true);
			LocationHelper.requestLocation(this, new LocationHelper.LocationCallback() {
				@Override
				public void onLocationReceived(LocationHelper.LocationFix fix) {
					LatLng loc = new LatLng(fix.latitude, fix.longitude);
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 15));
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Request code 1 matches startActivityForResult in onCreate. Leaving the picker through
	    // its toolbar gives no RESULT_OK, so the previous selection stays.
	    if (requestCode == 1) {
	        if(resultCode == RESULT_OK){
	        	selectedRoutes = data.getStringArrayListExtra("routeList");
	        	Log.v("mapperm", "selected: "+selectedRoutes.toString());
	        	refreshVehicles();
	        }
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);
		final MapsActivity activity = this;

		SupportMapFragment mapFragment =
				(SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		selectRouteHint = findViewById(R.id.selectRouteHere);
		progressBar = findViewById(R.id.progressBar);

		// Add code to select/deselect routes
		ImageButton button = findViewById(R.id.selectTransport);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectRouteHint.setVisibility(View.GONE);
				
				Intent intent = new Intent(activity, SelectRouteActivity.class);
				intent.putExtra("routeList", selectedRoutes);
				startActivityForResult(intent, 1);
			}

		});

		refreshButton = findViewById(R.id.refreshTransport);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				refreshVehicles();
			}
		});

		// Created in onCreate, so it is bound to the main looper. The timer thread posts through
		// it because refreshVehicles starts an AsyncTask and touches views.
		final Handler handler = new Handler();
		timer = new Timer();
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						try {
							refreshVehicles();
						} catch (Exception e) {
						}
					}
				});
			}
		};
		// At delay 0 the list is still empty, so the first run fetches nothing.
		timer.schedule(doAsynchronousTask, 0, 30000); // execute in every 30 sec

	}
	
	@Override
	protected void onDestroy() {
		// Without this, the timer thread would keep posting refreshes after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// Only the first result is checked, since exactly one permission is requested.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					centerOnUserLocation();
				}
				return;
			}
		}
	}

}
