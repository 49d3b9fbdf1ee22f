/*
 * Timer task that, each time it runs, sends the key RemoteCanvas.getHeldKey reports for the stored
 * canvas.
 */
package unnamed;

import java.util.TimerTask;

final class CanvasKeyRepeatTask extends TimerTask
{
    private RemoteCanvas instance;
    CanvasKeyRepeatTask (RemoteCanvas instance, RemoteCanvas instance1 )
    {
        this.instance = instance1;
    }
    public final void run()
    {
        instance.sendKeyEvent(RemoteCanvas.getHeldKey(instance));
    }
    
}
