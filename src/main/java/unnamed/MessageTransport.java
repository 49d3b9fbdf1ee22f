package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The session's link to the PC server: it writes the client's packets and reads the server's, which it
 * hands to the session as TransportEvents. A subclass opens the streams.
 *
 * Packets, both ways: type (1 byte), length (2 bytes: the whole packet, header included), code (1 byte),
 * then fields. One char is one byte (0-255); numbers are big-endian, 4 bytes unless said; strings end
 * with a zero byte. Type 3 asks for a reply, type 130 asks none. A reply is type 3 and its code is the
 * request's code plus one. Received packets keep their header, so their fields start at index 4. The
 * close record is the 3 bytes 81, 0, 3: either side sends it when it closes on purpose.
 *
 * Requests (type 3)                                      Reply, and the event it becomes
 *  'L' client version\0, protocol version, width, height, password\0, device name\0
 *                                                         'M' accepted (1); 'N' password refused (14)
 *  '1'                                                    '2' count (1 byte), each profile name\0 (6)
 *  'J' profile name\0                                     'K' the profile header (10): 'P', frame type,
 *                                                             'Q', selection, 'W', mode, then 'b' and
 *                                                             the back key, or any other byte
 *  'R' profile name\0, image id, offset, length           'S' image id (2 bytes), the PNG's bytes from
 *                                                             offset, length of them or all if 0 (9)
 *  'A' profile name\0                                     'B' the layout, as ProtocolParser reads it (8)
 *  'F' profile name\0                                     'G' the sections, as WiFiMidlet.parseScreenData (12)
 *  'C' profile name\0                                     'D' the menus, as MenuLoader reads them (13)
 *  'H' profile name\0                                     'I' the values, as ControlScreen.handlePacket (11)
 *  7                                                      8 a desktop frame: PNG bytes (7)
 * Commands (type 130)
 *  'E' profile name\0, 1 or 0 (1 byte): the profile is shown, or left
 *  'p' 'q' 'r' profile name\0, a number, text\0, text\0: a menu item (its size, section and name), a key
 *      (its code, "true" down or "false" up), a text (0, the text)
 *  't' profile name\0, slider id, value
 *  254 253 252 251 250 249 profile name\0, x, y: pointer moved, drag started, drag ended, tap, the
 *      two click buttons
 *  'P' keep-alive
 */
public abstract class MessageTransport {

    /** PingTask ticks (of a second) that a reply may take. */
    private static final int REPLY_TICKS = 10;

    /** Image ids asked for one after another, the next one sent when the previous image arrives. */
    public int[] pendingRequests;
    public int requestIndex;
    public boolean multiRequest;

    /**
     * Guards the reply state, running and every write to out, so packets from different threads
     * never interleave.
     */
    final Object lock = new Object();
    /** Ticks left for the awaited reply; 0 when none is awaited. */
    int waitTime;
    /** The reader is inside a packet. */
    boolean receiving;
    /** A reply is awaited. */
    boolean readPending;
    /** The reader is skipping bytes to find the next packet. */
    boolean resyncing;
    /** The watchdog closed the link. */
    boolean aborted;
    /** A socket link: the close record goes out before the streams close. */
    boolean socketMode;
    /** Set by the watchdog's ping: the next packet that is not the awaited reply is dropped. */
    boolean discardInput;
    /** Something went out since the last KeepAliveTask tick. */
    boolean recentActivity;
    /** A reply is awaited, so other requests wait for it. */
    boolean busy;
    /** The link is open. */
    boolean running;
    /** Desktop frames are wanted. */
    boolean refreshPending;

    protected InputStream in;
    protected OutputStream out;
    protected javax.microedition.io.Connection link;

    private ServerSession session;
    private Timer timer;
    private char[] login;
    private boolean connected;
    private int replyCode;
    private String requestName;

    public final void setSession(ServerSession session) {
        this.session = session;
    }

    /** Opens the link to url and sets in, out and link. */
    protected abstract void open(String url) throws IOException;

