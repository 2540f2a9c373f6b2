/*
 * Follows a mission from the map tab to its details screen. The PlayServices shadow makes the maps
 * code see Play services as available. The test catches the GoogleMap through getMapAsync. It then
 * reads the map's private markers list and listener fields by reflection, so it can tap markers
 * the way the map would deliver them. Markers are found by latitude, and each wait lets the
 * clustering threads and the main looper catch up.
 */
package missions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import ui.activity.MissionDetailsActivity;
import ui.fragments.MissionsMapFragment;

@RunWith(AppTestRunner.class)
@Config(shadows = PlayServices.class)
public class MapTest {
    /**
     * Set by the onMapReady callback; it stays null until the map fragment delivers the map.
     */
    private GoogleMap map;

    /** What the map keeps: its markers and the listeners the user's taps go to. */
    private Object mapField(String name) throws Exception {
        // Throws NoSuchFieldException if GoogleMap has no field of that name.
        Field field = GoogleMap.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(map);
    }

    @SuppressWarnings("unchecked")
    private List<Marker> markers() throws Exception {
        return (List<Marker>) mapField("markers");
    }

    /**
     * Returns the first marker whose latitude is exactly this value, or null. The comparison uses
     * ==, so the value must match the marker's position exactly.
     */
    private Marker markerAt(double latitude) throws Exception {
        for (Marker marker : markers()) {
            if (marker.getPosition().latitude == latitude) {
                return marker;
            }
        }
        return null;
    }

    /** The user's tap on a marker, as the map hands it to its listener. */
    private void tap(Marker marker) throws Exception {
        ((GoogleMap.OnMarkerClickListener) mapField("onMarkerClickListener")).onMarkerClick(marker);
        App.settle();
    }

    @Test
    public void aMarkerOfTheMapLeadsToItsMission() throws Exception {
        Activity main = Spotter.signIn();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        App.settle();
        Fragment mapPage = null;
        // Keeps the last MissionsMapFragment among the activity's fragments. mapPage stays null if
        // no such fragment is attached.
        for (Fragment fragment : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            mapPage = fragment instanceof MissionsMapFragment ? fragment : mapPage;
        }
        ((SupportMapFragment) mapPage.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(
                new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map = googleMap;
                    }
                });
        // Markers come from background clustering, so this waits until the map exists and the
        // first marker appears.
        Spotter.await(() -> map != null && markers().size() > 0);
        // seen from afar, the four mission places make one cluster; each tap on a cluster zooms in
        assertEquals(1, markers().size());
        tap(markers().get(0));
        Spotter.await(() -> markers().size() == 2);
        // Tapping the marker at latitude 25.1972 zooms one step further, up to three markers.
        tap(markerAt(25.1972));
        Spotter.await(() -> markers().size() == 3);

        // Looked up again after the zoom. At this level a tap opens its info window instead of
        // zooming.
        Marker shelfCheck = markerAt(25.1972);
        tap(shelfCheck);
        Spotter.await(shelfCheck::isInfoWindowShown);
        assertTrue(shelfCheck.isInfoWindowShown());
        ((GoogleMap.OnInfoWindowClickListener) mapField("onInfoWindowClickListener")).onInfoWindowClick(shelfCheck);
        Activity details = App.next(main);
        assertEquals(MissionDetailsActivity.class, details.getClass());
        assertEquals("Shelf check", Spotter.text(details, R.id.tvTitleMissionName));
    }
}
