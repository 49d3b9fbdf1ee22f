package unnamed;

/** Thread that sends code 7 every 20 ms while a refresh is pending and the session runs. */
final class RefreshThread extends Thread {

    /** Connection reference. */
    private MessageTransport session;
    
    /** Creates new RefreshThread.
     * @param session Connection session. */
    RefreshThread(MessageTransport session) {
        this.session = session;
    }
    
    /** @see Thread#run */
    final public void run() {
        
        // The loop ends only when running turns false; an interrupted sleep is ignored and the
        // loop continues.
        while (session.running) {
            // running is checked again so no code is sent after the session stopped while the flag
            // was read.
            if (session.refreshPending && session.running) {
                session.sendCode(7);
            }
            try {
                Thread.sleep(20);
            }
            catch (Exception e) {
            }
        }
        
   }
    
}
