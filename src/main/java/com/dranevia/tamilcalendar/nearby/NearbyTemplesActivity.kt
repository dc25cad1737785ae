/*
 * Shows Hindu temples around the device's current location on a map and in a horizontal list,
 * after a chain of checks in startLocating: network, location permission, location services, then
 * map setup. Once the map is ready, a single fused location result triggers getNearbyTemples. It
 * runs a Places nearby search within the chosen radius, fills nearbyTemplesDataList and markerlist
 * together, and saves the results through AppDataStore. The radius dialog rewrites
 * seekbarCurrentProgress and reruns the chain, and the permission, settings and resume callbacks
 * re-enter startLocating wherever it stopped. On destroy, the last position and applied radius go
 * to NearbyTempleIntentService.
 */
package com.dranevia.tamilcalendar.nearby

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.AppDataStore
import com.dranevia.utils.NetworkUtils
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.Priority
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.CircularBounds
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.libraries.places.api.net.SearchNearbyRequest
import org.json.JSONObject
import java.util.Locale
import java.util.regex.Pattern

class NearbyTemplesActivity: AppCompatActivity(), OnMapReadyCallback {

    companion object{
        /**
         * Request code for the runtime location permission request, matched in
         * onRequestPermissionsResult.
         */
        private var REQUEST_CODE = 101
        /**
         * Request code passed to startResolutionForResult in showEnableLocationDialog and matched
         * in onActivityResult.
         */
        private val REQUEST_CHECK_SETTINGS = 214
    }
    /**
     * Last position from the fused location callback, null until the first result. While it is
     * null, getNearbyTemples shows the failed view and onDestroy skips the service.
     */
    private var currentLatlng: LatLng? = null
    private var progressBar: ProgressBar? = null
    private lateinit var mapviewContainer: RelativeLayout
    private var onloaderror: LinearLayout? = null
    private var set_error_msg: TextView? = null
    private var btnRetry: TextView? = null
    private var mMapView: View? = null
    private var nearbyTempleAdapter: NearbyTempleAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var nearbyTempleRecyclerview: RecyclerView? = null
    private var calDbObj: AppDataStore? = null
    @SuppressLint("MissingInflatedId")
    private var googleMap: GoogleMap? = null
    /**
     * Search radius in kilometres, written by RadiusSeekBarListener as 5 to 50 in steps of 5.
     * getNearbyTemples multiplies it by 1000 to get metres.
     */
    var seekbarCurrentProgress = 5.0
    private var templesEmptyview: TextView? = null
    /**
     * Internal so RadiusButtonLayoutListener can reposition it.
     */
    internal var nearbyTempleRadiusChangeBtn: ImageView? = null
    private var templeInfoImage: ImageView? = null
    private var mSettingsClient: SettingsClient? = null
    private var mLocationSettingsRequest: LocationSettingsRequest? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var locationCallback: LocationCallback? = null
    /**
     * Guards getNearbyTemples so one location request starts at most one search. The initialized
     * branch of startLocating resets it before each new request.
     */
    private var islocationfetched = false
    private lateinit var placesClient: PlacesClient
    /**
     * Shared with the adapter by reference, so clearing or adding here changes what the list shows
     * after notifyDataSetChanged.
     */
    private var nearbyTemplesDataList = arrayListOf<NearbyTemple>()
    /**
     * Markers appended in the same loop as nearbyTemplesDataList entries. onItemClick reads this
     * list by the adapter position.
     */
    private var markerlist = arrayListOf<Marker?>()
    /**
     * Radius last applied through the dialog's OK button. It is compared with
     * seekbarCurrentProgress to skip refetching when unchanged, and sent to the service on
     * destroy.
     */
    private var mapOldRadius = 5.0
    /**
     * Set when the user is sent to the app settings screen, so onResume resumes the check chain on
     * return.
     */
    private var navigate_to_device_settings = false
    /**
     * True once initializingMap has run. Later startLocating calls go straight to requesting a
     * location.
     */
    private var nearbymapinitialized = false

