/*
 * Opens a text box on its own thread after a 200 ms pause. The box is titled with the form
 * element's text and allows up to 300 non-predictive characters. It gets the screen's shared OK
 * and Back commands, uses the screen as its listener, and becomes the current display.
 */
package unnamed;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

final class TextBoxOpener extends Thread {

    /** Current screen. */
    private ControlScreen screen;
    
    /** Destination element. */
    private FormElement element;
    
    /** Creates new TextBoxOpener.
     * @param screen Current screen.
     * @param element Destination element. */
    TextBoxOpener(ControlScreen screen, FormElement element) {
        this.screen = screen;
        this.element = element;
    }
    
    /** @see Thread#run */
    public final void run() {
        try {
            // An interrupted sleep is ignored; the box still opens.
            Thread.sleep(200);
        }
        catch (Exception e) {
        }
        screen.inputBox = new TextBox(element.text, "", 300, TextField.NON_PREDICTIVE);
        screen.inputBox.addCommand(ControlScreen.okCommand);
        screen.inputBox.addCommand(ControlScreen.backCommand);
        screen.inputBox.setCommandListener(screen);
        screen.display.setCurrent(screen.inputBox);
        screen.inputBox.setString("");
    }
    
}
