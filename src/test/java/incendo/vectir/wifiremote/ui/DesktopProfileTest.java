/*
 * Opens the Desktop profile on a RemoteCanvas and checks frame streaming, key and arrow repeats,
 * taps and drags, text sending, key menus and leaving. openProfile waits for the first frame to
 * place the navigation image, whose position the arrow and text button tests add their offsets to.
 * Whether frames are wanted is read from the transport's refreshPending flag through the session.
 */
package incendo.vectir.wifiremote.ui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.PcServer;
import unnamed.MenuScreen;
import unnamed.RemoteCanvas;

public class DesktopProfileTest {

    private PcServer server;
    private Phone phone;
    private RemoteCanvas canvas;

    @Before
    public void openProfile() throws Exception {
        server = new PcServer(0, "", "stubs/profiles.txt");
        server.start();
        phone = Phone.connected(server.getPort());
        canvas = phone.open("Desktop", RemoteCanvas.class);
        // the navigation image is placed by the first paint of a frame
        phone.waitFor("a frame", () -> (Integer) Phone.get(canvas, "primaryImageY") > 0);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }


    /**
     * Follows the MIDlet's connection to its transport and returns refreshPending, which the tests
     * treat as whether frames are being asked for.
     */
    private boolean framesWanted() throws Exception {
        Object session = Phone.get(phone.midlet, "connection");
        return (Boolean) Phone.get(Phone.get(session, "transport"), "refreshPending");
    }

    @Test
    public void framesStreamInAndShow() throws Exception {
        phone.waitPrinted(server, "profile Desktop shown");
        Object first = Phone.get(canvas, "background");
        // A frame replaces the background object, so an identity change shows a new frame arrived.
        phone.waitFor("another frame", () -> Phone.get(canvas, "background") != first);
    }

    @Test
    public void heldKeysAndOnScreenArrowsRepeat() throws Exception {
        phone.display.keyPressed(56);
        // On this profile a held key is repeated as lines with false, unlike the control profile.
        phone.waitFor("repeats", () -> Phone.count(server, "key 56 false on Desktop") >= 3);
        phone.display.keyReleased(56);
        int x = (Integer) Phone.get(canvas, "primaryImageX");
        int y = (Integer) Phone.get(canvas, "primaryImageY");
        // An offset of (60, 10) from the navigation image lands on an arrow, which repeats while
        // held.
        phone.display.pointerPressed(x + 60, y + 10);
        phone.waitFor("repeats", () -> Phone.count(server, "key 20480 false on Desktop") >= 3);
        phone.display.pointerReleased(x + 60, y + 10);
        // Two equal counts 300 ms apart show the repeats stopped once the arrow was released.
        Thread.sleep(300);
        int repeats = Phone.count(server, "key 20480 false on Desktop");
        Thread.sleep(300);
        assertEquals(repeats, Phone.count(server, "key 20480 false on Desktop"));
    }

    @Test
    public void aTapClicksAndAHeldTouchDrags() throws Exception {
        phone.display.pointerPressed(100, 50);
        phone.display.pointerReleased(110, 55);
        // A quick press and release counts as a tap, reported at the press position rather than
        // the release.
        phone.waitPrinted(server, "pointer tap 100,50 on Desktop");
        phone.display.pointerPressed(40, 60);
        // A press that is not released at once starts a drag, followed by moves and an end at the
        // release point.
        phone.waitPrinted(server, "pointer drag start 40,60 on Desktop");
        phone.display.pointerDragged(50, 70);
        phone.waitPrinted(server, "pointer move 50,70 on Desktop");
        phone.display.pointerReleased(60, 80);
        phone.waitPrinted(server, "pointer drag end 60,80 on Desktop");
    }

    @Test
    public void theTextButtonSendsText() throws Exception {
        int x = (Integer) Phone.get(canvas, "primaryImageX");
        int y = (Integer) Phone.get(canvas, "primaryImageY");
        // An offset of (10, 60) from the navigation image lands on the text button.
        phone.display.pointerPressed(x + 10, y + 60);
        phone.display.pointerReleased(x + 10, y + 60);
        phone.waitForTitle("Send text");
        ((TextBox) phone.current()).setString("hello");
        phone.press("OK");
        phone.waitPrinted(server, "text \"hello\" on Desktop");
        phone.waitFor("the desktop", () -> phone.current() == canvas);
    }

    @Test
    public void keyMenusStopTheFramesUntilClosedAndTextItemsSendText() throws Exception {
        phone.display.keyPressed(55);
        phone.waitFor("the key menu", () -> phone.current() instanceof MenuScreen);
        // While a key menu is open, no frames are asked for; closing it must ask again.
        assertEquals(false, framesWanted());
        assertEquals("Shortcuts", Phone.get(phone.current(), "title"));
        assertEquals(Arrays.asList("Ctrl+C copies", "Ctrl+V pastes"),
                Arrays.asList((String[]) Phone.get(phone.current(), "items")));
        phone.press("Back");
        phone.waitFor("the frames again", () -> phone.current() == canvas && framesWanted());
        phone.display.keyPressed(57);
        phone.waitForTitle("Type text");
        ((TextBox) phone.current()).setString("abc");
        phone.press("OK");
        phone.waitPrinted(server, "text \"abc\" on Desktop");
        // Sending text from a key's text item also returns to the canvas and resumes frames.
        phone.waitFor("the frames again", () -> phone.current() == canvas && framesWanted());
    }

    @Test
    public void backReturnsToTheProfilesAndStopsTheFrames() throws Exception {
        phone.press("Back");
        phone.waitForTitle("Select profile");
        phone.waitPrinted(server, "profile Desktop left");
        // Leaving the profile stops the frames as well as telling the server.
        assertEquals(false, framesWanted());
    }
}
