/*
 * Shows the device's position on a map, turns it into a postal address and hands the coordinates
 * and address back to the activity that started this one. Location updates from the GPS and
 * network providers arrive in onLocationChanged. They are acted on only after the map has attached
 * itself through activate. Each accepted fix is passed to the map, recenters the camera and may
 * start a background GeocodeTask, which fills the shared address field. sendMyLocationOnClick puts
 * lastLocation and address into the result intent. Updates are requested in onCreate and onResume
 * and removed in onPause, so none arrive while the activity is paused.
 */
package com.belrorix.voxox.ui.messages;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.brand.BrandManager;
import com.belrorix.voxox.internal.brand.AppConfig;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Shows the user's location on a map and returns it to the caller.
 */
public class MyLocationMapFragmentActivity extends SherlockFragmentActivity 
								 implements LocationListener, LocationSource {
	/**
	 * Last address found by GeocodeTask, one address line per line, each ending in a newline. It
	 * stays null until a lookup succeeds, so the returned result may carry no address.
	 */
	private String address;
	/**
	 * Kept so startGeocoding can refuse to start a second lookup while this one is still pending
	 * or running.
	 */
	private GeocodeTask geocodeTask;
	/**
	 * Shown from onCreate until the first accepted fix, and dismissed again in onDestroy.
	 */
	private ProgressDialog progressDialog;


	/* 
	 * Google map variables
	 *  
	 */
	private GoogleMap map;
	/**
	 * Set by the map through activate and cleared by deactivate. While it is null, every location
	 * update is ignored.
	 */
	private LocationSource.OnLocationChangedListener addressCallback;

	/* 
	 * Gps and location 
	 *  
	 */
	private LocationManager locationManager;
	
	private Location lastLocation;
	/**
	 * Turns true together with the first stored fix and never goes back to false.
	 * sendMyLocationOnClick checks it before reading lastLocation.
	 */
	private boolean hasLocation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_location_map);
		// location manager
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		
		// Each provider that is enabled at this moment is registered with a minimum of 5000 ms and
		// 20 m between updates. A provider that is off here gets no listener.
		if(locationManager != null) {
			boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
			if(gpsEnabled)				
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 20.0F, this);
			
			if(networkEnabled)
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000L, 20.0F, this);
		}
		
		// initMap can leave map null, and onResume tries again.
		initMap();
		// The last argument makes the dialog cancelable, and cancelling it runs
		// CancelFinishListener.
		progressDialog = ProgressDialog.show(MyLocationMapFragmentActivity.this, "", getString(R.string.info_dialog_location_message), false, true);
		progressDialog.setOnCancelListener(new CancelFinishListener(this));
			
		String title = null;
		// The caller may set the action bar title through this extra. Without it, info_msg_na is
		// shown.
		Bundle extras = getIntent().getExtras();		
		if(extras != null) {
			title = extras.getString("VoxoxMyLocationMapContactDisplayTitle");
		}
		// action bar
		ActionBar ab = getSupportActionBar();
		
        ab.setDisplayShowCustomEnabled(true);
    	ab.setDisplayShowTitleEnabled(true);
    	ab.setDisplayHomeAsUpEnabled(true);
    	ab.setDisplayShowHomeEnabled(false);	                       
    	ab.setTitle(title == null ? getString(R.string.info_msg_na) : title);	    	  	
                
        // The colour resource is read as a string and parsed, so it must hold a value that
        // Color.parseColor accepts.
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));
	} 
	
	@Override
	protected void onStart() {
		super.onStart();		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-registers the updates that onPause removed, using the same interval and distance as
		// onCreate.
		initMap();
		
		if(locationManager != null) {
			if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 20.0F, this);
			if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000L, 20.0F, this);
			if(map != null)
				map.a(true);
		}		
	}
		
	@Override
	public void onPause() {
		// my location is not needed when activity not active
		if(locationManager != null)
			locationManager.removeUpdates(this);
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Dismissed here as well, in case no fix ever arrived to dismiss it.
		progressDialog.dismiss();
	}
	
	/* 
	 * Check action bar items 
	 * 
	 */	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		// The up button and menu item id 0 both close the screen without setting a result.
		switch (item.getItemId()) {		
			case android.R.id.home:			
			case 0:
				this.finish();
				handled = true;
				break;
		}
				
		return handled;		
		
	}

    /**
     * Initialize a map
     *
     */
    private void initMap() {
        // The map is fetched once. A null result, when the fragment has no map yet, is retried on
        // the next initMap call from onResume.
        if(map == null) {
            // The layout must hold a SupportMapFragment with id map, or this cast fails.
            map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            
            if(map != null) {
                // Handle case where we have the map
                configureMap();
                
                // this activity provides the locations shown on the map
                map.setLocationSource(this);
            }
        }
    }
    
    /**
     * Configure map
     *
     */
    private void configureMap() {
    	map.a(true);
		map.a(CameraUpdateFactory.a(12.0F));
    }

	@Override
	public void activate(LocationSource.OnLocationChangedListener callbackSource) {
		// The map calls activate when it wants locations from this source. onLocationChanged
		// pushes each fix through this callback so the map can draw the position.
		addressCallback = callbackSource;		
	}

	@Override
	public void deactivate() {
		addressCallback = null;		
	}

	/**
	 * Fixes that arrive before activate are dropped entirely, so hasLocation stays false and the
	 * send button shows the waiting dialog instead.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// get last location
		if(addressCallback != null) {
			// dismiss progress dialog when location changes
			progressDialog.dismiss();
			
			lastLocation = location;
			hasLocation = true;
			addressCallback.onLocationChanged(location);
			
			// location of user
			map.a(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 12.0F));
			
			// Every accepted fix tries to geocode, but startGeocoding skips it while an earlier
			// lookup is still running.
			startGeocoding();
		}		
	}

	/**
	 * Provider on, off and status changes are ignored. Only onResume checks again which providers
	 * are enabled.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	/**
	 * Handler for send my location button
	 * 
	 * @param view Current view
	 */
	public void sendMyLocationOnClick(View view) {
		// When hasLocation is true, lastLocation was set in the same step, so the empty null
		// branch is not reached through onLocationChanged.
		if(hasLocation) {
			if(lastLocation == null) {
				// nothing to send
			} else {
				// The result is the launching intent itself with three extras added. The address
				// may still be null if geocoding has not finished or found nothing.
				Intent mainIntent = getIntent();				
				mainIntent.putExtra("myLocationLatitude", lastLocation.getLatitude());
				mainIntent.putExtra("myLocationLongitude", lastLocation.getLongitude());
				mainIntent.putExtra("myLocationAddress", address);
				setResult(Activity.RESULT_OK, mainIntent);
				finish();
			}
			
		} else {
			// no location known yet
			showLocationDialog();			
		}	
	}

	/**
	 * Procedure to start a gecoding based on location
	 * 
	 */
	private void startGeocoding() {		
		if(lastLocation != null) {
			// only execute one at a time
			if(geocodeTask == null || (geocodeTask.getStatus() == AsyncTask.Status.FINISHED)) {
				geocodeTask = new GeocodeTask(this);
				geocodeTask.execute(lastLocation);
			}			
		}
	}
		
	/**
	 * Reached through showDialog(0) on platforms older than Honeycomb. The id is not checked, so
	 * every id yields this same yes/no dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(MyLocationMapFragmentActivity.this)
		.setTitle(R.string.info_getting_location_in_progress)
		.setPositiveButton(R.string.alert_dialog_yes, new FinishActivityClickListener(this))
		.setNegativeButton(R.string.alert_dialog_no, new NoOpClickListener(this))
		.create();
	}

	public void onMapReadyHook() {

	}
	
	/**
	 * Does the reverse lookup off the UI thread. doInBackground calls publishProgress so that
	 * onProgressUpdate can show a dialog on the UI thread, then asks Geocoder for one address.
	 * onPostExecute stores the address in the activity and shows it as a toast.
	 */
	private class GeocodeTask extends AsyncTask<Location, Void, String> {
		private final Context context;
		private ProgressDialog dialog;
		
		public GeocodeTask(Context context) {
			this.context = context;
		}
		
	   @Override
	   protected String doInBackground(Location... locations) {
		   // Used only to reach the UI thread for the dialog; no progress values are sent.
		   publishProgress();
		   
		   Geocoder geocoder = new Geocoder(context,Locale.getDefault());
		   List<Address> addresses;
		   String address = null;
		   try {
			   // Asks for at most one result. An IOException, for example when the network is
			   // unavailable, leaves address null.
			   addresses = geocoder.getFromLocation(locations[0].getLatitude(), locations[0].getLongitude(), 1);			    	
				
				if(addresses != null && !addresses.isEmpty()) {
					// get address at index 0 from the list of addresses					
					Address addressResult = addresses.get(0);
					StringBuilder sb = new StringBuilder();		
					// getMaxAddressLineIndex is -1 when there are no lines, which gives an empty
					// string rather than null. Lines "A" and "B" give "A\nB\n".
					for(int i= 0; i <= addressResult.getMaxAddressLineIndex(); i++) {
						sb.append(addressResult.getAddressLine(i)).append("\n");
					}
					address = sb.toString();					
				}			
		   } catch (IOException e) {
				e.printStackTrace();
		   }		   				
			
			return address;
	   }
	   
	   @Override
	   protected void onProgressUpdate(Void... values) {
		   super.onProgressUpdate(values);		   
		   
		   // The dialog is skipped while the activity is finishing, and it then stays null.
		   if(!MyLocationMapFragmentActivity.this.isFinishing()) { 
			   dialog = ProgressDialog.show(context, "",
		               getString(R.string.info_dialog_geo_message), false, true);		   
		   }
	   }
	   
	   @Override
	   protected void onPostExecute(String address) {
	       super.onPostExecute(address);
	       // cancel can throw IllegalArgumentException. It is swallowed so the camera update below
	       // still runs.
	       try {
		       // The address is stored only when the dialog was shown, so a lookup that finishes
		       // while the screen is closing leaves address unchanged.
		       if (dialog != null) {
		           dialog.cancel();
		           if(address != null) {
		        	   MyLocationMapFragmentActivity.this.address = address;
		        	   // Duration 1 is the value of Toast.LENGTH_LONG.
		        	   Toast.makeText(context, MyLocationMapFragmentActivity.this.address, 1).show();
		           }
		       }
	       } catch(IllegalArgumentException iae) {
	    	   // ignored
	       }

	       // Recenters on the newest fix, which may be later than the one just geocoded.
	       if(hasLocation) {
	    	   // location of user
	    	   map.a(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), 
	    			   lastLocation.getLongitude()), 12.0F));	    		   
	       }
	   }
	}

	/**
	 * Finish
	 */
	public void closeActivity() {
		finish();		
	}

    /**
     * Shows location dialog
     */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void showLocationDialog() {
        // DialogFragment exists only from Honeycomb on, so older platforms use the legacy
        // onCreateDialog(int) path.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ConfirmDialogFragment.newInstance(R.string.info_getting_location_in_progress)
                    .show(getFragmentManager(), "dialog");
        } else {
            showDialog(0);
        }
    }

    /**
     * Yes/no dialog shown while the location is still unknown.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class ConfirmDialogFragment extends DialogFragment {
        /**
         * The title resource id travels in the arguments bundle so it survives the fragment being
         * recreated.
         */
        public static ConfirmDialogFragment newInstance(int titleId) {
            ConfirmDialogFragment frg = new ConfirmDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title", titleId);
            frg.setArguments(args);
            return frg;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int titleId = getArguments().getInt("title");
            // The dialog icon comes from the current brand configuration.
            AppConfig appConfig = BrandManager.INSTANCE.getConfig();
            return new AlertDialog.Builder(getActivity())
                    .setIcon(appConfig.getMainLogoIcon())
                    .setTitle(titleId)
                    // Yes stops and closes the map, No keeps waiting, as in onCreateDialog.
                    .setPositiveButton(R.string.alert_dialog_yes, new InvokeMapNegativeListener(this))
                    .setNegativeButton(R.string.alert_dialog_no, new InvokeMapPositiveListener(this))
                    .create();
        }
    }

    /**
     * Latitude 1.5 and longitude -2.25 give the error_address_my_coordinates text followed by "
     * (1.5,-2.25)". The numbers use Java's default double formatting.
     */
    public static String coordinatesText(Context context, double latitude, double longitude) {
		return new StringBuilder()
                .append(context.getString(R.string.error_address_my_coordinates))
                .append(" (")
                .append(latitude)
                .append(",")
                .append(longitude)
                .append(")")
                .toString();
	}
}