    /** Connects on a thread of its own; the session hears the outcome as an event. */
    public final void connect(String url, String clientVersion, int protocolVersion, int width, int height,
            boolean quiet, String password, String deviceName) {
        if (deviceName == null) {
            // DeviceInfo's name is used when the caller gives none.
            deviceName = DeviceInfo.getDeviceName();
        }
        // Built here and sent by the connecting thread before any other request may go out.
        login = packet(3, 'L', clientVersion, new int[] { protocolVersion, width, height },
                new String[] { password, deviceName });
        // The link opens on a new thread, so the caller never waits on the network.
        new Thread(new DelayedConnectTask(this, url, quiet)).start();
    }

    /** Opens the link, logs in and reads the server's packets until the link ends. */
    public final void connect(String url, boolean quiet) {
        if (!quiet) {
            log("Connecting to " + url);
        }
        try {
            open(url);
        } catch (Exception e) {
            // Event 2: the link never opened, so no timers or threads were started and stop is not
            // needed.
            report(2, null);
            return;
        }
        // Set before the login goes out, because sendWithRetry refuses to send while running is
        // false.
        running = true;
        timer = new Timer();
        // The watchdog ticks every second, starting after one second; the keep-alive ticks every
        // five.
        timer.schedule(new PingTask(this, this), 1000, 1000);
        timer.schedule(new KeepAliveTask(this), 5000, 5000);
        new RefreshThread(this).start();
        // Sent through sendWithRetry, so busy holds back other requests until the reply arrives.
        sendWithRetry(new ChatMessage(login, 'L', 'M'));
        String reason;
        try {
            reason = readPackets();
        } catch (Exception e) {
            // aborted tells a close by the watchdog apart from a broken stream.
            reason = aborted ? "No reply from server" : "Connection lost";
        }
        // stop returns true for one caller only, so a link already ended by close() is not
        // reported twice.
        if (stop() && reason != null) {
            report(3, reason);
        }
    }

    /** Returns the reason the link ended, or null when it ends without one. */
    private String readPackets() throws IOException {
        while (running) {
            int type = in.read();
            if (type < 0) {
                throw new IOException("end of stream");
            }
            if (type != 3 && type != 130 && type != 81) {
                // Bytes that cannot start a packet are dropped one at a time until a type byte
                // turns up.
                resyncing = true;
                continue;
            }
            resyncing = false;
            receiving = true;
            // Big-endian, so bytes 1 and 2 give 258. The length counts the three header bytes too.
            int length = (readByte() << 8) | readByte();
            // A length below 3 still yields the header and an empty body, so nothing more is read.
            char[] packet = new char[Math.max(length, 3)];
            packet[0] = (char) type;
            packet[1] = (char) (length >> 8);
            packet[2] = (char) (length & 255);
            byte[] bytes = new byte[packet.length - 3];
            for (int n = 0; n < bytes.length;) {
                int got = in.read(bytes, n, bytes.length - n);
                if (got < 0) {
                    throw new IOException("end of stream");
                }
                n += got;
            }
            for (int i = 0; i < bytes.length; i++) {
                // Masks off the sign, so byte -1 becomes 255.
                packet[i + 3] = (char) (bytes[i] & 255);
            }
            receiving = false;
            if (type == 81) {
                // The close record ends the loop before dispatch sees it.
                return "CloseRequest";
            }
            // A header with no code byte is skipped.
            if (packet.length > 3 && !dispatch(packet)) {
                return null;
            }
        }
        return null;
    }

