package unnamed;

/** Runs the session's disconnect on another thread. */
public final class DisconnectTask implements Runnable {

    /** Session reference. */
    private ServerSession session;
    
    /** Creates new DisconnectTask.
     * @param session Session. */
    public DisconnectTask(ServerSession session) {
        // run calls through this reference, so the session must not be null.
        this.session = session;
    }
    
    /** @see Runnable#run */
    public final void run() {
        // Passes true to disconnect; runs on this thread so the caller is not blocked by the
        // disconnect.
        session.disconnect(true);
    }
    
}
