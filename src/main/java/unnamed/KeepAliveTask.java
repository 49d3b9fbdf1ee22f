package unnamed;

import java.util.TimerTask;

final class KeepAliveTask extends TimerTask
{
    private MessageTransport connection;

    KeepAliveTask(MessageTransport connection)
    {
        this.connection = connection; 
    }
    public final void run()
    {
        // Send a ping only when nothing else went out since the last tick
        if (!connection.recentActivity && !connection.busy)
        {
            char[] packet = new char[4];
            packet[0] = 130;
            packet[1] = 0;
            packet[2] = 4;
            packet[3] = 80;

            // The packet is sent only when idle; a failed send returns early, so the activity flag
            // stays as it was.
            if (!connection.sendPacket( packet, 80, 160 )) return;
        }

        // Cleared on every tick, so a ping goes out only after one whole period with no other
        // traffic.
        connection.recentActivity = false;
    }
}
