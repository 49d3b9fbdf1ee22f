package unnamed;

import java.util.TimerTask;

/** Fills the splash screen's bar every 100 ms and finishes the splash when it is full. */
final class ProgressTicker extends TimerTask
{
    private SplashCanvas splash;

    /**
     * Only the second argument is kept; the first is ignored.
     */
    ProgressTicker(SplashCanvas instance, SplashCanvas splash1)
    {
        this.splash = splash1;
    }

    public final void run()
    {
        // Each run adds 100, matching the 100 ms period, so progress counts elapsed milliseconds.
        splash.progress += 100;
        splash.repaint();
        // At or above rather than equal, so a progressMax that isn't a multiple of 100 still ends
        // the splash.
        if (splash.progress >= splash.progressMax) {
            splash.finishSplash();
        }
    }
}
