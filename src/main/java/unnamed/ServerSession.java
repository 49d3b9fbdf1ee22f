package unnamed;

import incendo.vectir.wifiremote.ui.WiFiMidlet;

/**
 * One server endpoint: address, retry and timeout settings, and the live connection once set.
 */
public final class ServerSession
{
    public WiFiMidlet midlet;
    public String host;
    public String label;
    public Connection connection;
    public String version;
    public String deviceName;
    public int retryCount;
    public int timeoutMs;
    public int port;
    
    public ServerSession( String address, int retryCount, int timeoutMs, int port )
    {
        this.host = address;
        this.retryCount = retryCount;
        this.timeoutMs = timeoutMs;
        this.port = port;
    }

    public final void disconnect( boolean sendClose )
    {
        // Close is sent only on request, but the reference is always cleared.
        if( sendClose && this.connection != null ) this.connection.close();

        this.connection = null;
    }

    public final boolean sendName( String theName )
    {
        boolean result = false;

        if( this.connection != null )
        {
            Connection con = this.connection;
            String name = theName;
            char[] msg;
            // Four header chars, the name, and a zero terminator: a 5-char name gives 10.
            msg = new char[4 + name.length() + 1];
            msg[0] = 3;
            msg[1] = 0;
            // The length slot holds the full packet length, header included.
            msg[2] = (char)msg.length;
            msg[3] = 65;
            int l = 4;
            char[] nmame = name.toCharArray();
            for (int nCount = 0; nCount < nmame.length; nCount++) {
                  msg[l++] = nmame[nCount];
            }
            // The terminating zero after the name.
            msg[l++] = 0;

            // Returns false when there is no connection.
            result = con.sendPacket(msg, 65, 66);
        }

        return result;
    }

    public final boolean sendSetting( String setting, boolean value )
    {
        boolean result = false;

        if( this.connection != null )
        {
            Connection con = this.connection;
            boolean value1 = value;
            String setting1 = setting;
            
            char[] msg;
            // Header, setting name, terminator and one value char: a 6-char name gives 12.
            msg = new char[4 + setting1.length() + 2];
            msg[0] = 130;
            msg[1] = 0;
            msg[2] = (char)msg.length;
            msg[3] = 69;
            int lngth = 4;
            char[] buffer = setting1.toCharArray();
            for (int i = 0; i < buffer.length; ++i) {
                  msg[lngth++] = buffer[i];
            }
            msg[lngth++] = 0;

            if (value1) {
                  // The last char is the flag, 1 for true and 0 for false.
                  msg[lngth] = 1;
            } else {
                  msg[lngth] = 0;
            }

            return con.sendPacket(msg, 69, 160);
        }

        return result;
    }

    public final boolean isReady()
    {
        // Each query reports false, or sends nothing, while there is no connection.
        return this.connection != null ? this.connection.isReady() : false;
    }

    public final boolean isStreaming()
    {
        return this.connection != null ? this.connection.isStreaming() : false;
    }

    public final boolean sendRequest( String path, int offset, int length, int msgId )
    {
        return this.connection != null ? this.connection.sendRequest( path, offset, length, msgId ) : false;
    }

    public final boolean flush()
    {
        return this.connection != null ? this.connection.flush() : false;
    }

    private void sendMessage( Message msg )
    {
        this.midlet.handlePacket( msg );
    }

    /**
     * Maps a connection event to a message code and passes it to the midlet.
     */
    public final void onEvent( ResourceEntry event )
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
                // Code 5 sends directly and only when there is text; all other codes go through
                // the shared send below.
                if (event.text != null)
                {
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
            case 9:
                message = new Message(15);
                message.image = event.icon;
                message.length = event.count;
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
            // Unknown event keys send nothing.
            default:
            break;
        }
            if( message != null )
            {
                this.sendMessage( message );
            }
    }
}
