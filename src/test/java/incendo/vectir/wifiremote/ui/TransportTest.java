/*
 * Runs the phone's transport against a bare ServerSocket that the test writes to and reads from by
 * hand, checking that stray bytes before a packet are skipped and that a peer which never answers
 * is pinged twice before the link is closed. readPacket decodes one packet at a time from the
 * stream of the accepted client.
 */
package incendo.vectir.wifiremote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** The transport against a raw socket that misbehaves as the stand-in never does. */
public class TransportTest {

    /** Accepts one client and hands over its streams. */
    private static Socket client(ServerSocket server) throws IOException {
        // Without the timeout, accept would block forever if the phone never connected; with it,
        // the test fails after 15 seconds.
        server.setSoTimeout(15000);
        return server.accept();
    }

    /**
     * Reads a type byte and a two-byte length that counts those three header bytes, so a length of
     * 4 leaves 1 byte to read; it returns 81 for a type 81 packet and otherwise the first byte
     * after the header.
     */
    private static int readPacket(DataInputStream in) throws IOException {
        int type = in.read();
        int length = in.readUnsignedShort();
        byte[] rest = new byte[length - 3];
        in.readFully(rest);
        return type == 81 ? 81 : rest[0];
    }

    @Test
    public void bytesBeforeAPacketAreSkipped() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            Phone phone = Phone.menu();
            phone.connect(server.getLocalPort());
            Socket socket = client(server);
            // The first packet the phone sends on connecting has 'L' after its header.
            assertEquals('L', readPacket(new DataInputStream(socket.getInputStream())));
            OutputStream out = socket.getOutputStream();
            // The bytes written begin with ones that are not a packet; the phone must skip them
            // and still act on what follows.
            out.write(new byte[] { 7, 0, (byte) 200, 3, 0, 4, 'M' });
            out.flush();
            // Each poll reads one whole packet, so packets before the profile request are read and
            // passed over.
            phone.waitFor("the profile request", () -> readPacket(new DataInputStream(socket.getInputStream())) == '1');
            socket.close();
        }
    }

    @Test
    public void aMissingReplyIsPingedTwiceThenTheLinkIsClosed() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            Phone phone = Phone.menu();
            phone.connect(server.getLocalPort());
            DataInputStream in = new DataInputStream(client(server).getInputStream());
            ByteArrayOutputStream codes = new ByteArrayOutputStream();
            // Collects each packet's code until a packet of type 81 arrives, whose 81 is written
            // as the last character.
            for (int code = 0; code != 81;) {
                code = readPacket(in);
                codes.write(code);
            }
            // One L at login, two P while no reply comes, then Q when the link is given up.
            assertEquals("LPPQ", codes.toString("ISO-8859-1"));
            assertTrue(phone.alert().startsWith("The server connection has been lost."));
        }
    }
}
