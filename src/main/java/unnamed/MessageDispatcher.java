/*
 * Runnable that hands one Message to WiFiMidlet. It picks the midlet method by message code and
 * passes along the message's text, parts or data. Running it once performs exactly one such call,
 * or none.
 */
package unnamed;

import incendo.vectir.wifiremote.ui.WiFiMidlet;

public final class MessageDispatcher implements Runnable
{
    private Message message;
    private WiFiMidlet midlet;

    public MessageDispatcher(WiFiMidlet midlet, Message message)
    {
        this.midlet = midlet;
        this.message = message;
    }

    public final void run()
    {
        // Codes 2 and 10 have explicit empty cases. Codes with no case, for example 5, 13 or 19,
        // fall out of the switch. All of these do nothing.
        switch( message.code )
        {
            case 0:
                this.midlet.showError( message.text );
                return;
            case 1:
                this.midlet.showWarning( message.text, midlet.mainMenu );
                return;
            case 2:
                return;
            case 3:
                this.midlet.logMessage( message.text );
                return;
            case 4:
                this.midlet.showMessage( message.text );
                return;
            case 6:
                midlet.replaceListItem(message.text, null);
                return;
            case 7:
                midlet.showServerSelection();
                return;
            case 8:
                midlet.onConnected();
                return;
            case 9:
                // A lost-connection message is dropped while the midlet is suspended, so
                // onConnectionLost is not called then.
                if (!midlet.suspended)
                {
                    midlet.onConnectionLost( message.text );
                }

                return;
            case 10:
                return;
            case 11:
                midlet.onNoServicesFound();

                return;
            case 12:
                midlet.showProfiles( message.parts );

                return;
            case 14:
                midlet.handleData( this.message.data );
                return;
            case 16:
                midlet.processFrame( this.message.data );
                return;
            case 17:
                midlet.handleScreenUpdate( this.message.data );
                return;
            case 18:
                midlet.parseScreenData( this.message.data );
                return;
            case 20:
                midlet.onPasswordFailed();
                return;
        }
    }
}