    private int readByte() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("end of stream");
        }
        return b;
    }

    /** Turns a packet into its event; false when the link is to end. */
    private boolean dispatch(char[] packet) {
        int code = packet[3];
        synchronized (lock) {
            // The awaited reply frees the next request; it is still turned into its event below.
            if (readPending && code == replyCode) {
                busy = false;
                readPending = false;
                discardInput = false;
                waitTime = 0;
                lock.notifyAll();
            } else if (discardInput) {
                discardInput = false;
                return true;
            }
        }
        TransportEvent event = null;
        switch (code) {
            case 'M':
                connected = true;
                event = new TransportEvent(1);
                break;
            case 'N':
                report(14, null);
                // Ends readPackets with no reason, so only event 14 is reported, not event 3.
                return false;
            case '2':
                event = new TransportEvent(6);
                event.items = new Vector();
                int pos = 5;
                // Stops at the count byte or the packet's end, whichever comes first: a count of 3
                // with two names gives two items.
                for (int i = 0; i < packet[4] && pos < packet.length; i++) {
                    int end = pos;
                    // A name without its zero runs to the end of the packet.
                    while (end < packet.length && packet[end] != 0) {
                        end++;
                    }
                    event.items.addElement(new String(packet, pos, end - pos));
                    pos = end + 1;
                }
                break;
            case 8:
                event = new TransportEvent(7);
                event.icon = image(packet, 4);
                break;
            case 'S':
                if (multiRequest) {
                    // The next image id goes out before this image's event. busy was cleared above
                    // when this reply was awaited, so the new request's thread need not wait.
                    if (requestIndex < pendingRequests.length) {
                        sendRequest(requestName, pendingRequests[requestIndex++]);
                    } else {
                        multiRequest = false;
                    }
                }
                event = new TransportEvent(9);
                // Two bytes, big-endian: 3 and 232 give 1000.
                event.imageId = (packet[4] << 8) | packet[5];
                event.icon = image(packet, 6);
                break;
            case 'B':
                event = new TransportEvent(8);
                break;
            case 'K':
                event = new TransportEvent(10);
                break;
            case 'I':
                event = new TransportEvent(11);
                break;
            case 'G':
                event = new TransportEvent(12);
                break;
            case 'D':
                event = new TransportEvent(13);
                break;
        }
        if (event != null) {
            // The event gets the whole packet, header included, so its fields start at index 4.
            event.data = packet;
            session.onEvent(event);
        }
        return true;
    }

    private static Image image(char[] packet, int from) {
        byte[] png = new byte[packet.length - from];
        for (int i = 0; i < png.length; i++) {
            png[i] = (byte) packet[from + i];
        }
        try {
            return Image.createImage(png, 0, png.length);
        } catch (Exception e) {
            // A PNG that cannot be decoded gives null, not an exception.
            return null;
        }
    }

    private void report(int key, String text) {
        TransportEvent event = new TransportEvent(key);
        event.text = text;
        session.onEvent(event);
    }

    /** Ends the link once; true for the caller that ended it. */
    private boolean stop() {
        synchronized (lock) {
            if (!running) {
                return false;
            }
            running = false;
            refreshPending = false;
            // Wakes senders waiting in sendWithRetry; they then see running is false and give up.
            lock.notifyAll();
        }
        if (timer != null) {
            timer.cancel();
        }
        closeStreams();
        return true;
    }

    /** Sends the close record and ends the link; the session hears "CloseRequest". */
    public final void close() {
        // The close record goes out before stop closes the streams; other links close without it.
        if (socketMode && running) {
            writeBytes(new byte[] { (byte) 81, (byte) 0, (byte) 3 });
        }
        if (stop()) {
            // Reported only when this call ended the link.
            report(3, "CloseRequest");
        }
    }

    /** Sends a packet: one that asks a reply on a thread of its own, once the previous reply is in. */
    public final boolean sendPacket(char[] packet, int code, int replyCode) {
        if (!running) {
            return false;
        }
        if (packet[0] == 3) {
            // Requests go on their own thread because sendWithRetry may block for up to
            // REPLY_TICKS seconds.
            new Thread(new SendMessageTask(this, new ChatMessage(packet, code, replyCode))).start();
            return true;
        }
        // Commands never wait for an awaited reply.
        return write(packet);
    }

    /** Waits up to REPLY_TICKS seconds for the previous reply, then sends. */
    final boolean sendWithRetry(ChatMessage message) {
        synchronized (lock) {
            // 50 waits of 200 ms, about 10 seconds in all.
            for (int tries = 0; busy && running && tries < REPLY_TICKS * 5; tries++) {
                try {
                    // wait releases lock; dispatch and stop wake it early with notifyAll.
                    lock.wait(200);
                } catch (InterruptedException e) {
                }
            }
            if (busy || !running) {
                log("Request " + message.code + " not sent");
                return false;
            }
            // Sent while still holding lock, so no other sender slips in between the check and
            // busy being set.
            return request(message);
        }
    }

    private boolean request(ChatMessage message) {
        // After a failed write, busy stays false and no reply is awaited.
        if (!write(message.packet)) {
            return false;
        }
        busy = true;
        readPending = true;
        replyCode = message.replyCode;
        // Starts the full REPLY_TICKS window for this reply.
        waitTime = REPLY_TICKS;
        return true;
    }

    /** Asks for a reply to a bare code, only while no other reply is awaited. */
    public final boolean sendCode(int code) {
        synchronized (lock) {
            // Unlike sendWithRetry, this returns false at once instead of waiting.
            if (busy || !running) {
                return false;
            }
            // The reply code is the code plus one, so 7 gets 8.
            return request(new ChatMessage(packet(3, code, null, null, null), code, code + 1));
        }
    }

    public final boolean requestProfile(String name) {
        return sendCommand(name, 'J', 'K');
    }

    public final boolean sendRequest(String name, int imageId) {
        return sendRequest(name, 0, 0, imageId);
    }

    public final boolean sendRequest(String name, int offset, int length, int imageId) {
        // Kept so dispatch can ask for the next image under the same profile.
        requestName = name;
        return sendPacket(packet(3, 'R', name, new int[] { imageId, offset, length }, null), 'R', 'S');
    }

    public final boolean sendValue(String name, int code, int value, String text, String text2) {
        return sendPacket(packet(130, code, name, new int[] { value }, new String[] { text, text2 }), code, 160);
    }

    public final boolean sendCommand(String name, int code, int replyCode) {
        return sendPacket(packet(3, code, name, null, null), code, replyCode);
    }

    public final boolean sendKeepAlive() {
        return write(packet(130, 'P', null, null, null));
    }

    private boolean write(char[] packet) {
        byte[] bytes = new byte[packet.length];
        for (int i = 0; i < bytes.length; i++) {
            // Only the low byte of each char goes out, so 0x141 is sent as 0x41.
            bytes[i] = (byte) packet[i];
        }
        if (!writeBytes(bytes)) {
            return false;
        }
        // Set only after a write that succeeded.
        recentActivity = true;
        return true;
    }

    final boolean writeBytes(byte[] bytes) {
        synchronized (lock) {
            try {
                out.write(bytes);
                out.flush();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public final boolean flush() {
        synchronized (lock) {
            try {
                out.flush();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    final void closeStreams() {
        // Each close has its own try, so one failure still lets the others close.
        try {
            in.close();
        } catch (Exception e) {
        }
        try {
            out.close();
        } catch (Exception e) {
        }
        try {
            link.close();
        } catch (Exception e) {
        }
    }

    final void log(String text) {
        report(5, text);
    }

    public final boolean isReady() {
        // Ready means logged in and no reply awaited.
        return isStreaming() && !busy;
    }

    public final boolean isStreaming() {
        return running && connected;
    }

    /** Builds a packet: header, code, the name and its zero, each number in 4 bytes, each text and its zero. */
    static char[] packet(int type, int code, String name, int[] numbers, String[] texts) {
        StringBuffer b = new StringBuffer();
        // The two length bytes are placeholders until the size is known.
        b.append((char) type).append('\0').append('\0').append((char) code);
        if (name != null) {
            b.append(name).append('\0');
        }
        for (int i = 0; numbers != null && i < numbers.length; i++) {
            int n = numbers[i];
            // Big-endian, so 1000 becomes 0, 0, 3, 232.
            b.append((char) ((n >> 24) & 255)).append((char) ((n >> 16) & 255))
                    .append((char) ((n >> 8) & 255)).append((char) (n & 255));
        }
        for (int i = 0; texts != null && i < texts.length; i++) {
            if (texts[i] != null) {
                // A null text goes out as an empty string: its zero alone.
                b.append(texts[i]);
            }
            b.append('\0');
        }
        // The whole packet, header included, must stay under 65536 bytes for two bytes to hold its
        // length; a bare code gives 0, 4.
        b.setCharAt(1, (char) (b.length() >> 8));
        b.setCharAt(2, (char) (b.length() & 255));
        return b.toString().toCharArray();
    }
}
