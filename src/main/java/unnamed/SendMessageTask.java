package unnamed;

final class SendMessageTask implements Runnable {

    /** Connection reference. */
    private MessageTransport connection;
    
    /** Message to send. */
    private ChatMessage message;
    
    /** Creates new SendMessageTask.
     * @param connection Connection.
     * @param message Message to send. */
    SendMessageTask(MessageTransport connection, ChatMessage message) {
        this.connection = connection;
        this.message = message;
    }
    
    /** @see Runnable#run */
    public final void run() {
        // Runs the send with retries off the caller's thread.
        connection.sendWithRetry(message);
    }
    
}
