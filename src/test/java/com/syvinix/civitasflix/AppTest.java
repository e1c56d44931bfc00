/*
 * Checks the App class as a whole: its setup on start, the app token derived from the device,
 * language choice and string switching, location updates, and its helper conversions. Each test
 * runs on a fresh application whose device has Firebase started and has Host's fixed Android id.
 */
package com.syvinix.civitasflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvinix.civitas.Host;
import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.poll.PollFragment;
import com.syvinix.civitas.utils.PackageVerifier;
import com.syvinix.civitas.utils.TokenGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private App app;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        Host.startDevice(app);
    }

    @Test
    public void startSetsUpTheAppAndShowsThePolls() throws Exception {
        // The default location is fixed at 41.22752, 0.5446, compared to within 1e-9.
        assertEquals(41.22752, app.getDefaultLocation().getLatitude(), 1e-9);
        assertEquals(0.5446, app.getDefaultLocation().getLongitude(), 1e-9);
        assertNotNull(app.getApiClient());
        LocationRequest request = app.getLocationRequest();
        // Both the interval and the fastest interval are 5000 ms, with high accuracy requested.
        assertEquals(5000, request.getInterval());
        assertEquals(5000, request.getFastestInterval());
        assertEquals(LocationRequest.PRIORITY_HIGH_ACCURACY, request.getPriority());
        assertTrue(ImageLoader.getInstance().isInited());
        // Any other package name makes the verifier throw.
        assertThrows(SecurityException.class, () -> PackageVerifier.verify("com.example.copy"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PollFragment);
        // The load that the fragment starts is allowed to finish before the test ends.
        Host.finishTasks();
    }

    @Test
    public void appTokenComesFromTheDeviceAndStaysTheSame() {
        // The expected token is computed from Host's fixed Android id, which is the same id the
        // device reports.
        String token = TokenGenerator.generateToken(Host.ANDROID_ID);
        assertEquals(token, app.obtainToken(app));
        assertEquals(token, app.obtainToken(app));
        // The token is kept under key t1 of the preferences file w3is2, and repeated calls return
        // it unchanged.
        assertEquals(token, app.getSharedPreferences("w3is2", 0).getString("t1", null));
        // The first identifier stored keeps its token.
        assertEquals(token, TokenGenerator.getOrCreateToken("another-device", app));
    }

    @Test
    public void languageIsKeptSavedAndSwitchesTheStrings() {
        // The default locale applies to the whole process, so it is restored in finally for the
        // tests that run after this one.
        Locale device = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRANCE);
            // While app_settings holds a language, the device locale does not decide, so French
            // and Catalan devices both get es.
            assertEquals("es", app.getLanguage2());
            assertEquals("ES", app.getLocaleTag());
            Locale.setDefault(new Locale("ca", "ES"));
            assertEquals("es", app.getLanguage2());

            app.getSharedPreferences("app_settings", 0).edit().clear().commit();
            // With app_settings empty, the device locale ca-ES decides both the language and the
            // tag.
            assertEquals("ca", app.getLanguage2());
            assertEquals("ca-ES", app.getLocaleTag());
            app.saveLanguage("es");
            assertEquals("es", app.getLanguage2());
        } finally {
            Locale.setDefault(device);
        }

        // setLanguage switches the resources, so the same string id gives Catalan text and then
        // Spanish text.
        app.setLanguage("ca");
        assertEquals("Resposta enviada", app.getString(R.string.txt_done_encuesta));
        app.setLanguage("es");
        assertEquals("Respuesta enviada", app.getString(R.string.txt_done_encuesta));
    }

    @Test
    public void locationFixesAreTakenAndNullIgnored() {
        // Without the permission, a connection requests nothing.
        app.onConnected(null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With it, but the client not connected, nothing is requested either.
        app.requestLocationUpdates();
        // No location has arrived yet, so there is no last LatLng.
        assertNull(app.getLastLatLng());

        Location fix = new Location("gps");
        fix.setLatitude(41.6176);
        fix.setLongitude(0.62);
        app.onLocationChanged(fix);
        assertSame(fix, app.getLastLocation());
        assertEquals(new LatLng(41.6176, 0.62), app.getLastLatLng());
        // A null location is ignored, and the previous location and LatLng stay in place.
        app.onLocationChanged(null);
        assertSame(fix, app.getLastLocation());
        assertEquals(new LatLng(41.6176, 0.62), app.getLastLatLng());
    }

    /**
     * xhdpi gives a density of 2, so 5 dp becomes 10 px and the 360×640 dp screen measures
     * 720×1280 px.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void helpersGiveLabelsSizesAndVersion() {
        int[] labels = {R.string.txt_estado_borrada, R.string.txt_estado_pendiente, R.string.txt_estado_recibida,
                R.string.txt_estado_proceso, R.string.txt_estado_completa, R.string.txt_estado_rechazada};
        // States -1 to 4 map, in order, to the six label ids, and -2, which lies outside that
        // range, falls back to the last one.
        for (int state = -1; state <= 4; state++) {
            assertEquals(labels[state + 1], App.stateLabelRes(state));
        }
        assertEquals(R.string.txt_estado_rechazada, App.stateLabelRes(-2));
        assertEquals(2f, app.getDensity(), 0f);
        assertEquals(10f, app.dpToPx(5, app), 0f);
        assertEquals(720, app.getScreenWidth());
        assertEquals(1280, app.getScreenHeight());
        assertEquals("1.0", app.getAppVersion());
    }
}