    /**
     * Adds one marker drawn from selected_icon and tags it with a NearbyTemple that holds only
     * name and address. The info window adapter is set again on each call.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun addMarkertoMap(latLng: LatLng, tname:String, taddress:String){
        try{
            val markerOptions = MarkerOptions()
            markerOptions.position(latLng)
            markerOptions.title(tname)
            val img = getBitmapFromDrawable(R.drawable.selected_icon)
            markerOptions.icon(img?.let { it1 -> BitmapDescriptorFactory.fromBitmap(it1) })
            // The !! throws before onMapReady has set googleMap. The catch then drops this marker,
            // and nothing is added to markerlist.
            val marker = googleMap!!.addMarker(markerOptions)
            marker?.tag = (NearbyTemple(tname,taddress))
            googleMap?.setInfoWindowAdapter(TempleInfoWindowAdapter(this))
            markerlist.add(marker)
        }catch (e: Exception){
            e.printStackTrace()
        }

    }
    /**
     * True only when NetworkUtils reports the string ONLINE, compared ignoring case.
     */
    @SuppressLint("SuspiciousIndentation")
    private fun checkInternetConnection(): Boolean{
        val nwstatus = NetworkUtils.getNetworkStatus(this)
        return nwstatus.equals("ONLINE", ignoreCase = true)
    }
    /**
     * A grant of either fine or coarse location is enough to proceed.
     */
    private fun checkLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }
    /**
     * Strips a leading token of digits, capital letters and plus signs that ends in a comma. For
     * example, "12AB+C, Temple Street" becomes " Temple Street", which the caller trims. An
     * address without such a prefix is returned unchanged.
     */
    private fun formatAddress(address : String) : String{
        var temp_address = address
        val pattern = Pattern.compile("^[0-9A-Z+]+,")
        val matcher = pattern.matcher(temp_address)
        if(matcher.find()) {
            val matchedString = matcher.group()
            // String.replace removes every occurrence of the matched text, not only the prefix the
            // anchored pattern found.
            temp_address = temp_address.replace(matchedString,"")
        }
        return temp_address
    }

    /**
     * Renders the drawable into a square bitmap 30 dp on each side, for example 60 px at density
     * 2.0. Returns null if the drawable is missing or drawing fails.
     */
    private fun getBitmapFromDrawable(drawableId: Int): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val drawable: Drawable? = ResourcesCompat.getDrawable(resources, drawableId, null)
            if (drawable != null) {
                val px = (30 * resources.displayMetrics.density).toInt()
                bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // Without bounds set to the canvas size, the drawable would draw at its own
                // bounds, which may be empty.
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * Registers a callback that takes the first location, unregisters itself and starts the temple
     * search. Without permission, it requests permission instead.
     */
    private fun getCurrentLocation() {
        try {
            if (checkLocationPermission()) {
                val locationRequest = getlocationRequest()
                locationCallback = object : LocationCallback() {
                    @SuppressLint("MissingPermission")
                    override fun onLocationResult(locationResult: LocationResult) {
                        super.onLocationResult(locationResult)
                        // Each location in the batch updates currentLatlng, but islocationfetched
                        // lets only the first one start a search.
                        for (location in locationResult.locations) {
                            currentLatlng = LatLng(location.latitude, location.longitude)
                            // Removing the callback after the first result makes this a one-shot
                            // request despite the periodic LocationRequest.
                            fusedLocationClient?.removeLocationUpdates(this)
                            if(!islocationfetched){
                                getNearbyTemples()
                                islocationfetched = true
                            }
                        }
                    }
                }

                locationCallback.also {
                    if (it != null) {
                        // Results arrive on the main looper, so getNearbyTemples and the views it
                        // touches run on the UI thread.
                        fusedLocationClient?.requestLocationUpdates(
                            locationRequest,
                            it, Looper.getMainLooper()
                        )
                    }
                }

            } else {
                requestLocationPermission()
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
    /**
     * Reads a string from the application's manifest meta-data. Returns null when the key is
     * absent or the package info cannot be read.
     */
    private fun getMetaData(key: String): String? {
        val app: ApplicationInfo
        var apiKey: String? = null
        try {
            app = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            val bundle: Bundle? = app.metaData
            apiKey = bundle?.getString(key)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return apiKey
    }

    /**
     * Starts a fresh search around currentLatlng: it clears the list, markers and map, zooms to
     * fit the radius, and sends an asynchronous Places nearby search limited to the hindu_temple
     * type. An empty response shows the no-temples text. A missing location, a failed request or
     * any thrown exception shows the failed view.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun getNearbyTemples(){
        try {
            if(currentLatlng !=null) {
                nearbyTemplesDataList.clear()
                nearbyTempleAdapter?.notifyDataSetChanged()
                markerlist.clear()
                googleMap!!.clear()
                // Example: 5.0 km gives 5000.0 m, which is used for both the camera zoom and the
                // search circle.
                val radiusInMeters = seekbarCurrentProgress * 1000.0
                val placeFields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS)
                moveCamera(radiusInMeters)
                val circle = CircularBounds.newInstance(currentLatlng!!, radiusInMeters)
                val includedTypes = mutableListOf<String>("hindu_temple")
                var searchNearbyRequest = SearchNearbyRequest.builder(circle,placeFields)
                    .setIncludedTypes(includedTypes)
                    .build()

                val placeResponse = placesClient.searchNearby(searchNearbyRequest)
                placeResponse.addOnSuccessListener { response ->
                    val places = response.places
                    // swipeProgress(true) hides the spinner that callers of startLocating showed.
                    swipeProgress(true)
                    mapviewContainer.visibility = View.VISIBLE
                    nearbyTempleRadiusChangeBtn!!.visibility = View.VISIBLE
                    templeInfoImage!!.visibility = View.VISIBLE

                    for (place in places) {
                        val temple_name = place.name
                        val temple_latlng = place.latLng
                        val temple_address = formatAddress(place.address!!).trim()
                        val temple_id = place.id
                        nearbyTemplesDataList.add(NearbyTemple(temple_name,temple_address,latLng = temple_latlng,id = temple_id))
                        // The list entry and the marker for each place are added in the same
                        // iteration, which onItemClick relies on when it indexes markerlist by
                        // list position.
                        addMarkertoMap(temple_latlng!!, temple_name!!,temple_address)
                    }
                    if(nearbyTemplesDataList.size == 0){
                        templesEmptyview!!.visibility = View.VISIBLE
                        templesEmptyview!!.text = getString(R.string.no_temples_found)
                    }else{
                        templesEmptyview!!.visibility = View.GONE
                        // Saved only when at least one temple was found.
                        saveTempleListFromDatabase()
                        // Task listeners added without an executor already run on the main thread,
                        // so runOnUiThread executes this immediately.
                        runOnUiThread {
                            nearbyTempleAdapter!!.notifyDataSetChanged()
                        }
                    }
                }.addOnFailureListener {
                    showFailedView()
                }
            }else{
                showFailedView()
            }
        }catch (e: Exception){
            showFailedView()
            e.printStackTrace()
        }

    }

    /**
     * Formats the current position as "lat,lng", for example "10.5,78.2". Callers must ensure
     * currentLatlng is non-null.
     */
    private fun getlatlong(): String {
        return currentLatlng!!.latitude.toString() + "," + currentLatlng!!.longitude
    }
    /**
     * High-accuracy request every 10 s, no faster than every 5 s, with batched delivery capped at
     * 10 s. The same request also builds the settings check.
     */
    @SuppressLint("MissingPermission")
    private fun getlocationRequest():LocationRequest{
        val locationRequest =
            LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000)
                .setMinUpdateIntervalMillis(5000)
                .setMaxUpdateDelayMillis(10000)
                .build()
        return locationRequest
    }
    /**
     * Creates the fused location client and requests the map asynchronously, with onMapReady
     * following later. It initializes Places with the manifest API key and the "ta" language tag,
     * then creates the data store and the Places client. Without a key, it shows a toast and
     * finishes the activity.
     */
    private fun initializingMap(){
        try {
            fusedLocationClient =
                LocationServices.getFusedLocationProviderClient(this@NearbyTemplesActivity)
            val mapFragment = supportFragmentManager.findFragmentById(R.id.nearby_temples_map) as SupportMapFragment
            mMapView = mapFragment.view
            // onMapReady later calls startLocating again, which then takes the already-initialized
            // branch.
            mapFragment.getMapAsync(this@NearbyTemplesActivity)
            val apiKey = getMetaData("com.google.android.geo.API_KEY")
            if (apiKey != null) {
                Places.initialize(applicationContext, apiKey, Locale.forLanguageTag("ta"))
            } else {
                Toast.makeText(this, "Something went wrong...", Toast.LENGTH_SHORT).show()
                finish()
            }
            calDbObj  = AppDataStore(this@NearbyTemplesActivity)
            // Create a new Places client instance.
            placesClient = Places.createClient(this)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
    /**
     * True if either the GPS or the network provider is on.
     */
    private fun isLocationEnabled(): Boolean {
        val locationManager = getSystemService(
            Context.LOCATION_SERVICE
        ) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(
            LocationManager.NETWORK_PROVIDER
        )
    }

    /**
     * Chooses a zoom from radius bands and animates to the current position. Bands are checked in
     * order, so a boundary value takes the lower band: 10000 m gives 11.3 and 10001 m gives 10.6.
     * Below 5000 m or above 50000 m, the zoom is 8.0.
     */
    private fun moveCamera(radiusInMeters: Double) {
        var zoomLevel = 8.0f
        if(5000 <= radiusInMeters &&  radiusInMeters<= 10000){
            zoomLevel = 11.3f
        }else if(10000 <= radiusInMeters && radiusInMeters<= 20000){
            zoomLevel = 10.6f
        }else if(20000 <= radiusInMeters && radiusInMeters<= 30000){
            zoomLevel = 10.16f
        }else if(30000 <= radiusInMeters && radiusInMeters<= 40000){
            zoomLevel = 9.36f
        }else if(40000 <= radiusInMeters && radiusInMeters<= 50000){
            zoomLevel = 8.64f
        }else if(50000 <= radiusInMeters && radiusInMeters<= 60000 || radiusInMeters >= 60000){
            zoomLevel = 8.0f
        }
        try{
            googleMap!!.animateCamera(
                CameraUpdateFactory.newLatLngZoom(currentLatlng!!,zoomLevel))
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
    /**
     * Opens the Google Maps app at the temple through a geo: URI, with the temple's name as the
     * pin label. Shows a toast when no activity handles it, and a null latLng throws and is only
     * logged.
     */
    private fun navigateToGoogleMaps(templeObj: NearbyTemple){
        try{
            val lat = templeObj.latLng!!.latitude
            val lng = templeObj.latLng!!.longitude
            val gmmIntentUri = Uri.parse("geo:$lat,$lng?q=$lat,$lng(${templeObj.name})")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            // Checking resolveActivity avoids ActivityNotFoundException when the Maps package is
            // absent.
            if (mapIntent.resolveActivity(packageManager) != null) {
                startActivity(mapIntent)
            } else {
                Toast.makeText(this, "Google Maps is not installed.", Toast.LENGTH_SHORT).show()
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
    /**
     * Asks for both permissions together. The answer arrives in onRequestPermissionsResult under
     * REQUEST_CODE.
     */
    private fun requestLocationPermission() {
        ActivityCompat.requestPermissions(
            this@NearbyTemplesActivity,
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            REQUEST_CODE
        )
    }
    /**
     * Writes each temple through AppDataStore as a JSON string keyed by its place id. The store is
     * opened before the loop and closed after it.
     */
    private fun saveTempleListFromDatabase(){
        try {
            calDbObj!!.openDatabase()
            for(i in 0 until nearbyTemplesDataList.size){
                val nearbyTemplesData = nearbyTemplesDataList[i]
                val saveNearbyTemplesObj = JSONObject()
                saveNearbyTemplesObj.put("tName",nearbyTemplesData.name)
                saveNearbyTemplesObj.put("tId",nearbyTemplesData.id)
                saveNearbyTemplesObj.put("tAddress",nearbyTemplesData.address)
                saveNearbyTemplesObj.put("tlatlng",nearbyTemplesData.latLng)
                calDbObj!!.saveNearbyTemple(nearbyTemplesData.id,saveNearbyTemplesObj.toString())
            }
            calDbObj!!.closeDatabase()
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
    /**
     * Checks device location settings against the high-accuracy request. If the settings can be
     * resolved, the system dialog is shown, and its answer returns to onActivityResult under
     * REQUEST_CHECK_SETTINGS. setAlwaysShow(true) marks location as required for that dialog.
     */
    private fun showEnableLocationDialog(){
        try{
            val locationRequest = getlocationRequest()
            val builder = LocationSettingsRequest.Builder()
            builder.addLocationRequest(locationRequest)
            builder.setAlwaysShow(true)
            mLocationSettingsRequest = builder.build()
            mSettingsClient = LocationServices.getSettingsClient(this)
            val task: Task<LocationSettingsResponse> =
                mSettingsClient!!.checkLocationSettings(mLocationSettingsRequest!!)

            // If location settings are not satisfied, ask the user to enable them
            task.addOnSuccessListener { }
                .addOnFailureListener { e: Exception ->
                    when ((e as ApiException).statusCode) {
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->                             // Location settings are not satisfied, but this can be fixed
                            // by showing the user a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                val rae: ResolvableApiException = e as ResolvableApiException
                                rae.startResolutionForResult(this,REQUEST_CHECK_SETTINGS)
                            } catch (sie: IntentSender.SendIntentException) {
                                // Ignore the error.
                            }
                        // When settings cannot be changed from a dialog, only a toast is shown,
                        // and the chain stops until the user acts again.
                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Toast.makeText(
                            this,"Please enable your device " +
                                    "location for getting your current location",Toast.LENGTH_SHORT).show()
                    }
                }
                .addOnCanceledListener { }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Hides the map and its buttons and shows the error panel. Retry shows the spinner, hides both
     * panels and reruns startLocating from the first check.
     */
    private fun showFailedView(){
        try {
            swipeProgress(true)
            nearbyTempleRadiusChangeBtn!!.visibility = View.GONE
            templeInfoImage!!.visibility = View.GONE
            mapviewContainer.visibility = View.GONE
            onloaderror!!.visibility = View.VISIBLE
            set_error_msg!!.setText(R.string.message_response_error)
            btnRetry!!.setText(R.string.btn_retry)
            btnRetry!!.setOnClickListener {
                swipeProgress(false)
                mapviewContainer.visibility = View.GONE
                onloaderror!!.visibility = View.GONE
                startLocating()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Shows a seek bar dialog for the radius. Kilometres map to steps as (km - 1) / 5, so 5 km is
     * step 0, 10 km is step 1 and 50 km is step 9. This is the inverse of RadiusSeekBarListener's
     * (step + 1) * 5.
     */
    @SuppressLint("InflateParams","SetTextI18n")
    private fun showRadiusChooseDialog(){
        try {
            val dialogview = layoutInflater.inflate(R.layout.radius_seekbar_layout, null)
            val builder = AlertDialog.Builder(this@NearbyTemplesActivity).setView(dialogview)
            val dialog = builder.create()
            dialog.show()
            val dialogTitle: TextView = dialogview.findViewById(R.id.nearby_temples_distance_popuptitle)
            val ok_btn: TextView = dialogview.findViewById(R.id.set_nearby_radius_okbtn)
            val radius_progress: TextView = dialogview.findViewById(R.id.nearby_temples_select_radius)
            val seekbar: SeekBar = dialogview.findViewById(R.id.nearby_temples_kilometre_seekbar)
            dialogTitle.text = getString(R.string.nearby_temples_range_alert_title)
            ok_btn.text = getString(R.string.ok_btn_txt)
            radius_progress.text = " "+seekbarCurrentProgress.toInt().toString() +" "+ getString(R.string.kilometres_txt)
            seekbar.progress = ((seekbarCurrentProgress.toInt())-1)/5
            // Progress is set before max, but the seek bar's default max is 100, so steps 0 to 9
            // are kept.
            seekbar.max = 9
            // The listener writes seekbarCurrentProgress while the user drags, before OK is
            // pressed.
            seekbar.setOnSeekBarChangeListener(RadiusSeekBarListener(radius_progress,this@NearbyTemplesActivity))
            ok_btn.setOnClickListener {
                // A new search runs only when the chosen radius differs from the last applied one.
                // startLocating repeats the checks and, with the map initialized, requests a new
                // location.
                if(mapOldRadius != seekbarCurrentProgress) {
                    mapviewContainer.visibility = View.GONE
                    swipeProgress(false)
                    startLocating()
                    mapOldRadius = seekbarCurrentProgress
                }
                dialog.dismiss()
            }
        }catch (e: Exception){
            e.printStackTrace()
        }

    }
    /**
     * Shows an informational message whose close button only dismisses it.
     */
    private fun showTempleInfoDialog(){
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.nearby_temples_involve_road_info))
            .setTitle(getString(R.string.nearby_temples_road_alert_header))
            .setPositiveButton(R.string.antsoft_close_btn){dialog,which->

            }
            .show().setCancelable(true)
    }
    /**
     * Entry point for each load, called from onCreate, onMapReady, Retry, the radius dialog and
     * the settings and permission results. Each failing check hands off to a prompt whose callback
     * calls this again. The first full pass only sets up the map, and the location request and
     * search follow once onMapReady calls here again.
     */
    private fun startLocating(){
        try {
            if(checkInternetConnection()) {
                if (checkLocationPermission()) {
                    if (isLocationEnabled()) {
                        if(!nearbymapinitialized) {
                            initializingMap()
                            nearbymapinitialized = true
                        }else{
                            // Needs googleMap from onMapReady. If this branch runs earlier, the !!
                            // throws and the outer catch swallows it. Resetting islocationfetched
                            // lets the next location start a search.
                            googleMap!!.isMyLocationEnabled = true
                            islocationfetched = false
                            getCurrentLocation()
                        }
                    } else {
                        //Prompt user for enabling_gps
                        showEnableLocationDialog()
                    }
                } else {
                    // Permission is not granted. so request for it...
                    requestLocationPermission()
                }
            }else{
                showFailedView()
                Toast.makeText(this, resources.getText(R.string.no_internet_txt), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unregisters the current callback if one was ever created. Called from onPause and onDestroy.
     */
    private fun stopLocationUpdates(){
        if(locationCallback != null){
            fusedLocationClient!!.removeLocationUpdates(locationCallback!!)
        }
    }
    /**
     * true hides the progress bar and false shows it.
     */
    private fun swipeProgress(show: Boolean){
        if(show){
            progressBar!!.visibility = View.GONE
        }else{
            progressBar!!.visibility = View.VISIBLE
        }
    }
    /**
     * Handles only the settings resolution: accepting reruns startLocating, and declining closes
     * the screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CHECK_SETTINGS -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        startLocating()
                    }
                    Activity.RESULT_CANCELED -> {
                        finish()
                    }
                }
            }
        }
    }
    /**
     * Binds views and wires the toolbar back, info and radius buttons. It then starts the check
     * chain and attaches the adapter over nearbyTemplesDataList with tap and long-press handlers.
     */
    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nearby_temples)
        val toolbar = findViewById<Toolbar>(R.id.nearby_temples_toolbar)
        val toolbar_text = findViewById<TextView>(R.id.nearby_temples_toolbar_title)
        progressBar =  findViewById(R.id.nearby_temples_progressbar)
        mapviewContainer = findViewById(R.id.nearby_temples_map_container)
        onloaderror = findViewById(R.id.failure_response_view)
        set_error_msg =  findViewById(R.id.nearby_temples_txt_error)
        btnRetry = findViewById(R.id.nearby_temples_btnRetry)
        nearbyTempleRecyclerview = findViewById(R.id.nearby_temples_recyclerview)
        nearbyTempleRadiusChangeBtn = findViewById(R.id.nearby_temples_map_radius_change_button)
        templesEmptyview = findViewById(R.id.nearby_temples_txt_empty)
        toolbar_text.text = getString(R.string.nearby_temples_range_alert_title)

        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener { finish() }

        templeInfoImage = findViewById(R.id.nearby_temples_map_info_button)
        templeInfoImage!!.setOnClickListener {
            showTempleInfoDialog()
        }
        nearbyTempleRadiusChangeBtn!!.setOnClickListener {
            showRadiusChooseDialog()
        }
        // startLocating runs before the adapter exists. Search results arrive asynchronously on
        // the main thread, after onCreate has set the adapter.
        startLocating()
        layoutManager = LinearLayoutManager(this)
        layoutManager!!.orientation = LinearLayoutManager.HORIZONTAL
        nearbyTempleRecyclerview!!.layoutManager = layoutManager
        // The cast keeps the same list object, so the adapter sees every change to
        // nearbyTemplesDataList.
        nearbyTempleAdapter = NearbyTempleAdapter(nearbyTemplesDataList as ArrayList<NearbyTemple?>)
        nearbyTempleRecyclerview!!.adapter = nearbyTempleAdapter
        nearbyTempleAdapter!!.setItemClickListener(object : ItemClickListener{
            // A tap shows the marker's info window and zooms to it at level 13.
            override fun onItemClick(view: View, position: Int) {
                try{
                    val nearbyTemplesData = nearbyTemplesDataList[position]
                    if(nearbyTemplesData != null) {
                        val marker = markerlist[position]
                        marker!!.showInfoWindow()
                        val latlng = LatLng(marker!!.position.latitude, marker!!.position.longitude)
                        googleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng,13F))
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }

            // A long press opens the temple in the Google Maps app.
            override fun onItemLongClick(view: View, position: Int) {
                try{
                    val nearbyTemplesData = nearbyTemplesDataList[position]
                    if(nearbyTemplesData != null ) {
                        if(nearbyTemplesData != null){
                            navigateToGoogleMaps(nearbyTemplesData)
                        }
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }

        })
    }

    /**
     * Stops updates and, when a position was obtained, hands it to NearbyTempleIntentService. The
     * applied radius is sent as a whole-kilometre string, for example 10.0 becomes "10".
     */
    override fun onDestroy() {
        super.onDestroy()
        stopLocationUpdates()
        if(currentLatlng!= null){
            val intent = Intent()
            intent.putExtra("currentlocation",getlatlong())
            intent.putExtra("radius",mapOldRadius.toInt().toString())
            NearbyTempleIntentService.enqueueWork(this, intent)
        }
    }
    /**
     * Stores and styles the map, then reruns startLocating, now on the initialized branch. It
     * places the radius button relative to a view found inside the map fragment and routes info
     * window taps to navigateToGoogleMaps.
     */
    @SuppressLint("InflateParams", "SetTextI18n", "RestrictedApi")
    override fun onMapReady(map: GoogleMap) {
        try{
            googleMap = map

            googleMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
            googleMap!!.setMapColorScheme(0)
            googleMap!!.uiSettings.isZoomControlsEnabled = true
            googleMap!!.uiSettings.isMapToolbarEnabled = false

            startLocating()

            // The view found here is handed to RadiusButtonLayoutListener, which places the radius
            // button below it after layout.
            val idMapView = mMapView!!.findViewById<View>(Integer.parseInt("1")).parent as View
            val setMyLocationButton =
                idMapView.findViewById<View>(Integer.parseInt("2"))
            setMyLocationButton.viewTreeObserver.addOnGlobalLayoutListener(RadiusButtonLayoutListener(setMyLocationButton,this))
            googleMap!!.setOnInfoWindowClickListener{marker->
                try{
                    val templelatlong = LatLng(
                        marker.position.latitude,
                        marker.position.longitude
                    )

                    // Finds the temple by exact LatLng equality with the marker position. A result
                    // of -1 means no entry matches, and the tap is ignored.
                    val position = nearbyTemplesDataList.indexOfFirst { it.latLng == templelatlong }
                    if(position != -1){
                        val nearbyTemplesData = nearbyTemplesDataList[position]
                        navigateToGoogleMaps(nearbyTemplesData)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Stops updates so none arrive while paused. onResume requests again if no location had
     * arrived.
     */
    override fun onPause() {
        super.onPause()
        stopLocationUpdates()
    }

    /**
     * A grant of either fine or coarse location proceeds; otherwise the denied dialog is shown.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        try{
            if(requestCode == REQUEST_CODE){
                if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
                    startLocating()
                }else {
                    // If user checked never again and then still the app will
                    // get this permission denied and then show the user go to device setting
                    // for granting the location permission in the setting
                    AlertDialog.Builder(this)
                        .setTitle("Permission Denied")
                        .setMessage("Location permission is mandatory of getting nearby temples, " +
                                "So Please enable it in the app settings.")
                        .setPositiveButton("Settings"
                        ) { dialog, _ ->
                            navigate_to_device_settings = true
                            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            val uri = Uri.fromParts("package", packageName, null)
                            intent.data = uri
                            startActivity(intent)
                        }.setNegativeButton("Cancel"
                        ) { _, _ ->
                            this.finish()
                        }
                        .setCancelable(false)
                        .create()
                        .show()


                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }


    }

    /**
     * After returning from the settings page it picks up wherever the chain stopped, then clears
     * the flag. Otherwise it restarts a location request that onPause stopped before a fix came.
     */
    override fun onResume() {
        super.onResume()
        if(navigate_to_device_settings){
            if(!checkLocationPermission()){
                requestLocationPermission()
            }else if(!isLocationEnabled()){
                showEnableLocationDialog()
            }else{
                startLocating()
            }
            navigate_to_device_settings = false
        }else if(locationCallback != null && !islocationfetched){
            getCurrentLocation()
        }
    }

    override fun onStop() {
        super.onStop()
    }
}
