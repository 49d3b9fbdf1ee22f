/*
 * A stand-in for the PC server. The real server is another program that commands the PC; it is not
 * rebuilt here. This one lets the phone app run on this machine: it accepts the client, checks the
 * password, serves the profiles of a data file (stubs/profiles.txt), answers each request with the
 * packets MessageTransport describes, draws the images and desktop frames it sends from what it has
 * received, and prints every command it receives. Run: java stubs/PcServer.java [port [password [file]]]
 */
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class PcServer {

    /** What the server printed, for whoever started it in-process. */
    public final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

    private final String password;
    private final List<List<String[]>> profiles = new ArrayList<List<String[]>>();
    private final ServerSocket serverSocket;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());

    // what the commands changed, shown in the values, images and frames
    private volatile String lastInput = "none";
    private volatile int sliderValue = 50;
    private volatile int imageVersion = 1;
    private volatile int imageFetched = 0;
    private volatile int pointerX = 20;
    private volatile int pointerY = 20;
    private int width = 176;
    private int height = 208;

    public PcServer(int port, String password, String file) throws IOException {
        this.password = password;
        BufferedReader reader = new BufferedReader(new FileReader(file));
        for (String line; (line = reader.readLine()) != null;) {
            if (line.startsWith("#") || line.trim().length() == 0) {
                continue;
            }
            String[] fields = line.replace("\\n", "\n").split("\\|", -1);
            if (fields[0].equals("profile")) {
                profiles.add(new ArrayList<String[]>());
            }
            profiles.get(profiles.size() - 1).add(fields);
        }
        reader.close();
        serverSocket = new ServerSocket(port);
    }

    public static void main(String[] args) throws IOException {
        PcServer server = new PcServer(args.length > 0 ? Integer.parseInt(args[0]) : 58687,
                args.length > 1 ? args[1] : "", args.length > 2 ? args[2] : "stubs/profiles.txt");
        server.print("PC server stand-in listening on port " + server.getPort());
        server.run();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Accepts clients, each on a thread of its own, until stop. */
    public void run() {
        try {
            while (true) {
                final Socket socket = serverSocket.accept();
                clients.add(socket);
                new Thread(new Runnable() {
                    public void run() {
                        serve(socket);
                    }
                }).start();
            }
        } catch (IOException e) {
            // stopped
        }
    }

    public void start() {
        new Thread(new Runnable() {
            public void run() {
                PcServer.this.run();
            }
        }).start();
    }

    /** Stops listening and drops every client without a close record, as a server that dies. */
    public void stop() throws IOException {
        serverSocket.close();
        synchronized (clients) {
            for (Socket socket : clients) {
                socket.close();
            }
        }
    }

    void print(String line) {
        printed.add(line);
        System.out.println(line);
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                int type = in.read();
                if (type < 0) {
                    print("connection ended");
                    break;
                }
                int length = in.readUnsignedShort();
                if (type == 81) {
                    print("client closed the session");
                    break;
                }
                byte[] body = new byte[length - 3];
                in.readFully(body);
                byte[] reply = answer(new Fields(body));
                if (reply != null) {
                    out.write(reply);
                    out.flush();
                    if (reply[3] == 'N') {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            print("connection lost: " + e.getMessage());
        }
        try {
            socket.close();
        } catch (IOException e) {
        }
        clients.remove(socket);
    }

    private byte[] answer(Fields in) throws IOException {
        int code = in.u8();
        if (code == 'P') {
            return null;
        }
        if (code == 7) {
            return new Packet(8).png(frame()).bytes();
        }
        if (code == '1') {
            Packet p = new Packet('2').u8(profiles.size());
            for (List<String[]> profile : profiles) {
                p.str(profile.get(0)[1]);
            }
            return p.bytes();
        }
        String name = in.str();
        List<String[]> profile = find(name);
        switch (code) {
            case 'L': {
                int protocol = in.u32();
                width = in.u32();
                height = in.u32();
                String given = in.str();
                print("client " + in.str() + " version " + name + " protocol " + protocol + " screen " + width + "x" + height);
                if (password.length() > 0 && !password.equals(given)) {
                    print("password refused");
                    return new Packet('N').bytes();
                }
                return new Packet('M').bytes();
            }
            case 'J':
                print("profile " + name + " requested");
                Packet header = new Packet('K').u8('P').u8(n(profile.get(0)[2])).u8('Q').u8(1).u8('W').u8(1);
                return (profile.get(0).length > 3 ? header.u8('b').u32(n(profile.get(0)[3])) : header.u8('x')).bytes();
            case 'R': {
                int id = in.u32();
                int offset = in.u32();
                int length = in.u32();
                byte[] png = png(image(profile, id));
                int end = length == 0 ? png.length : Math.min(png.length, offset + length);
                return new Packet('S').u16(id).raw(Arrays.copyOfRange(png, Math.min(offset, end), end)).bytes();
            }
            case 'A':
                return layout(profile);
            case 'F':
                return sections(profile);
            case 'C':
                return menus(profile);
            case 'H':
                return values(profile);
            case 'E':
                print("profile " + name + (in.u8() == 1 ? " shown" : " left"));
                return null;
            case 'p': {
                int size = in.u32();
                String section = in.str();
                print("menu item " + section + " > " + in.str() + " (" + size + ") on " + name);
                return null;
            }
            case 'q': {
                int key = in.u32();
                String down = in.str();
                lastInput = "key " + key;
                imageVersion++;
                print("key " + key + " " + down + " on " + name);
                return null;
            }
            case 'r':
                in.u32();
                lastInput = in.str();
                imageVersion++;
                print("text \"" + lastInput + "\" on " + name);
                return null;
            case 't': {
                int id = in.u32();
                sliderValue = in.u32();
                print("slider " + id + " value " + sliderValue + " on " + name);
                return null;
            }
        }
        if (code >= 249 && code <= 254) {
            String[] kinds = { "right click", "left click", "tap", "drag end", "drag start", "move" };
            pointerX = in.u32();
            pointerY = in.u32();
            print("pointer " + kinds[code - 249] + " " + pointerX + "," + pointerY + " on " + name);
            return null;
        }
        print("unknown command " + code);
        return null;
    }

    private List<String[]> find(String name) {
        for (List<String[]> profile : profiles) {
            if (profile.get(0)[1].equals(name)) {
                return profile;
            }
        }
        return profiles.get(0);
    }

    private static int n(String s) {
        return Integer.parseInt(s);
    }

    /** The layout record, as ProtocolParser reads it. */
    private byte[] layout(List<String[]> profile) {
        Packet p = new Packet('B');
        int count = 0;
        Packet records = new Packet(0);
        for (String[] f : profile) {
            String kind = f[0];
            if (!(kind.equals("button") || kind.equals("slider") || kind.equals("text") || kind.equals("image") || kind.equals("form"))) {
                continue;
            }
            count++;
            boolean form = kind.equals("form");
            records.u8('S').u8(form ? (f[1].equals("0") ? 'b' : 'c') : kind.equals("button") ? 'd' : kind.equals("slider") ? 'a' : kind.equals("text") ? '`' : 'e');
            records.str(f[form ? 2 : 1]);
            for (int i = 2; i < 6; i++) {
                records.u16(form ? 0 : n(f[i]));
            }
            records.u16(0).rgba("000000", 0).rgba("c0c0c0", kind.equals("slider") ? 255 : 0);
            if (kind.equals("button")) {
                records.u32(n(f[6])).u8(2).u8(n(f[7])).u8(n(f[8])).u32(0).rgba(f[9], 255).str("");
            } else if (kind.equals("slider")) {
                records.u8(1).rgba(f[8], 255).u8(1).u8(n(f[7])).u32(n(f[6]));
            } else if (kind.equals("text")) {
                records.u8(0).u8(1).u8(0).u8(0).u8(0).rgba(f[6], 255);
            } else if (kind.equals("image")) {
                records.u16(n(f[6]));
            } else {
                records.u32(n(f[3])).u32(0).str(f[4]);
                if (f[1].equals("0")) {
                    records.str(f[5]).str(f[6]).str("");
                    records.u8(0).u8(1).u8(0).u8(0).u8(0).u8(1).u8(1).u8(0);
                    records.rgba("ffffff", 255).rgba("000000", 255).rgba("000000", 255).u8(1).u8(0);
                }
            }
            records.u8('T');
        }
        return p.u8(count).raw(records.body()).bytes();
    }

    /** The sections record, as WiFiMidlet.parseScreenData reads it. */
    private byte[] sections(List<String[]> profile) {
        Packet p = new Packet('G');
        List<String[]> found = of(profile, "section");
        p.u8(found.size());
        for (String[] f : found) {
            p.u8('X').u32(n(f[2])).u32(n(f[3]));
            p.rgba("000000", 255).rgba("ffffff", 255).rgba("ffffff", 255).rgba("2060c0", 255);
            p.u8(0).u8(1).u8(1).u8(0).str(f[1]).u8(0);
            String[] items = f[6].split(",");
            p.u16(items.length);
            for (String item : items) {
                String[] parts = item.split(":");
                p.u8('`').str(parts[0]).u8(n(parts[1])).u16(n(parts[2])).u8('a');
            }
            p.str(f[4]).str(f[5]).u32(0).u8('Y');
        }
        return p.bytes();
    }

    /** The submenus, as MenuLoader reads them. */
    private byte[] menus(List<String[]> profile) {
        Packet p = new Packet('D');
        List<String[]> found = of(profile, "submenu");
        p.u8(found.size());
        for (String[] f : found) {
            String[] items = f[3].split(",");
            p.u8('X').u8(1).u16(n(f[2])).str(f[1]).u16(items.length);
            for (String item : items) {
                p.str(item);
            }
            p.u8('Y');
        }
        return p.bytes();
    }

    /** The value updates, as ControlScreen.handlePacket reads them. */
    private byte[] values(List<String[]> profile) {
        Packet records = new Packet(0);
        int count = 0;
        for (String[] f : profile) {
            if (f[0].equals("text")) {
                records.u8('U').str(f[1]).u8(129).str("Last: " + lastInput);
            } else if (f[0].equals("slider")) {
                records.u8('U').str(f[1]).u8(128).u16(sliderValue);
            } else if (f[0].equals("image")) {
                records.u8('U').str(f[1]).u8(128).u16(imageFetched != imageVersion ? 1 : 0);
            } else {
                continue;
            }
            records.u8('V');
            count++;
        }
        return new Packet('I').u8(count).raw(records.body()).bytes();
    }

    private static List<String[]> of(List<String[]> profile, String kind) {
        List<String[]> found = new ArrayList<String[]>();
        for (String[] f : profile) {
            if (f[0].equals(kind)) {
                found.add(f);
            }
        }
        return found;
    }

    /** Image 0 is the background; the others are the icons and image boxes of the layout. */
    private BufferedImage image(List<String[]> profile, int id) {
        if (id == 0) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0xe0e8f0));
            g.fillRect(0, 0, width, height);
            g.setColor(Color.BLACK);
            g.drawString(profile.get(0)[1], 4, 14);
            return image;
        }
        for (String[] f : profile) {
            if (f[0].equals("button") && (n(f[7]) == id || n(f[8]) == id)) {
                Color color = new Color(Integer.parseInt(f[9], 16));
                return picture(n(f[4]), n(f[5]), n(f[8]) == id ? color.darker() : color, f[1]);
            }
            if (f[0].equals("slider") && n(f[7]) == id) {
                return picture(12, 20, new Color(Integer.parseInt(f[8], 16)), "");
            }
            if (f[0].equals("image") && n(f[6]) == id) {
                imageFetched = imageVersion;
                return picture(n(f[4]), n(f[5]), new Color(0x806040 + (imageVersion * 40 & 0xff)), lastInput);
            }
        }
        return picture(8, 8, Color.GRAY, "");
    }

    private static BufferedImage picture(int width, int height, Color color, String text) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.drawString(text, 2, height / 2 + 5);
        return image;
    }

    /** A desktop frame: a window that shows the last input, and the pointer where it was moved. */
    private BufferedImage frame() {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x3a6ea5));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.fillRect(10, 30, width - 20, 40);
        g.setColor(Color.BLACK);
        g.drawString("Last: " + lastInput, 14, 55);
        g.setColor(Color.YELLOW);
        g.fillRect(pointerX - 1, pointerY - 6, 3, 13);
        g.fillRect(pointerX - 6, pointerY - 1, 13, 3);
        return image;
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A reply being built: type 3, length, code, fields. */
    static final class Packet {
        private final ByteArrayOutputStream b = new ByteArrayOutputStream();

        Packet(int code) {
            b.write(3);
            b.write(0);
            b.write(0);
            b.write(code);
        }

        Packet u8(int v) {
            b.write(v & 255);
            return this;
        }

        Packet u16(int v) {
            return u8(v >> 8).u8(v);
        }

        Packet u32(int v) {
            return u16(v >> 16).u16(v);
        }

        Packet str(String s) {
            for (char c : s.toCharArray()) {
                b.write(c);
            }
            return u8(0);
        }

        Packet rgba(String hex, int alpha) {
            int c = Integer.parseInt(hex, 16);
            return u8(c >> 16).u8(c >> 8).u8(c).u8(alpha);
        }

        Packet raw(byte[] bytes) {
            b.write(bytes, 0, bytes.length);
            return this;
        }

        Packet png(BufferedImage image) throws IOException {
            return raw(PcServer.png(image));
        }

        byte[] body() {
            byte[] all = b.toByteArray();
            return Arrays.copyOfRange(all, 4, all.length);
        }

        byte[] bytes() {
            byte[] all = b.toByteArray();
            all[1] = (byte) (all.length >> 8);
            all[2] = (byte) all.length;
            return all;
        }
    }

    /** The fields of a received packet, read in order. */
    static final class Fields {
        private final byte[] body;
        private int pos;

        Fields(byte[] body) {
            this.body = body;
        }

        int u8() {
            return body[pos++] & 255;
        }

        int u32() {
            return (u8() << 24) | (u8() << 16) | (u8() << 8) | u8();
        }

        String str() {
            StringBuilder s = new StringBuilder();
            while (pos < body.length && body[pos] != 0) {
                s.append((char) (body[pos++] & 255));
            }
            pos++;
            return s.toString();
        }
    }
}
