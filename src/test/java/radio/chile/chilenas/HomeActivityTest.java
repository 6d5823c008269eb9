/*
 * Robolectric tests that drive the Home screen against StubServer through the path a user takes:
 * fetching the station list, tapping a row, running the two services it starts, opening the
 * player, and the notification. The helpers wait on the main looper for results from other
 * threads, and they play the system's part by building the activities and services the app asked
 * for. The tests share static state through Constant and RadiophonyService, which AppTestSupport
 * resets before each test.
 */
package radio.chile.chilenas;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static radio.chile.chilenas.AppTestSupport.*;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import radio.chile.chilenas.Activities.*;
import radio.chile.chilenas.Constants.Constant;
import radio.chile.chilenas.Model.Model_Stations;
import radio.chile.chilenas.Services.*;
import radio.chile.chilenas.Utility.*;
import radio.chile.chilenas.host.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestSupport {

    /**
     * Runs after AppTestSupport's reset, so the server is up. Clearing its request log means the
     * request checks see only this test's traffic.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.REQUESTS.clear();
    }

    static HomeActivity home() {
        // setup() takes the activity through create, start and resume, which triggers the station
        // fetch.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The screen's list once it shows count rows. */
    static RecyclerView rows(FavouriteActivity screen, int count) throws Exception {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() == count);
        return list;
    }

    static List<String> started() {
        // Distinct, sorted class names of the services started and not yet taken by startServices.
        // This gives a fixed order to compare with.
        return shadowOf(app()).getAllStartedServices().stream().map(i -> i.getComponent().getClassName()).distinct().sorted().collect(toList());
    }

    /** Taps a row: both services are asked for and the player is opened with "from". */
    static Intent tap(RecyclerView list, int row, String from) {
        list.getChildAt(row).performClick();
        // Notification_Service sorts before RadiophonyService, so a tap must have started both,
        // and only those.
        assertEquals(List.of(Notification_Service.class.getName(), RadiophonyService.class.getName()), started());
        Intent player = shadowOf(app()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(from, player.getStringExtra("from"));
        return player;
    }

    /** ExoPlayer is prepared with the stream and reads it through OkHttpDataSource (the app's user agent). */
    static void assertExoPlays(String path) throws Exception {
        // Waits for the renderer and for a GET of the path whose user agent begins with
        // "ExoPlayerDemo/". That agent string is what shows OkHttpDataSource made the request.
        waitFor(() -> RadiophonyService.exoPlayer.getRenderer() != null
                && StubServer.REQUESTS.stream().anyMatch(r -> r.startsWith("GET " + path + " ExoPlayerDemo/")));
        assertEquals(StubServer.BASE + path, RadiophonyService.exoPlayer.getRenderer().getSampleSource().getUri().toString());
    }

    /** The posted notification (id 2), applied, once it shows the given play/pause icon. */
    static View notification(int playPause) throws Exception {
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        View[] view = new View[1];
        // Each attempt inflates the notification's RemoteViews afresh, so the view returned is the
        // one that matched the icon.
        waitFor(() -> shadowOf(manager).getNotification(2) != null && icon(view[0] =
                shadowOf(manager).getNotification(2).contentView.apply(app(), null), R.id.iv_playpause) == playPause);
        return view[0];
    }

    @Test
    public void homeListsAndSavesServedStations_failedFetchLeavesScreen() throws Exception {
        // A path the server does not have, so the fetch fails and the app logs "failure" under the
        // "response" tag.
        Constant.API_URL = StubServer.BASE + "/missing.xml";
        HomeActivity failed = home();
        waitFor(() -> ShadowLog.getLogsForTag("response").stream().anyMatch(l -> l.msg.equals("failure")));
        assertEquals(0, ((RecyclerView) failed.findViewById(R.id.recyclerview)).getChildCount());
        // A failed fetch saves no list, leaving the stored list null.
        assertNull(ListPreference.getInstance(app()).getList(app()));

        Constant.API_URL = StubServer.BASE + "/stations.xml";
        RecyclerView list = rows(home(), 5);
        List<String> names = List.of("Radio Uno", "Radio Dos", "Radio Tres", "Radio Cuatro HLS", "Radio Cinco Lista");
        for (int i = 0; i < 5; i++)
            assertEquals(names.get(i), text(list.getChildAt(i), R.id.tv_station_name));
        // The icons are loaded asynchronously, so the test waits until every row has a drawable.
        waitFor(() -> names.stream().allMatch(n -> ((ImageView) list.getChildAt(names.indexOf(n))
                .findViewById(R.id.iv_station)).getDrawable() != null));
        // The fetched list is saved in the order it was served.
        assertEquals(names, ListPreference.getInstance(app()).getList(app()).stream().map(Model_Stations::getStation_name).collect(toList()));
    }

    @Test
    public void tappedStationPlaysInPlayerWithNotification_hlsGoesToMediaPlayer() throws Exception {
        RecyclerView list = rows(home(), 5);
        // The player is built from the intent the tap produced, as the system would build it.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, tap(list, 0, "home")).setup().get();
        assertEquals(R.drawable.pause_btn, icon(player, R.id.iv_playupause));
        startServices();
        assertExoPlays("/stream/1");
        waitFor(() -> text(player, R.id.tv_station_name).equals("Radio Uno"));
        notification(R.drawable.pause_btn);

        String hls = StubServer.BASE + "/hls/radio.m3u8";
        // The m3u8 URL is registered with ShadowMediaPlayer so that it can prepare; without this,
        // MediaPlayer could not start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(hls), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Row 3 is the HLS station. It is played by MediaPlayer, and ExoPlayer's renderer is
        // cleared.
        tap(list, 3, "home");
        startServices();
        waitFor(() -> shadowOf(RadiophonyService.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(hls), shadowOf(RadiophonyService.mediaPlayer).getDataSource());
        assertNull(RadiophonyService.exoPlayer.getRenderer());
    }

    @Test
    public void menuOpensFavouritesWhichPlayFromTheirList_andSettings() throws Exception {
        HomeActivity home = home();
        rows(home, 5);
        shadowOf(home).clickMenuItem(R.id.action_favourites);
        // With no favourites saved, the favourites screen shows its empty message.
        assertEquals(View.VISIBLE, startNextActivity(FavouriteActivity.class).findViewById(R.id.tv_nofav).getVisibility());

        // Index 1 of the saved home list is "Radio Dos".
        MyPreference.getInstance(app()).addFavorite(app(), ListPreference.getInstance(app()).getList(app()).get(1));
        shadowOf(home).clickMenuItem(R.id.action_favourites);
        RecyclerView favourites = rows(startNextActivity(FavouriteActivity.class), 1);
        assertEquals("Radio Dos", text(favourites.getChildAt(0), R.id.tv_station_name));
        // A favourite row opens the player with "fav" and plays that station's stream.
        tap(favourites, 0, "fav");
        startServices();
        assertExoPlays("/stream/2");

        shadowOf(home).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationShowsStationAndOpensPlayerWithLastState() throws Exception {
        tap(rows(home(), 5), 0, "home");
        startServices();
        View notification = notification(R.drawable.pause_btn);
        assertEquals("Radio Uno", text(notification, R.id.tv_title));

        // The leading and trailing spaces are kept so the test can see that the player shows the
        // strings unchanged.
        Constant.ARTIST_NAME = "Artist ";
        Constant.ALBUM_NAME = " Song";
        notification.findViewById(R.id.iv_station_img).performClick();
        PlayerActivity player = startNextActivity(PlayerActivity.class);
        // A player opened from the notification image gets "play" as its "from" extra.
        assertEquals("play", player.getIntent().getStringExtra("from"));
        View screen = player.getWindow().getDecorView();
        assertEquals(List.of("Radio Uno", "Artist ", " Song"), List.of(text(screen, R.id.tv_station_name),
                text(screen, R.id.tv_artist), text(screen, R.id.tv_album)));
    }

    @Test
    public void notificationButtonTogglesPlaybackWithPlayerClosed() throws Exception {
        tap(rows(home(), 5), 0, "home");
        startServices();
        assertExoPlays("/stream/1");
        // No player screen exists and is_destroy is still true from reset, so HomeActivity's
        // receiver handles the button.
        notification(R.drawable.pause_btn).findViewById(R.id.iv_playpause).performClick();
        // Delivers the broadcast on the main looper before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Constant.IS_PLAYING);
        assertNull(RadiophonyService.exoPlayer.getRenderer());
        // The earlier starts were taken by startServices, so only the receiver's restart of
        // Notification_Service is listed.
        assertEquals(List.of(Notification_Service.class.getName()), started());
        startServices();

        // Cleared so that the stream check below can only pass on a fresh GET made by the resumed
        // playback.
        StubServer.REQUESTS.clear();
        notification(R.drawable.play_btn).findViewById(R.id.iv_playpause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Constant.IS_PLAYING);
        assertEquals(List.of(Notification_Service.class.getName()), started());
        assertExoPlays("/stream/1");
    }
}
