package incendo.vectir.wifiremote.ui;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** WiFiMidlet run headless in MicroEmulator, driven as a user drives it. */
final class Phone {

    final WiFiMidlet midlet;
    final DisplayAccess display;

    /**
     * Attaches to whichever MIDlet the emulator runs now, so it is only valid after initMIDlet.
     */
    private Phone() {
        midlet = (WiFiMidlet) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The record store of the last start, which a restart keeps as a phone keeps it. */
    private static org.microemu.RecordStoreManager records;

    /** Starts the MIDlet as the phone's runtime does, with an empty record store. */
    static Phone start() throws Exception {
        // Cleared so the restart makes a fresh store instead of reusing the last test's.
        records = null;
        return restart();
    }

    /** Starts the MIDlet again, with the record store it had. */
    static Phone restart() throws Exception {
        System.setProperty("microedition.profiles", "MIDP-2.0");
        Headless headless = new Headless();
        Common emulator = (Common) get(headless, "emulator");
        // The system class loader loads the MIDlet with the test's classes, so casts like the one
        // to WiFiMidlet work.
        List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
                WiFiMidlet.class.getName()));
        emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml",
                true, false), J2SEDevice.class);
        // Set before initMIDlet, so settings saved before the restart are there when the MIDlet
        // reads them.
        if (records != null) {
            emulator.setRecordStoreManager(records);
        }
        // Kept for the next restart.
        records = emulator.getRecordStoreManager();
        emulator.initMIDlet(true);
        return new Phone();
    }

    /** Starts the MIDlet and passes the splash with a key. */
    static Phone menu() throws Exception {
        Phone phone = start();
        phone.waitFor("splash", () -> phone.current() instanceof unnamed.SplashCanvas);
        // The key press ends the splash instead of waiting for the progress bar to fill.
        phone.display.keyPressed(49);
        phone.waitForTitle("Menu");
        return phone;
    }

    /** Starts the MIDlet and connects to the server, up to its profile list. */
    static Phone connected(int port) throws Exception {
        Phone phone = menu();
        phone.connect(port);
        phone.waitForTitle("Select profile");
        return phone;
    }

    /** Connect to server, the first time: through the WiFi settings. */
    void connect(int port) throws Exception {
        select("Connect to server");
        wifiSettings("127.0.0.1", "" + port, "");
    }

    /** Chooses Exit in the main menu and waits for the MIDlet to go. */
    void exit() throws Exception {
        select("Exit");
        waitFor("the exit", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    /** Sets the application settings from the profile list, back to the main menu. */
    void appSettings(boolean autoConnect, boolean suspend) throws Exception {
        // Starts from the profile list, where Back leads to the menu; the flags follow the list's
        // order, Auto-Connect then Suspend.
        press("Back");
        select("Settings");
        select("Application");
        ((javax.microedition.lcdui.List) waitForTitle("Application Settings"))
                .setSelectedFlags(new boolean[] { autoConnect, suspend });
        press("OK");
        waitForTitle("Menu");
    }

    /** Opens a profile of the list and waits for its screen. */
    <T> T open(String profile, Class<T> screen) throws Exception {
        select(profile);
        waitFor(profile, () -> screen.isInstance(current()));
        return screen.cast(current());
    }

    /** Waits for the stand-in to print a line. */
    void waitPrinted(stubs.PcServer server, String line) throws Exception {
        waitFor("the server to print " + line, () -> server.printed.contains(line));
    }

    /** How often the stand-in printed a line. */
    static int count(stubs.PcServer server, String line) {
        // Locks the list so the count isn't taken while the stub's thread is appending to it.
        synchronized (server.printed) {
            return java.util.Collections.frequency(server.printed, line);
        }
    }

    Displayable current() {
        return display.getCurrent();
    }

    void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // A 15 s deadline, polled every 20 ms; a failure names the screen shown, to tell where the
        // UI stopped.
        long end = System.currentTimeMillis() + 15000;
        // Boolean.TRUE.equals treats a null result as not yet.
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; showing " + describe(current()));
            }
            Thread.sleep(20);
        }
    }

    Displayable waitForTitle(String title) throws Exception {
        waitFor("the screen " + title, () -> current() != null && title.equals(current().getTitle()));
        return current();
    }

    static String describe(Displayable d) {
        return d == null ? "nothing" : d.getClass().getSimpleName() + " " + d.getTitle();
    }

    /** Picks an item of the current List. */
    void select(String item) throws Exception {
        // Waits for the item, since a list can be filled after it becomes current.
        waitFor(item, () -> current() instanceof javax.microedition.lcdui.List
                && items((javax.microedition.lcdui.List) current()).contains(item));
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
                // Fires SELECT_COMMAND through the display, as choosing the item on the phone
                // would.
                display.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
                return;
            }
        }
        fail(item + " is not in " + items(list));
    }

    static List<String> items(javax.microedition.lcdui.List list) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            items.add(list.getString(i));
        }
        return items;
    }

    /** Presses the current screen's command with this label. */
    void press(String label) throws Exception {
        Displayable screen = current();
        // getCommands isn't public, so it is reached by reflection on the emulator's Displayable.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(screen)) {
            if (((Command) c).getLabel().equals(label)) {
                display.commandAction((Command) c, screen);
                return;
            }
        }
        fail("no command " + label + " on " + describe(screen));
    }

    /** Fills the text fields of the current Form, in order. */
    void fill(String... values) {
        javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) current();
        // v advances only on TextFields, so other items are skipped; fewer values than fields
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0, v = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(values[v++]);
            }
        }
    }

    /** The text fields of the current Form, in order. */
    List<String> fields() {
        javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) current();
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField) {
                values.add(((TextField) form.get(i)).getString());
            }
        }
        return values;
    }

    /** Fills and confirms the WiFi settings form. */
    void wifiSettings(String ip, String port, String password) throws Exception {
        waitForTitle("WiFi Settings");
        // Fields in form order: IP, port, password.
        fill(ip, port, password);
        press("OK");
    }

    /** The text of the current Form's string items. */
    String text() {
        javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) current();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof javax.microedition.lcdui.StringItem) {
                text.append(((javax.microedition.lcdui.StringItem) form.get(i)).getText());
            }
        }
        return text.toString();
    }

    /** The text of the Alert that shows next; one with no commands of its own is then dismissed. */
    String alert() throws Exception {
        waitFor("an alert", () -> current() instanceof javax.microedition.lcdui.Alert);
        javax.microedition.lcdui.Alert alert = (javax.microedition.lcdui.Alert) current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector<Object> own = new Vector<Object>((Vector<?>) commands.invoke(alert));
        // DISMISS_COMMAND doesn't count as the alert's own, so only alerts with no other commands
        // are dismissed here.
        own.remove(javax.microedition.lcdui.Alert.DISMISS_COMMAND);
        if (own.isEmpty()) {
            // Dismissed through its listener, since an alert with commands of its own is left for
            // the test to answer.
            Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
            listener.setAccessible(true);
            ((javax.microedition.lcdui.CommandListener) listener.invoke(alert))
                    .commandAction(javax.microedition.lcdui.Alert.DISMISS_COMMAND, alert);
        }
        // Read after the dismissal; the Alert object still holds its text.
        return alert.getString();
    }

    static Object get(Object o, String name) throws Exception {
        // Walks up the superclasses, since getDeclaredField sees only a class's own fields; the
        // first match wins, so a subclass field hides one of the same name above it.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
