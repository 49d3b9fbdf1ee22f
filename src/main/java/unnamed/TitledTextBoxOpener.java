package unnamed;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/** Delayed editor box opener. */
final class TitledTextBoxOpener extends Thread {

    /** Current screen. */
    private RemoteCanvas screen;
    
    /** Box title. */
    private String title;
    
    /** Creates new TitledTextBoxOpener.
     * @param screen Current screen.
     * @param title Box title. */
    TitledTextBoxOpener(RemoteCanvas screen, String title) {
        this.screen = screen;
        this.title = title;
    }
    /** @see Thread#run */
    public final void run() {
        try {
            Thread.sleep(200);
        }
        catch (Exception e) {
        }
        // Same as the form editor, but titled with the given string instead of an element's text.
        screen.textBox = new TextBox(this.title, "", 300, TextField.NON_PREDICTIVE);
        screen.textBox.addCommand(RemoteCanvas.okCommand);
        screen.textBox.addCommand(RemoteCanvas.backCommand);
        screen.textBox.setCommandListener(screen);
        screen.display.setCurrent(screen.textBox);
        // Starts the box empty after it is shown.
        screen.textBox.setString("");
    }
    
}
