package unnamed;

import java.util.TimerTask;

/** Fires 150 ms after a touch: a touch still held by then becomes a drag from the press point. */
final class TimeoutTask extends TimerTask
{
    private RemoteCanvas canvas;

    /**
     * Only the second argument is kept; the first is ignored.
     */
    TimeoutTask(RemoteCanvas instance, RemoteCanvas canvas1)
    {
        this.canvas = canvas1;
    }

    public final void run()
    {
        // Set before sendTouch, so the press point goes out as the start of a drag, not as a tap.
        canvas.dragging = true;
        canvas.sendTouch(canvas.lastPointerX, canvas.lastPointerY);
    }
}
