package unnamed;

import java.util.TimerTask;

/**
 * Works through the control screen's event queue, one event a tick while no answer is awaited:
 * event 1 fetches the image boxes in pendingIds, event 0 asks for the menus again, and with no event
 * it asks for fresh values.
 */
final class PollTask extends TimerTask
{
    private ControlScreen screen;

    /**
     * Only the second argument is kept; the first is ignored.
     */
    PollTask(ControlScreen instance, ControlScreen screen1)
    {
        this.screen = screen1;
    }

    public final void run()
    {
        // No event is taken while an answer is awaited, so queued events wait for later ticks.
        if (screen.busy) {
            return;
        }
        IntHolder event = null;
        // eventLock guards the queue, and events come out oldest first.
        synchronized (screen.eventLock) {
            if (screen.events.size() > 0) {
                event = (IntHolder)screen.events.elementAt(0);
                screen.events.removeElementAt(0);
            }
        }
        if (event == null) {
            // An empty queue means a value refresh on every tick.
            screen.sendRefresh();
        } else if (event.value == 1) {
            // setImage clears busy when an image box's image arrives
            screen.busy = true;
            screen.requestImages(screen.pendingIds);
        } else {
            // onMenus clears busy when the menus arrive
            screen.busy = true;
            screen.requestMenus();
        }
    }
}
