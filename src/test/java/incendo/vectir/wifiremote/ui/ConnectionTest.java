/*
 * Drives the phone app end to end against a PcServer started fresh in each test: connecting
 * through the WiFi settings, failing to connect, auto-connecting at start, disconnecting,
 * recovering a lost link and suspending on pause. Each test creates its server through server(),
 * so the shared field always holds the latest one and stopServer shuts it down afterwards. Logins
 * are checked by counting how often the server printed the LOGIN line.
 */
package incendo.vectir.wifiremote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;

import stubs.PcServer;

public class ConnectionTest {

    /**
     * Latest server of the test; aLostConnectionOffersToReconnect replaces it with a new one on
     * the same port so that stopServer stops that one.
     */
    private PcServer server;

    /** What the stand-in prints when the phone logs in. */
    private static final String LOGIN = "client Unknown device name version 1.2.0 protocol 4 screen 176x220";

    /**
     * Passes port 0 and reads the port actually used back with getPort; the password is what the
     * phone must send, with "" used by the tests that log in without one.
     */
    private PcServer server(String password) throws Exception {
        server = new PcServer(0, password, "stubs/profiles.txt");
        server.start();
        return server;
    }

    @After
    public void stopServer() throws Exception {
        // Guards tests that never got as far as starting a server.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void connectsThroughTheWifiSettingsAndListsTheProfiles() throws Exception {
        server("");
        Phone phone = Phone.menu();
        // connect walks from the main menu through the WiFi settings form to the login;
        // waitForTitle then blocks until the profile list arrives.
        phone.connect(server.getPort());
        List profiles = (List) phone.waitForTitle("Select profile");
        assertEquals(Arrays.asList("Media Player", "Desktop"), Phone.items(profiles));
        phone.press("Back");
        List menu = (List) phone.waitForTitle("Menu");
        // Once connected, the menu offers Disconnect and Profiles in place of Connect to server.
        assertEquals(Arrays.asList("Disconnect", "Profiles", "Settings", "Log", "Help", "Exit"), Phone.items(menu));
        // WiFi settings opened from Settings save and go back to the menu, without connecting again
        phone.select("Settings");
        phone.select("WiFi");
        phone.wifiSettings("127.0.0.1", "" + server.getPort(), "");
        // Waiting for Menu rather than Select profile is the check that saving did not start a new
        // connection.
        phone.waitForTitle("Menu");
        phone.select("Log");
        phone.waitForTitle("Client Log");
        assertTrue(phone.text(), phone.text().contains("Connected to server"));
        // Exactly one login line shows the settings save did not log in a second time.
        assertEquals(1, Phone.count(server, LOGIN));
    }

    @Test
    public void noServerWarnsThatItFailedAndAWrongPasswordWarnsOfThePassword() throws Exception {
        server("secret");
        int port = server.getPort();
        Phone phone = Phone.menu();
        phone.select("Connect to server");
        // Picks a port next to the server's that stays in 1 to 65535: port 5000 gives 5001, port
        // 65535 gives 65534.
        phone.wifiSettings("127.0.0.1", "" + (port == 65535 ? port - 1 : port + 1), "");
        assertTrue(phone.alert().startsWith("Failed to connect."));
        // The failure alert returns to the menu, so Connect to server can be chosen again.
        phone.waitForTitle("Menu");
        phone.select("Connect to server");
        phone.wifiSettings("127.0.0.1", "" + port, "wrong");
        assertTrue(phone.alert().startsWith("Server password failed!"));
        // Waits until the server has printed that it turned the wrong password away.
        phone.waitFor("the server to refuse", () -> server.printed.contains("password refused"));
    }

    @Test
    public void autoConnectsAfterTheSplashOnceConnectedBefore() throws Exception {
        server("");
        Phone phone = Phone.connected(server.getPort());
        // Turns auto-connect on and suspend off, ending at the main menu so exit() can pick Exit.
        phone.appSettings(true, false);
        phone.exit();
        // restart keeps the record store of the last start, so the saved auto-connect setting is
        // read again.
        Phone again = Phone.restart();
        again.waitForTitle("Select profile");
        again.press("Back");
        again.waitForTitle("Menu");
        again.exit();
        // With the server gone, the next auto-connect must fail.
        server.stop();
        Phone failed = Phone.restart();
        assertTrue(failed.alert().startsWith("Failed to connect."));
        List menu = (List) failed.waitForTitle("Menu");
        // After the failed auto-connect the menu is the unconnected one, without Disconnect or
        // Profiles.
        assertEquals(Arrays.asList("Connect to server", "Settings", "Log", "Help", "Exit"), Phone.items(menu));
    }

    @Test
    public void disconnectClosesTheSessionAndTheServerSeesIt() throws Exception {
        server("");
        Phone phone = Phone.connected(server.getPort());
        phone.press("Back");
        phone.waitForTitle("Menu");
        phone.select("Disconnect");
        phone.waitFor("the server", () -> server.printed.contains("client closed the session"));
        phone.waitFor("the menu to offer Connect to server", () -> phone.current() instanceof List
                && Phone.items((List) phone.current()).contains("Connect to server"));
    }

    @Test
    public void aLostConnectionOffersToReconnect() throws Exception {
        server("");
        int port = server.getPort();
        Phone phone = Phone.connected(port);
        server.stop();
        assertTrue(phone.alert().startsWith("The server connection has been lost."));
        // Reuses the old port so the reconnect offered by the alert reaches the new server.
        server = new PcServer(port, "", "stubs/profiles.txt");
        server.start();
        phone.press("OK");
        phone.waitForTitle("Select profile");
    }

    @Test
    public void suspendDisconnectsOnPauseAndReconnectsOnResumeElsePauseExits() throws Exception {
        server("");
        Phone phone = Phone.connected(server.getPort());
        phone.appSettings(false, true);
        // With suspend on, pausing the MIDlet must close the session, and starting it again must
        // log in a second time.
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        phone.waitFor("the server", () -> server.printed.contains("client closed the session"));
        org.microemu.MIDletBridge.getMIDletAccess().startApp();
        phone.waitFor("the second login", () -> Phone.count(server, LOGIN) == 2);
        phone.waitForTitle("Select profile");
        phone.appSettings(false, false);
        // With suspend off, pausing ends the MIDlet, seen as MIDletBridge no longer holding the
        // same instance.
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        phone.waitFor("the exit", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != phone.midlet);
    }
}
