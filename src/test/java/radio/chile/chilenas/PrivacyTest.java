/*
 * Checks the privacy screen under Robolectric. It must load the policy link into its WebView with
 * the accept button off, turn the button on once the page loads a resource, and on accept start
 * HomeActivity and finish. A second launch afterwards must go straight to HomeActivity, so
 * acceptance has to outlast the first instance.
 */
package radio.chile.chilenas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static radio.chile.chilenas.AppTestSupport.app;

import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import radio.chile.chilenas.Activities.HomeActivity;
import radio.chile.chilenas.Activities.Privacy;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest extends AppTestSupport {

    @Test
    public void policyIsAcceptedOnceThenLaunchGoesHome() {
        Privacy privacy = Robolectric.buildActivity(Privacy.class).setup().get();
        WebView webView = privacy.findViewById(R.id.webView);
        Button accept = privacy.findViewById(R.id.accept);
        assertEquals(privacy.getString(R.string.privacy_link), shadowOf(webView).getLastLoadedUrl());
        // No resource has loaded yet, so accepting must not be possible.
        assertFalse(accept.isEnabled());

        // The host would call this as the page loads its first resource.
        shadowOf(webView).getWebViewClient().onLoadResource(webView, privacy.getString(R.string.privacy_link));
        assertTrue(accept.isEnabled());
        accept.performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the check below sees
        // only the intent from the second launch.
        assertEquals(HomeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(privacy.isFinishing());

        // A fresh instance with no clicks, relying only on the acceptance recorded above.
        Privacy later = Robolectric.buildActivity(Privacy.class).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }
}
