/*
 * Opens the Media Player profile on a ControlScreen and checks its widgets against the lines the
 * PcServer prints: held keys and buttons, slider drags, values pushed by the server, section menus
 * with submenus, form elements and leaving the profile. openProfile connects and waits for the
 * profile to be shown and for the screen's poll timer to exist before each test. Widgets are found
 * by label and screen fields are read by reflection through Phone.get.
 */
package incendo.vectir.wifiremote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.PcServer;
import unnamed.ButtonElement;
import unnamed.ControlScreen;
import unnamed.ImageElement;
import unnamed.MenuScreen;
import unnamed.ProgressBar;
import unnamed.ScrollingTextField;
import unnamed.Widget;

public class ControlProfileTest {

    private PcServer server;
    private Phone phone;
    private ControlScreen screen;

    @Before
    public void openProfile() throws Exception {
        server = new PcServer(0, "", "stubs/profiles.txt");
        server.start();
        phone = Phone.connected(server.getPort());
        screen = phone.open("Media Player", ControlScreen.class);
        // Both the server's print and a non-null pollTimer are needed before tests touch widgets
        // or send input.
        phone.waitFor("the menus", () -> server.printed.contains("profile Media Player shown")
                && Phone.get(screen, "pollTimer") != null);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Linear search over the screen's widgets array, returning the first widget whose label equals
     * the given one; an unknown label fails the test with an AssertionError.
     */
    private Widget widget(String label) throws Exception {
        for (Widget w : (Widget[]) Phone.get(screen, "widgets")) {
            if (label.equals(w.label)) {
                return w;
            }
        }
        throw new AssertionError("no widget " + label);
    }


    @Test
    public void backgroundLayoutAndIconsLoad() throws Exception {
        assertNotNull(Phone.get(screen, "background"));
        ButtonElement play = (ButtonElement) widget("Play");
        assertNotNull(play.icon);
        assertNotNull(play.pressedIcon);
        assertNotNull(((ProgressBar) widget("Volume")).icon);
        phone.waitFor("the image box", () -> ((ImageElement) widget("Art")).image != null);
    }

    @Test
    public void heldKeysAndButtonsRepeatKeyDownThenSendKeyUp() throws Exception {
        phone.display.keyPressed(56);
        // While the key is held, key-down lines keep coming; three or more of them prove the
        // repeat, and the release must then send one key-up.
        phone.waitFor("repeats", () -> Phone.count(server, "key 56 true on Media Player") >= 3);
        phone.display.keyReleased(56);
        phone.waitPrinted(server, "key 56 false on Media Player");

        // This point falls on the Play button, which sends its key while held and shows as pressed
        // until released.
        phone.display.pointerPressed(20, 40);
        phone.waitFor("repeats", () -> Phone.count(server, "key 53 true on Media Player") >= 2);
        assertTrue(((ButtonElement) widget("Play")).pressed);
        phone.display.pointerReleased(20, 40);
        phone.waitPrinted(server, "key 53 false on Media Player");
        assertEquals(false, ((ButtonElement) widget("Play")).pressed);
    }

    @Test
    public void draggingTheSliderSendsItsValue() throws Exception {
        ProgressBar volume = (ProgressBar) widget("Volume");
        // the server's value, 50, puts the icon's middle on 10 + 150 * 50%
        phone.waitFor("the slider to show 50", () -> volume.iconOffsetX == 85 - volume.icon.getWidth() / 2);
        // Pressing 2 pixels inside the icon's corner grabs the slider handle.
        int x = volume.iconOffsetX + 2;
        int y = volume.iconOffsetY + 2;
        phone.display.pointerPressed(x, y);
        Thread.sleep(150);
        phone.display.pointerDragged(x + 30, y);
        phone.display.pointerReleased(x + 30, y);
        // A 30 pixel drag on the 150 pixel bar is 20%, so 50 becomes 70.
        phone.waitPrinted(server, "slider 7 value 70 on Media Player");
        assertEquals(70, volume.percent);
        // standing upright, the bar paints its background behind itself, from its top
        volume.vertical = true;
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(176, 220);
        volume.paint(image.getGraphics());
        int[] pixel = new int[1];
        // Reads the single pixel at (20, 76) of the 176-wide image.
        image.getRGB(pixel, 0, 176, 20, 76, 1, 1);
        // Masks off the alpha byte so only the RGB colour is compared.
        assertEquals(0xc0c0c0, pixel[0] & 0xffffff);
    }

    @Test
    public void valuesFollowTheServer() throws Exception {
        ScrollingTextField status = (ScrollingTextField) widget("Status");
        // The status field starts with the server's first value before any key is sent.
        phone.waitFor("the first values", () -> "Last: none".equals(status.text));
        assertEquals(50, ((ProgressBar) widget("Volume")).percent);
        ImageElement art = (ImageElement) widget("Art");
        phone.waitFor("the image box", () -> art.image != null);
        // Kept to compare by identity, since a new image from the server arrives as a new object.
        Object first = art.image;
        phone.display.keyPressed(56);
        phone.display.keyReleased(56);
        // One key press and release makes the server report it in the status field and send a new
        // image.
        phone.waitFor("the new status", () -> "Last: key 56".equals(status.text));
        phone.waitFor("a new image", () -> art.image != first);
    }

    /**
     * Waits until the current screen is a MenuScreen whose private title field equals the given
     * title, then returns that screen.
     */
    private MenuScreen menu(String title) throws Exception {
        phone.waitFor("the menu " + title, () -> phone.current() instanceof MenuScreen
                && title.equals(Phone.get(phone.current(), "title")));
        return (MenuScreen) phone.current();
    }

    /**
     * The menu's rows come from its private items array.
     */
    private static List<String> rows(MenuScreen menu) throws Exception {
        return Arrays.asList((String[]) Phone.get(menu, "items"));
    }

    @Test
    public void sectionKeyOpensItsMenuWhoseSubmenuOpensAndWhoseItemsAreSent() throws Exception {
        phone.display.keyPressed(49);
        MenuScreen menu = menu("Playback");
        assertEquals(Arrays.asList("Pause", "Stop", "More"), rows(menu));
        // Index 2 is More, which opens a submenu in the same MenuScreen instead of sending an
        // item.
        menu.setSelectedIndex(2);
        phone.press("OK");
        phone.waitFor("the submenu", () -> rows(menu).equals(Arrays.asList("Shuffle", "Repeat")));
        assertEquals("More", Phone.get(menu, "title"));
        // Cancel in the submenu goes back to the section's rows rather than leaving the menu.
        phone.press("Cancel");
        phone.waitFor("the section's items", () -> rows(menu).equals(Arrays.asList("Pause", "Stop", "More")));
        menu.setSelectedIndex(1);
        phone.press("OK");
        phone.waitPrinted(server, "menu item Playback > Stop (2) on Media Player");
        // Sending an item closes the menu and shows the control screen again.
        phone.waitFor("the control screen", () -> phone.current() == screen);
        phone.display.keyPressed(49);
        menu("Playback").setSelectedIndex(2);
        phone.press("OK");
        // The earlier menu reference is checked again, so the test expects the same MenuScreen
        // object to be shown for the section a second time.
        phone.waitFor("the submenu", () -> rows(menu).equals(Arrays.asList("Shuffle", "Repeat")));
        menu.setSelectedIndex(1);
        phone.press("OK");
        phone.waitPrinted(server, "menu item Playback > Repeat (1) on Media Player");
    }

    @Test
    public void formElementsOpenATextViewAndATextBoxWhoseTextIsSent() throws Exception {
        phone.display.keyPressed(50);
        MenuScreen view = menu("Playlist");
        assertEquals(Arrays.asList("Track 1", "Track 2", "Track 3"), rows(view));
        // The Playlist view carries a subtitle besides its rows.
        assertEquals("3 tracks", Phone.get(view, "subtitle"));
        phone.press("Back");
        phone.waitFor("the control screen", () -> phone.current() == screen);
        phone.display.keyPressed(51);
        phone.waitForTitle("Search for");
        ((TextBox) phone.current()).setString("jazz");
        phone.press("OK");
        phone.waitPrinted(server, "text \"jazz\" on Media Player");
        phone.waitFor("the control screen", () -> phone.current() == screen);
    }

    @Test
    public void backReturnsToTheProfilesAndTellsTheServer() throws Exception {
        phone.display.keyPressed(35);
        phone.waitForTitle("Select profile");
        phone.waitPrinted(server, "profile Media Player left");
        // Leaving the profile must stop the screen as well as tell the server.
        assertEquals(false, screen.isRunning());
        // an image that was on its way when Back was pressed is dropped
        unnamed.TransportEvent image = new unnamed.TransportEvent(9);
        image.imageId = 1000;
        ((unnamed.ServerSession) Phone.get(phone.midlet, "connection")).onEvent(image);
        assertEquals("Select profile", phone.current().getTitle());
    }
}
