/*
 * Robolectric tests of the two screens that route on the network's state: LodingActivity at start
 * and NoInternet's retry button. Each opens HomeActivity while the default Robolectric network is
 * up, and NoInternet once Screens.offline has taken mobile data down.
 */
package com.syrinex.txt;

import static com.syrinex.txt.Screens.offline;
import static com.syrinex.txt.Screens.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoInternetTest {

    @Test
    public void loadingHandsOnToHomeOnlineAndToNoInternetOffline() {
        LodingActivity loding = Robolectric.buildActivity(LodingActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), opened(loding));
        assertTrue(loding.isFinishing());
        // Only mobile data needs to go down, because wifi is already down in Robolectric's default
        // state.
        offline();
        loding = Robolectric.buildActivity(LodingActivity.class).setup().get();
        assertEquals(NoInternet.class.getName(), opened(loding));
    }

    @Test
    public void retryOpensHomeOnlineAndNoInternetAgainOffline() {
        NoInternet noInternet = Robolectric.buildActivity(NoInternet.class).setup().get();
        noInternet.findViewById(R.id.retry).performClick();
        assertEquals(HomeActivity.class.getName(), opened(noInternet));
        offline();
        noInternet.findViewById(R.id.retry).performClick();
        assertEquals(NoInternet.class.getName(), opened(noInternet));
    }
}
