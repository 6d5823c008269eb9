/*
 * Robolectric tests that reach the player the way a user does: the Home list, a tapped first row,
 * the services run by hand, and then the started PlayerActivity. They cover play/pause, next and
 * previous with wrap-around and the switch between ExoPlayer and MediaPlayer, favourites kept
 * across a fresh preference singleton, now-playing metadata with its album-image lookup and share
 * intent, the ad layout, and the blur transform. Results come from other threads, so checks wait
 * on the main looper through waitFor.
 */
package radio.chile.chilenas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static radio.chile.chilenas.AppTestSupport.*;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.vodyasov.amr.AudiostreamMetadataManager;
import com.vodyasov.amr.OnNewMetadataListener;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import radio.chile.chilenas.Activities.HomeActivity;
import radio.chile.chilenas.Activities.PlayerActivity;
import radio.chile.chilenas.Constants.Constant;
import radio.chile.chilenas.Services.Notification_Service;
import radio.chile.chilenas.Services.RadiophonyService;
import radio.chile.chilenas.Utility.Blur;
import radio.chile.chilenas.Utility.MyPreference;
import radio.chile.chilenas.host.StubServer;

/** The player as the app opens it: Home's list, a tapped row, the services and the activity it starts. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest extends AppTestSupport {

    static PlayerActivity openPlayer() throws Exception {
        RecyclerView list = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        startServices();
        // The player is opened only once ExoPlayer has a renderer, so the tests start from a
        // playing stream.
        waitFor(() -> RadiophonyService.exoPlayer.getRenderer() != null);
        return startNextActivity(PlayerActivity.class);
    }

    @Test
    public void playPauseStopsAndRestartsTheStream() throws Exception {
        PlayerActivity player = openPlayer();
        assertEquals(R.drawable.pause_btn, icon(player, R.id.iv_playupause));
        for (int resId : new int[] {R.drawable.play_btn, R.drawable.pause_btn}) {
            // Cleared on each pass, so getNextStartedService returns the start made by this click.
            shadowOf(app()).clearStartedServices();
            player.findViewById(R.id.iv_playupause).performClick();
            assertEquals(resId, icon(player, R.id.iv_playupause));
            assertEquals(Notification_Service.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
            if (resId == R.drawable.play_btn)
                assertNull(RadiophonyService.exoPlayer.getRenderer());
        }
        // After the second click the stream comes back asynchronously.
        waitFor(() -> RadiophonyService.exoPlayer.getRenderer() != null);
    }

    static void step(PlayerActivity player, int button, String name, String stream, int star) throws Exception {
        player.findViewById(button).performClick();
        // Waits for the renderer to play the expected stream, not just any renderer, because the
        // previous station's renderer may still be in place.
        waitFor(() -> RadiophonyService.exoPlayer.getRenderer() != null
                && RadiophonyService.exoPlayer.getRenderer().getSampleSource().getUri().toString().equals(StubServer.BASE + stream));
        assertEquals(name, text(player, R.id.tv_station_name));
        assertEquals(star, icon(player, R.id.iv_fav));
    }

    @Test
    public void nextPreviousWrapAroundAndFavouriteIsKept() throws Exception {
        PlayerActivity player = openPlayer();
        assertEquals(R.drawable.star, icon(player, R.id.iv_fav));
        player.findViewById(R.id.iv_fav).performClick();
        assertEquals(R.drawable.star_fill, icon(player, R.id.iv_fav));

        // A restart: the preference singleton is gone, a new player reads the favourite again.
        setStatic(MyPreference.class, "instance", null);
        player = Robolectric.buildActivity(PlayerActivity.class, player.getIntent()).setup().get();
        assertEquals(R.drawable.star_fill, icon(player, R.id.iv_fav));
        assertEquals("Radio Uno", MyPreference.getInstance(app()).getFavorites(app()).get(0).getStation_name());

        // The playlist station plays the stream its playlist names; the HLS one before it plays through MediaPlayer.
        step(player, R.id.iv_backward, "Radio Cinco Lista", "/stream/2", R.drawable.star);
        String hls = StubServer.BASE + "/hls/radio.m3u8";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(hls), new ShadowMediaPlayer.MediaInfo(60000, 0));
        for (int button : new int[] {R.id.iv_backward, R.id.iv_playupause, R.id.iv_playupause}) {
            player.findViewById(button).performClick();
            // The expected state follows IS_PLAYING after each click. Going back lands on HLS
            // (STARTED), the first play/pause stops it (STOPPED), and the second starts it again
            // (STARTED).
            waitFor(() -> shadowOf(RadiophonyService.mediaPlayer).getState() == (Constant.IS_PLAYING ? STARTED : STOPPED));
        }
        assertEquals(DataSource.toDataSource(hls), shadowOf(RadiophonyService.mediaPlayer).getDataSource());
        assertEquals("Radio Cuatro HLS", text(player, R.id.tv_station_name));
        step(player, R.id.iv_forward, "Radio Cinco Lista", "/stream/2", R.drawable.star);
        // Going forward from the last station wraps to Radio Uno, which still shows as a
        // favourite.
        step(player, R.id.iv_forward, "Radio Uno", "/stream/1", R.drawable.star_fill);
        player.findViewById(R.id.iv_fav).performClick();
        assertEquals(R.drawable.star, icon(player, R.id.iv_fav));
        assertTrue(MyPreference.getInstance(app()).getFavorites(app()).isEmpty());
        step(player, R.id.iv_forward, "Radio Dos", "/stream/2", R.drawable.star);
    }

    /** The Last.fm album image of the title shown, when the stand-in's catalogue has one. */
    static String albumImage(List<String> tracks, PlayerActivity player) {
        for (String line : tracks) {
            // Splits a catalogue line on '|' and the spaces around it. A line like "A-B | x | img"
            // gives three fields, and field 0 is compared with the shown "artist-album".
            String[] track = line.split("\\s*\\|\\s*");
            if (track.length == 3 && track[0].equals(text(player, R.id.tv_artist) + "-" + text(player, R.id.tv_album)))
                return track[2];
        }
        return null;
    }

    @Test
    public void nowPlayingTitleIsShownLookedUpAndShared() throws Exception {
        List<String> tracks = Files.readAllLines(Paths.get("stubs/data/tracks.txt"));
        PlayerActivity player = openPlayer();
        waitFor(() -> text(player, R.id.tv_artist).length() > 0);
        String shown = text(player, R.id.tv_artist) + "-" + text(player, R.id.tv_album);
        // The shown title must begin some catalogue line, which proves the stream's metadata
        // reached the screen.
        assertTrue(shown, tracks.stream().anyMatch(line -> line.startsWith(shown)));
        // One of two neighbouring streams plays a catalogue track.
        if (albumImage(tracks, player) == null)
            player.findViewById(R.id.iv_forward).performClick();
        // Waits until the app has looked up the title and stored its album image.
        waitFor(() -> Constant.IMAGE_URL.equals(albumImage(tracks, player)));
        // A copy is taken because requests may still be appended while the stream is searched.
        assertTrue(List.copyOf(StubServer.REQUESTS).stream().anyMatch(r -> r.contains(" /2.0/?method=track.getinfo&")));

        // A title as some stations send it, handed over the way the reader does.
        Field listener = AudiostreamMetadataManager.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((OnNewMetadataListener) listener.get(AudiostreamMetadataManager.getInstance()))
                .onNewStreamTitle(Constant.STREAMING_URL, "StreamUrl=https://127.0.0.1/now Artist - Song");
        // The "StreamUrl=" part is dropped and the rest is split at "-", giving artist "Artist "
        // and album " Song".
        assertEquals("Artist - Song", text(player, R.id.tv_artist) + "-" + text(player, R.id.tv_album));

        ((Toolbar) player.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(" I am Listening to Artist - Song on " + Constant.RADIO_STATION_NAME + "."));
    }

    @Test
    public void bannerAdLayoutKeepsTheAdHiddenAndNoAdsLayoutHasNone() throws Exception {
        PlayerActivity player = openPlayer();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, player.findViewById(R.id.adView).getVisibility());
        // The static is restored in finally so later tests still get the banner layout.
        PlayerActivity.isAdShown = false;
        try {
            assertNull(Robolectric.buildActivity(PlayerActivity.class, player.getIntent()).setup().get().findViewById(R.id.adView));
        } finally {
            PlayerActivity.isAdShown = true;
        }
    }

    /** The background's blur, on a bitmap it copies as a device does: Picasso takes the copy only with its source recycled. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void blurredCopyRecyclesItsSource() {
        Bitmap source = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        assertNotSame(source, new Blur(app(), 25).transform(source));
        assertTrue(source.isRecycled());
    }
}
