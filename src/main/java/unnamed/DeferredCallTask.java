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
        // Each tick sends whichever key is currently held on the screen, as pressed.
        controller.sendKey(ControlScreen.getHeldKey(controller), true);
    }
}
