package unnamed;

/** A screen that opens a MenuScreen and is told when it closes it: command 0 is OK, 1 Cancel or Back. */
public interface RemoteScreen
{
    /**
     * The screen argument lets one implementer tell apart several MenuScreens it opened.
     */
    void handleScreenCommand(int command, MenuScreen screen);
}
