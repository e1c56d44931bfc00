/*
 * Application object that starts shared services at launch and hands out app-wide helpers.
 * onCreate builds and connects a Google Play services location client, prepares a 5-second
 * high-accuracy location request and initialises the image loader. Once connected, fixes arrive
 * through onLocationChanged into updateLocation, which keeps lastLocation and lastLatLng together.
 * The language choice is read and written through the shared AppSettings instance, with a default
 * resolved the first time, and setLanguage applies a locale to the app's resources. Other methods
 * give screen metrics, the app version, a lazily built DataSource and the device token.
 */
package com.syvinix.civitasflix;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.syvinix.civitas.data.DataSource;
import com.syvinix.civitas.utils.AppContextHolder;
import com.syvinix.civitas.utils.AppSettings;
import com.syvinix.civitas.utils.PackageVerifier;
import com.syvinix.civitas.utils.TokenGenerator;

import java.util.Locale;

public class App extends Application implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private DataSource dataSource = null;
    // location
    private GoogleApiClient apiClient;
    private Location lastLocation;
    private LatLng lastLatLng;
    private Location defaultLocation;
    private LocationRequest locationRequest;


    /**
     * Only -1 through 3 have their own label; any other value, such as 4 or -2, gets the default
     * label.
     */
    public static int stateLabelRes(int state) {
        switch (state) {
            case -1: return R.string.txt_estado_borrada;
            case 0: return R.string.txt_estado_pendiente;
            case 1: return R.string.txt_estado_recibida;
            case 2: return R.string.txt_estado_proceso;
            case 3: return R.string.txt_estado_completa;
            default: return R.string.txt_estado_rechazada;
        }
    }

    /**
     * Convierte las coordenadas dp a px
     * ej : 5dp a 20px
     * @param dp cantidad de dp que se quieren convertir a px
     * @param context el contexto actual, en el que se obtendran las metricas de la pantalla actual
     * @return cantidad equivalente en px
     */
    public float dpToPx(final float dp, final Context context){
        // densityDpi / 160 is the dp-to-px scale: at 320 dpi it is 2, so 5dp gives 10px.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public float getDensity() {
        // Same scale as dpToPx, but read from this app's own resources instead of a passed
        // context.
        return getResources().getDisplayMetrics().densityDpi / 160f;
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public void saveLanguage(String language2) {
        AppSettings settings = AppSettings.getInstance();
        // Only stores the choice; setLanguage is what changes the resources.
        settings.setContext(this);
        settings.setLanguage(language2);
    }

    public String getAppVersion(){
        String versionName = "";
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure the empty string set above is returned.
            e.printStackTrace();
        }
        return versionName;
    }

    public String obtainToken(Context context) {
        AppSettings settings = AppSettings.getInstance();
        settings.setContext(this);
        // When AppSettings reports no stored token, the flag is marked and a token is generated
        // straight from the device identifier, without touching TokenGenerator's preferences.
        // Later calls go through getOrCreateToken with the given context, which stores the first
        // identifier and its token.
        if (settings.isTokenStored()) {
            return TokenGenerator.getOrCreateToken(AppContextHolder.getDeviceIdentifier(), context);
        } else {
            settings.markTokenStored();
            return TokenGenerator.createToken(AppContextHolder.getDeviceIdentifier());
        }
    }

    public void setLanguage(String language2) {
        Resources res = this.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // The locale is set on this Resources object's configuration, so strings loaded from it
        // afterwards resolve for that language.
        conf.locale = new Locale(language2);
        res.updateConfiguration(conf, dm);
    }
    /**
     * locale-tag: ca-ES o ES
     */
    @SuppressWarnings("unused")
    public String getLocaleTag() {
        // Only "es" maps to "ES"; "ca" and any other value give "ca-ES".
        if (this.getLanguage2().equals("es")) {
            return "ES";
        } else {
            return "ca-ES";
        }
    }

    public DataSource getDataSource(){
        // Built on the first request and reused on every later one.
        if(dataSource == null){
            dataSource = new DataSource(this);
        }
        return dataSource;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.setContext(this);
        // política de VM sin detecciones
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // location
        defaultLocation = new Location("");
        // Fixed fallback coordinates exposed by getDefaultLocation; nothing in this class copies
        // them into lastLocation.
        defaultLocation.setLatitude( 41.22752 );
        defaultLocation.setLongitude( 0.5446 );
        // The client has to exist before connect() is called; connection results come back through
        // onConnected, onConnectionSuspended and onConnectionFailed.
        buildApiClient();
        apiClient.connect();
        // onConnected and requestLocationUpdates both pass this request, so they depend on it
        // being created here.
        locationRequest = LocationRequest.create();
        // 5 * 1000 ms: updates are asked for every 5 seconds, and none faster than that.
        locationRequest.setInterval(5 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY); // GPS

        // universal image loader
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.showImageOnLoading(R.color.background_grey);
        // Fades images in over 1000 ms; the three flags choose which load sources get the
        // animation.
        optionsBuilder.displayer(new FadeInBitmapDisplayer(1000, false, true, false));
        DisplayImageOptions options = optionsBuilder.build();

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        configBuilder.defaultDisplayImageOptions(options);
        ImageLoaderConfiguration config = configBuilder.build();
        // The loader is initialised once here, before any image is shown, and the options above
        // become the default for display calls.
        ImageLoader.getInstance().init(config);

        PackageVerifier.verify(this.getPackageName());
    }

    /**
     * 2 aleas del idioma actual
     * @return aleas de lenguajes catalan y español [ca | es]
     */
    public String getLanguage2() {
        AppSettings settings = AppSettings.getInstance();
        settings.setContext(this);
        String language = settings.getLanguage();
        // Null means no choice is stored yet. A device language of "ca" or "es" is kept and
        // anything else becomes "es"; either way the result is saved, so later calls skip this
        // block. A device set to "fr" stores and returns "es".
        if (language == null) {
            language = Locale.getDefault().getLanguage();
            if (language.equals("ca") || language.equals("es")) {
                settings.setLanguage(language);
            } else {
                language = "es";
                settings.setLanguage(language);
            }
        }
        return language;
    }

    @Override
    public void onLocationChanged(Location location) {
        updateLocation( location );
    }

    @Override
    public void onConnected(Bundle bundle) {
        // From API 23 updates start only if fine location has been granted at run time; older
        // versions start them without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
                // getLastLocation may return null; updateLocation ignores null, so lastLatLng is
                // set only from a real fix.
                lastLocation = LocationServices.FusedLocationApi.getLastLocation( apiClient );
                updateLocation( lastLocation );
            }
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            lastLocation = LocationServices.FusedLocationApi.getLastLocation( apiClient );
            updateLocation( lastLocation );
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Suspension and failure are only logged; no reconnect is attempted here.
        Log.d("DEBUG", "Error location");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("DEBUG", "Error location");
    }

    public void updateLocation( Location location ){
        // A null location leaves both fields unchanged; otherwise lastLatLng is rebuilt from the
        // same fix stored in lastLocation.
        if( location != null ){
            this.lastLocation = location;
            this.lastLatLng = new LatLng( this.lastLocation.getLatitude() , this.lastLocation.getLongitude() );
        }
    }

    /**
     * Update app's position
     */
    @SuppressWarnings("unused")
    public void requestLocationUpdates() {
        // Runs only on API 23 and above, with the permission granted and the client connected; in
        // every other case the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (apiClient.isConnected()) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
                    lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                    updateLocation(lastLocation);
                }
            }
        }
    }

    /**
     * Getters
     */
    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public LocationRequest getLocationRequest() {
        return locationRequest;
    }

    public LatLng getLastLatLng() {
        return lastLatLng;
    }

    public Location getDefaultLocation() {
        return defaultLocation;
    }

    /**
     * Synchronized on this App; registers this object for connection callbacks and failures and
     * adds the location services API.
     */
    synchronized void buildApiClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(App.this);
        builder.addConnectionCallbacks(App.this);
        builder.addOnConnectionFailedListener(App.this);
        builder.addApi(LocationServices.API);
        apiClient = builder.build();
    }
}
