package unnamed;

/** Runs the session's disconnect on another thread. */
public final class PanelRunnable implements Runnable {

    /** Session reference. */
    private ServerSession panel;
    
    /** Creates new PanelRunnable.
     * @param panel Session. */
    public PanelRunnable(ServerSession panel) {
        this.panel = panel;
    }
    
    /** @see Runnable#run */
    public final void run() {
        // Passes true to disconnect; runs on this thread so the caller is not blocked by the
        // disconnect.
        panel.disconnect(true);
    }
    
}
