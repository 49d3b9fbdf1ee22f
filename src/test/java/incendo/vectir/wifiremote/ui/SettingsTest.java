/*
 * Checks the settings screens from the main menu: the WiFi form rejects bad addresses, ports and
 * passwords with alerts and keeps good values, Cancel after a change asks whether to save, and the
 * application checkboxes are saved on OK or on Yes. Log, Help and Exit are opened in turn at the
 * end. Each test starts at the main menu through Phone.menu.
 */
package incendo.vectir.wifiremote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

public class SettingsTest {

    private Phone phone;

    @Before
    public void startApp() throws Exception {
        phone = Phone.menu();
    }

    private void openWifi() throws Exception {
        phone.select("Settings");
        phone.select("WiFi");
        phone.waitForTitle("WiFi Settings");
    }

    private List openApplication() throws Exception {
        phone.select("Settings");
        phone.select("Application");
        return (List) phone.waitForTitle("Application Settings");
    }

    /**
     * Submits the values, requires the alert's exact text, with the inputs as the failure message,
     * and expects the form to come back for another try.
     */
    private void warns(String ip, String port, String password, String warning) throws Exception {
        phone.wifiSettings(ip, port, password);
        assertEquals(ip + " " + port + " " + password, warning, phone.alert());
        phone.waitForTitle("WiFi Settings");
    }

    @Test
    public void wifiSettingsWarnOfBadValuesAndKeepGoodOnes() throws Exception {
        openWifi();
        String badIp = "Invalid IP address! Example of correct IP address: 192.168.67.2";
        // Each address here is rejected: empty, too few or too many parts, an empty part or a part
        // that is not a number.
        for (String ip : new String[] { "", "1.2.3", ".1.2.3.4", "1..2.3.4", "1.2.3.x", "1.2.3.4.5" }) {
            warns(ip, "", "", badIp);
        }
        // The port bounds are checked on both sides, 0 just below 1 and 65536 just above 65535,
        // while an empty port is accepted.
        warns("127.0.0.1", "0", "", "Custom port must be between 1 and 65535!");
        warns("127.0.0.1", "65536", "", "Custom port must be between 1 and 65535!");
        // Three characters is one below the four the password needs.
        warns("127.0.0.1", "", "abc", "Password must be between 4 and 16 characters long!");
        phone.wifiSettings("10.0.0.2", "1234", "secret");
        phone.waitForTitle("Menu");
        openWifi();
        // Reopening the form shows the values that were saved.
        assertEquals(Arrays.asList("10.0.0.2", "1234", "secret"), phone.fields());
    }

    @Test
    public void cancellingChangedWifiSettingsAsksToSave() throws Exception {
        openWifi();
        phone.fill("10.0.0.3", "", "");
        phone.press("Cancel");
        phone.waitForTitle("Save changes?");
        phone.press("Yes");
        phone.waitForTitle("Menu");
        openWifi();
        // Yes saved the changed address, keeping the empty port and password.
        assertEquals(Arrays.asList("10.0.0.3", "", ""), phone.fields());
        phone.fill("10.0.0.4", "80", "");
        phone.press("Cancel");
        phone.waitForTitle("Save changes?");
        // No drops the change and returns to the Settings list, which is why WiFi is picked
        // without going through the main menu.
        phone.press("No");
        phone.select("WiFi");
        phone.waitForTitle("WiFi Settings");
        assertEquals(Arrays.asList("10.0.0.3", "", ""), phone.fields());
    }

    @Test
    public void applicationSettingsAreSavedOnOkAndOnYesAfterCancel() throws Exception {
        List settings = openApplication();
        assertEquals(Arrays.asList("Enable Auto-Connect", "Enable Suspend"), Phone.items(settings));
        // The flags follow the order of the rows: auto-connect, then suspend.
        settings.setSelectedFlags(new boolean[] { true, false });
        phone.press("OK");
        phone.waitForTitle("Menu");
        settings = openApplication();
        assertTrue(settings.isSelected(0));
        settings.setSelectedFlags(new boolean[] { true, true });
        phone.press("Cancel");
        phone.waitForTitle("Save changes?");
        // No after Cancel leaves suspend as it was saved, off.
        phone.press("No");
        phone.select("Application");
        settings = (List) phone.waitForTitle("Application Settings");
        assertEquals(false, settings.isSelected(1));
        settings.setSelectedFlags(new boolean[] { false, true });
        phone.press("Cancel");
        phone.waitForTitle("Save changes?");
        // Yes after Cancel keeps both changed flags.
        phone.press("Yes");
        phone.waitForTitle("Menu");
        settings = openApplication();
        assertEquals(false, settings.isSelected(0));
        assertTrue(settings.isSelected(1));
    }

    @Test
    public void logHelpAndExit() throws Exception {
        phone.select("Log");
        phone.waitForTitle("Client Log");
        phone.press("Back");
        phone.select("Help");
        phone.waitForTitle("Help");
        // The help text is read from the Form's string items.
        assertTrue(phone.text().startsWith("Please check:"));
        phone.press("Back");
        phone.exit();
    }
}
