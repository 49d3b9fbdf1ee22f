package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/** The transport over a TCP socket, opened from a socket://host:port URL. */
public final class SocketTransport extends MessageTransport {

    public SocketTransport() {
        socketMode = true;
    }

    protected final void open(String url) throws IOException {
        // If Connector.open throws, no field changes; if a stream fails to open, link is already
        // set but in or out is not.
        StreamConnection connection = (StreamConnection) Connector.open(url);
        link = connection;
        in = connection.openInputStream();
        out = connection.openOutputStream();
    }
}
