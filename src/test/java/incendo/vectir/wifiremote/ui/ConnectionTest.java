package incendo.vectir.wifiremote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;

import stubs.PcServer;

public class ConnectionTest {

    private PcServer server;

    private PcServer server(String password) throws Exception {
        server = new PcServer(0, password, "stubs/profiles.txt");
        server.start();
        return server;
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void connectsThroughTheWifiSettingsAndListsTheProfiles() throws Exception {
        server("");
        Phone phone = Phone.menu();
        phone.select("Connect to server");
        phone.wifiSettings("127.0.0.1", "" + server.getPort(), "");
        List profiles = (List) phone.waitForTitle("Select profile");
        assertEquals(Arrays.asList("Media Player", "Desktop"), Phone.items(profiles));
        phone.press("Back");
        List menu = (List) phone.waitForTitle("Menu");
        assertEquals(Arrays.asList("Disconnect", "Profiles", "Settings", "Log", "Help", "Exit"), Phone.items(menu));
        phone.select("Log");
        phone.waitForTitle("Client Log");
        assertTrue(phone.text(), phone.text().contains("Connected to server"));
    }
}
