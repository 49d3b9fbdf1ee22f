package unnamed;

import java.util.TimerTask;

final class DeferredCallTask extends TimerTask
{
	private ControlScreen controller;

	/**
	 * Only the second argument is kept; the first is ignored.
	 */
	DeferredCallTask(ControlScreen instance, ControlScreen controller1)
	{
        this.controller = controller1;
	}

    public final void run()
    {
        // On each run the back key is marked busy on the controller.
        controller.setBusy(ControlScreen.getBackKey(controller), true);
    }
}
