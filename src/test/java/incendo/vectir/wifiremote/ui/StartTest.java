/*
 * Starts the MIDlet with an empty record store and checks that the splash fills its progress bar,
 * reaching at least 4000 before the main menu shows, and that the unconnected menu lists its five
 * entries.
 */
package incendo.vectir.wifiremote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import unnamed.SplashCanvas;

public class StartTest {

    @Test
    public void splashFillsItsBarThenShowsTheMainMenu() throws Exception {
        Phone phone = Phone.start();
        phone.waitFor("the splash", () -> phone.current() instanceof SplashCanvas);
        SplashCanvas splash = (SplashCanvas) phone.current();
        phone.waitFor("the bar to fill", () -> (Integer) Phone.get(splash, "progress") >= 1000);
        javax.microedition.lcdui.List menu = (javax.microedition.lcdui.List) phone.waitForTitle("Menu");
        assertTrue((Integer) Phone.get(splash, "progress") >= 4000);
        assertEquals(Arrays.asList("Connect to server", "Settings", "Log", "Help", "Exit"), Phone.items(menu));
    }
}
