/*
 * Turns UI requests into packets on the session's MessageTransport and turns transport events into
 * Messages for the midlet. Every method that uses the transport first checks that it is set:
 * senders then return false, and the frame switches do nothing. requestLayout and sendProfileShown
 * build a 4-char header by hand: a lead char (3 or 130), 0, the total length and an ASCII command
 * char. A null-terminated name follows. onEvent maps each TransportEvent key to a Message code and
 * passes the result to WiFiMidlet.handlePacket.
 */
package unnamed;

import incendo.vectir.wifiremote.ui.WiFiMidlet;

/**
 * One server endpoint: address, port, password and login details, and the live connection once set.
 */
public final class ServerSession
{
    /**
     * Not set by the constructor, yet onEvent needs it, because each resulting message goes to
     * midlet.handlePacket.
     */
    public WiFiMidlet midlet;
    public String clientVersion;
    public String password;
    /**
     * Null when not connected; disconnect sets it back to null.
     */
    public MessageTransport transport;
    public String port;
    public String serverAddress;
    public int protocolVersion;
    public int screenWidth;
    public int screenHeight;
    
    public ServerSession( String clientVersion, int protocolVersion, int screenWidth, int screenHeight )
    {
        this.clientVersion = clientVersion;
        this.protocolVersion = protocolVersion;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * The transport reference is cleared even when sendClose is false; in that case close is
     * simply never called.
     */
    public final void disconnect( boolean sendClose )
    {
        if( sendClose && this.transport != null ) this.transport.close();

        this.transport = null;
    }

    /** Asks for the profile's layout ('A'). */
    public final boolean requestLayout( String name )
    {
        boolean result = false;

        if( this.transport != null )
        {
            char[] msg;
            // Four header chars, the name and a 0 terminator: the name "Media" gives a 10-char
            // packet, and msg[2] holds that length.
            msg = new char[4 + name.length() + 1];
            msg[0] = 3;
            msg[1] = 0;
            msg[2] = (char)msg.length;
            msg[3] = 65;
            int l = 4;
            char[] chars = name.toCharArray();
            for (int nCount = 0; nCount < chars.length; nCount++) {
                  msg[l++] = chars[nCount];
            }
            msg[l++] = 0;

            result = this.transport.sendPacket(msg, 65, 66);
        }

        return result;
    }

    /** Tells the server the profile is shown (true) or left (false), with 'E'. */
    public final boolean sendProfileShown( String profile, boolean shown )
    {
        boolean result = false;

        if( this.transport != null )
        {
            char[] msg;
            // Header, profile name, terminator and one value char: a 6-char name gives 12.
            msg = new char[4 + profile.length() + 2];
            msg[0] = 130;
            msg[1] = 0;
            msg[2] = (char)msg.length;
            msg[3] = 69;
            int pos = 4;
            char[] buffer = profile.toCharArray();
            for (int i = 0; i < buffer.length; ++i) {
                  msg[pos++] = buffer[i];
            }
            msg[pos++] = 0;

            // The value char follows the terminator, 1 for shown and 0 for left.
            if (shown) {
                  msg[pos] = 1;
            } else {
                  msg[pos] = 0;
            }

            return this.transport.sendPacket(msg, 69, 160);
        }

        return result;
    }

    public final boolean isReady()
    {
        // These four delegates return false without a transport, so "not connected" and a refused
        // or not-ready answer look the same to a caller.
        return this.transport != null ? this.transport.isReady() : false;
    }

    public final boolean isStreaming()
    {
        return this.transport != null ? this.transport.isStreaming() : false;
    }

    public final boolean sendRequest( String path, int offset, int length, int msgId )
    {
        return this.transport != null ? this.transport.sendRequest( path, offset, length, msgId ) : false;
    }

    public final boolean flush()
    {
        return this.transport != null ? this.transport.flush() : false;
    }

    /** Asks for desktop frames: the transport's RefreshThread requests one every 20 ms. */
    public final void startFrames()
    {
        if( this.transport != null ) this.transport.refreshPending = true;
    }

    /**
     * Clearing the flag stops the transport's requests for new frames.
     */
    public final void stopFrames()
    {
        if( this.transport != null ) this.transport.refreshPending = false;
    }

    /**
     * Sends two numbers for a control: the slider's id and value (code 116), or a pointer's x and y
     * (codes 65529 to 65534, which go out as their low byte, 249 to 254).
     */
    public final boolean sendControlValue( String name, int first, int second, int code )
    {
        if( this.transport == null ) return false;
        // The same low byte serves as the packet's command and as the id given to sendPacket; 116
        // stays 116, and 65534 becomes 254.
        char[] msg = MessageTransport.packet( 130, code & 255, name, new int[] { first, second }, null );
        return this.transport.sendPacket(msg, code & 255, 160);
    }

    private void sendMessage( Message msg )
    {
        this.midlet.handlePacket( msg );
    }

    /**
     * Keys 6 to 14 map to codes 12 to 20, each copying the payload field that code needs. Key 1
     * gives code 8. Key 2 gives a fixed failure warning as code 1. Key 3 gives code 9 with the
     * event text. Key 5 sends a code-3 log message itself, and only when text is present. Key 4
     * and any unknown key send nothing.
     */
    public final void onEvent( TransportEvent event )
    {
        Message message = null;
        switch(event.itemKey)
        {
            case 1:
                message = new Message(8);
            break;
            case 2:
                message = new Message(1, "Failed to connect. Check your WiFi connection and make sure Vectir is running on your PC.");
            break;
            case 3:
                message = new Message(9, event.text );
            break;
            case 5:
                if (event.text != null)
                {
                    // Sent directly, so message stays null and the send after the switch is
                    // skipped for this key.
                    this.sendMessage( new Message( 3, event.text ) );
                }
            break;
            case 6:
                message = new Message(12);
                message.parts = event.items;
            break;
            case 7:
                message = new Message(13);
                message.image = event.icon;
            break;
            case 8:
                message = new Message(14);
                message.data = event.data;
            break;
            // Carries both the image and its id, whereas key 7 carries only the image.
            case 9:
                message = new Message(15);
                message.image = event.icon;
                message.imageId = event.imageId;
            break;
            case 10:
                message = new Message(16);
                message.data = event.data;
            break;
            case 11:
                message = new Message(17);
                message.data = event.data;
            break;
            case 12:
                message = new Message(18);
                message.data = event.data;
            break;
            case 13:
                message = new Message(19);
                message.data = event.data;
            break;
            case 14:
                message = new Message(20);
            break;
            default:
            break;
        }
            if( message != null )
            {
                this.sendMessage( message );
            }
    }
}
