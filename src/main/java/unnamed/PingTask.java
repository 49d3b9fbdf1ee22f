package unnamed;

import java.util.TimerTask;

/** Counts down the connection's wait time, closing the connection or sending pings. */
final class PingTask extends TimerTask {

    /** Connection reference. */
    private MessageTransport connection;
    
    /** Creates new PingTask.
     * @param timer Unused.
     * @param connection Connection. */
    PingTask(MessageTransport timer, MessageTransport connection) {
        this.connection = connection;
    }
    
    /** @see TimerTask#run */
    public final void run() {
        // A wait time of zero means the countdown is stopped, so the task does nothing until it is
        // set again.
        if (connection != null && connection.waitTime > 0) {
            synchronized (connection.lock) {
                // the wait time ran out: close the connection
                if (--connection.waitTime == 0) {
                    connection.receiving = false;
                    if (connection.readPending || connection.resyncing) {
                        connection.readPending = false;
                        connection.aborted = true;
                        if (connection.socketMode) {
                            // In socket mode a short close record is written before the streams
                            // are closed.
                            connection.writeBytes(new byte[]
                                { (byte) 81, (byte) 0, (byte) 3 });
                        }
                        connection.log("Closing connections");
                        connection.closeStreams();
                    }
                }
                // Pings go out only when two or three ticks remain, giving two chances before the
                // timeout closes the connection.
                if (connection.readPending && (connection.waitTime == 1 || connection.waitTime == 3)
                        && !connection.resyncing) {
                    connection.sendKeepAlive();
                    connection.discardInput = true;
                    connection.log("Ping sent");
                }
            }
        }
    }

}
