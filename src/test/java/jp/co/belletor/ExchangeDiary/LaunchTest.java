package jp.co.belletor.ExchangeDiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import jp.co.belletor.ExchangeDiary.Activity.StartupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void freshInstallReachesStartupWithItsButtons() {
        Activity screen = host.launch();
        assertTrue(screen instanceof StartupActivity);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.startButton_layout).getVisibility());
    }
}
