package unnamed;

final class DelayedConnectTask implements Runnable {

    /** Connection reference. */
    private MessageTransport connection;
    
    /** Message to send. */
    private String message;
    
    /** Quiet flag; always false. */
    private boolean quiet;
    
    /** Creates new DelayedConnectTask.
     * @param connection Connection.
     * @param message Message to send.
     * @param quiet Ignored. */
    DelayedConnectTask(MessageTransport connection, String message, boolean quiet) {
        this.connection = connection;
        this.message = message;
        // Always stored false regardless of the argument.
        this.quiet = false;
    }
    /** Waits and makes connection. */
    public final void run() {
        try {
            // Short pause before connecting; an interrupted sleep just connects sooner.
            Thread.sleep(300);
        }
        catch (Exception e) {
        }
        connection.connect(message, quiet);
    }
    
}
