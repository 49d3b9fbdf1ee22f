package unnamed;

import incendo.vectir.wifiremote.ui.WiFiMidlet;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public final class ControlScreen extends Canvas implements RemoteScreen, CommandListener
{
    private WiFiMidlet midlet;

    private Image background;
    private String title;

    private Timer repeatTimer = null;
    private DeferredCallTask repeatTask;
    private int heldKey;
    private boolean keyHeld = false;
    private int selection = 0;
    private int mode = 0;
    private Widget[] widgets;
    private FormElement[] menuEntries;
    private MenuSection[] sections;

    private MenuSection currentSection;
    private TreeNode[] currentItems;

    private Widget[] activeWidgets;
    private ButtonElement[] buttons;

    private ButtonElement pressedButton;

    private int[] iconIds;
    private int imagesReceived;

    protected TextBox inputBox;

    private MenuScreen listScreen = new MenuScreen(0);
    private MenuScreen textScreen = new MenuScreen(1);

    private Timer pollTimer = null;

    protected int state = 0;
    protected Display display;
    private int screenState = 0;
    private boolean running = false;
    // 65535: no hardware back key, a Back command is used instead
    private int backKey = 65535;

    private boolean dispatching = false;
    boolean busy = false;

    int[] pendingIds = null;

    /** Event queue.*/
    protected Vector events = new Vector();
    protected Object eventLock = new Object();

    /** OK command.*/
    protected static final Command okCommand = new Command("OK",
	    Command.OK, 0);
    /** Back command.*/
    protected static final Command backCommand = new Command("Back",
	    Command.BACK, 0);

    public ControlScreen(Display display, String title)
    {
	this.display = display;
	this.title = title;

	this.setFullScreenMode(true);

	getWidth();
	getHeight();

	running = true;
    }

    public final void stop()
    {
	running = false;
	if (pollTimer != null)
	    pollTimer.cancel();
    }

    public final String getTitle()
    {
	return title;
    }

    public final void setBackground(Image background)
    {
	this.background = background;
    }

    public final void setBackKey(int key)
    {
	if (key != 65535)
	    backKey = key;
	else {
	    this.addCommand(backCommand);
	    this.setCommandListener(this);
	}
    }

    public final void setWidgets(Widget[] widgets)
    {
	this.widgets = widgets;
	int total = 0;
	int totalIconIds = 0;
	int totalIcons = 0;

	for (int i = 0; i < this.widgets.length; i++) {
	    if (this.widgets[i].getTypeName().equals("Button")) {
		totalIcons++;
		total++;
		ButtonElement button = (ButtonElement)this.widgets[i];
		totalIconIds += button.imageCount;
	    } else if (this.widgets[i].getTypeName().equals("ProgressBar")) {
		ProgressBar progress = (ProgressBar)this.widgets[i];
		progress.controller = this;
		if (progress.hasIcon) {
		    total++;
		    totalIconIds++;
		}
	    }
	}

	if (total > 0) {
	    if (totalIcons > 0)
		buttons = new ButtonElement[totalIcons];

	    int buttonIndex = 0;
	    iconIds = new int[totalIconIds];
	    int idIndex = 0;
	    int activeIndex = 0;
	    activeWidgets = new Widget[total];

	    for (int i = 0; i < this.widgets.length; i++) {
		if (this.widgets[i].getTypeName().equals("Button")) {
		    ButtonElement button = (ButtonElement)this.widgets[i];
		    buttons[buttonIndex++] = button;
		    activeWidgets[activeIndex++] = button;
		    iconIds[idIndex++] = button.iconId;
		    if (button.imageCount == 2)
			iconIds[idIndex++] = button.pressedIconId;
		} else if (this.widgets[i].getTypeName().equals("ProgressBar")) {
		    ProgressBar progress =
			(ProgressBar)this.widgets[i];
		    if (progress.hasIcon) {
			activeWidgets[activeIndex++] = progress;
			iconIds[idIndex++] = progress.iconId;
		    }
		}
	    }

	    imagesReceived = 0;
	    requestImages(iconIds);
	} else {
	    requestMenus();
	    pollTimer = new Timer();
	    pollTimer.schedule(new PollTask(this, this), 0L, 200L);
	}
    }

    public final void setImage(Image image, int targetId)
    {
	if (targetId >= 1000) {
	    busy = false;
	    for (int i = 0; i < widgets.length; i++) {
		if (widgets[i].getTypeName().equals("ImageBox")) {
		    ImageElement imageElement = (ImageElement)widgets[i];
		    if (imageElement.imageId == targetId) {
			imageElement.image = image;
			repaint();
			break;
		    }
		}
	    }
	    return;
	}

	boolean found = false;

	for (int i = 0; i < activeWidgets.length; i++) {
	    if (activeWidgets[i].getTypeName().equals("Button")) {
		ButtonElement button = (ButtonElement)activeWidgets[i];
		if (button.iconId == targetId) {
		    found = true;
		    button.icon = image;
		} else if ((button.imageCount == 2) &&
		    (button.pressedIconId == targetId)) {
		    found = true;
		    button.pressedIcon = image;
		}
	    } else if (activeWidgets[i].getTypeName().equals("ProgressBar")) {
		ProgressBar bar = (ProgressBar)activeWidgets[i];
		if (bar.iconId == targetId) {
		    found = true;
		    bar.icon = image;
		}
	    }

	    if (found)
		break;
	}

	if (imagesReceived++ >= iconIds.length-1) {
	    requestMenus();
	    pollTimer = new Timer();
	    pollTimer.schedule(new PollTask(this, this), 0L, 200L);
	} else {
	    repaint();
	}
    }

    public final void setMenuEntries(FormElement[] menuEntries)
    {
	this.menuEntries = menuEntries;
    }

    public final boolean isRunning()
    {
	return running;
    }

    public final void setSections(MenuSection[] sections)
    {
	this.sections = sections;
    }

    public final void setSelection(int selection)
    {
	this.selection = selection;
    }

    public final int getSelection()
    {
	return selection;
    }

    public final void setMode(int mode)
    {
	this.mode = mode;
    }

    public final int getMode()
    {
	return mode;
    }

    protected final void paint(Graphics g)
    {
	if (background != null) {
	    g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

	    if ((widgets != null) && (widgets.length > 0)) {
		for (int i = 0; i < widgets.length; i++)
		    widgets[i].paint(g);
	    }
	}
    }

    public final void setMidlet(WiFiMidlet midlet)
    {
	this.midlet = midlet;
    }

    protected final void requestImages(int[] imageIds)
    {
	Attribute widgetData = new Attribute(9,
	    title, imageIds);

	midlet.handleCommand(widgetData);
    }

    protected final void sendKey(int key, boolean push)
    {
	Attribute widgetData = new Attribute(1, title,
	    key, push);

	midlet.handleCommand(widgetData);
    }

    private void sendCommand(String command)
    {
	Attribute widgetData = new Attribute(3,
	    title, command);

	midlet.handleCommand(widgetData);
    }

    protected final void requestMenus()
    {
	Attribute widgetData = new Attribute(4, title);

	midlet.handleCommand(widgetData);
    }

    protected final void sendRefresh()
    {
	Attribute widgetData = new Attribute(5, title);

	midlet.handleCommand(widgetData);
    }

    public final void sendValue(int sectionId, int newValue)
    {
	Attribute widgetData = new Attribute(title,
	    10, sectionId, newValue);

	midlet.handleCommand(widgetData);
    }

    public final void handleScreenCommand(int command, MenuScreen screen)
    {
	if (screen == listScreen) {
	    if (command == 0) {		      // OK
		if (screen != null) {
		    int index = screen.getSelectedIndex();
		    if ((currentItems != null) &&
			(index < currentItems.length)) {
			if (currentItems[index].kind == 1) {
			    Attribute widgetData 
				= new Attribute(0,
				    title, currentSection.title,
				    currentItems[index].size,
				    currentItems[index].name);

			    midlet.handleCommand(widgetData);

			    screenState = 0;

			    listScreen.hide();
			    listScreen.serviceRepaints();
			    display.setCurrent(this);
			} else if (currentItems[index].kind == 2) {
			    TreeNode folder = currentItems[index];

			    currentSection.selectedIndex =
				listScreen.getSelectedIndex();
			    currentSection.scrollOffset =
				listScreen.getScrollOffset();

			    currentItems = folder.children;

			    String[] items = null;
			    if (currentItems != null) {
				items = new String[currentItems.length];
				for (int i = 0; i < currentItems.length; i++)
				    items[i] = currentItems[i].name;
			    }
			    listScreen.setTitle(folder.name);
			    listScreen.setScrollOffset(0);
			    listScreen.setSelectedIndex(0);
			    listScreen.setItems(items);
			    listScreen.repaint();
			    listScreen.serviceRepaints();
			    screenState = 2;
			}
		    }
		}
	    } else if (command == 1) {	      // Cancel
		if (screenState == 2) {
		    screenState = 1;

		    MenuSection config = currentSection;
		    currentSection = config;

		    String[] items = null;
		    currentItems = config.menuItems;
		    if (currentItems != null) {
			items = new String[currentItems.length];
			for (int i = 0; i < currentItems.length; i++)
			    items[i] = currentItems[i].name;
		    }
		    listScreen.setTitle(config.title);
		    listScreen.setItems(items);
		    listScreen.repaint();
		    listScreen.setSelectedIndex(config.selectedIndex);
		    listScreen.setScrollOffset(config.scrollOffset);
		    display.setCurrent(listScreen);
		} else if (screenState == 1) {
		    screenState = 0;
		    listScreen.hide();
		    listScreen.serviceRepaints();
		    display.setCurrent(this);
		}
	    }
	} else if (screen == textScreen) {
	     if (command == 1) {
		display.setCurrent(this);
	     }
	}

    }

    public final void commandAction(Command c, Displayable d)
    {
	if (d == inputBox) {
	    if (c == okCommand) {
		String inputValue = inputBox.getString();
		if (inputValue.length() > 0) {
		    Attribute widgetData = new Attribute(
			2, title, inputValue);

		    midlet.handleCommand(widgetData);
		}

		display.setCurrent(this);
	    } else if(c == backCommand) {
		display.setCurrent(this);
	    }
	} else if (c == backCommand) {
	    sendCommand("Back");
	}
    }

    protected final void keyPressed(int key)
    {
	handleKey(key);
    }

    private void handleKey(int key)
    {
        if (!dispatching) {
	    dispatching = true;

	    boolean handled = false;

	    if (sections != null) {
		for (int i = 0; i < sections.length; i++) {
		    if (sections[i] != null) {
			if (sections[i].key == key) {
			    handled = true;
			    currentSection = sections[i];

			    String[] items = new String[1];
			    items[0] = "Empty";

			    currentItems = currentSection.menuItems;
			    if (currentItems != null) {
				items = new String[currentItems.length];
				for (int m = 0; m < currentItems.length; m++) {
				    if (currentItems[m] != null) {
					if (currentItems[m].name != null)
					    items[m] = currentItems[m].name;
					else
					    items[m] = "Unknown item!";
					
				    }
				}
			    }

			    listScreen.setDisplay(display);

			    if (currentSection.title != null)
				listScreen.setTitle(currentSection.title);
			    else
				listScreen.setTitle("Name not found");

			    if (currentSection.subtitle != null)
				listScreen.setSubtitle(currentSection.subtitle);

			    if (currentSection.footer != null)
				listScreen.setFooter(currentSection
				    .footer);

			    listScreen.setItems(items);
			    listScreen.setSelectedIndex(0);
			    listScreen.setScrollOffset(0);
			    listScreen.setColors(currentSection.normalColor,
				currentSection.focusColor,
				currentSection.borderColor,
				currentSection.textColor);

			    Font titleFont =
				Font.getFont(currentSection.face,
				    currentSection.style |
				    currentSection.styleFlags,
				    currentSection.size);
			    listScreen.setTitleFont(titleFont);
			    Font itemFont =
				Font.getFont(currentSection.face,
				    Font.STYLE_BOLD |
				    currentSection.styleFlags, currentSection.size);
			    listScreen.setItemFont(itemFont);

			    listScreen.repaint();
			    listScreen.setCommandTarget(this);
			    listScreen.serviceRepaints();
			    listScreen.setTop(currentSection.top);
			    listScreen.setRight(currentSection.right);
			    listScreen.show();
			    display.setCurrent(listScreen);
			    listScreen.show();
			    screenState = 1;
			}
		    }
		}
	    }

	    boolean buttonPressed = false;
	    if (!handled && (menuEntries != null)) {
		for (int m = 0; m < menuEntries.length; m++) {
		    if (menuEntries[m] != null) {
			if (menuEntries[m].defaultValue == key) {
			    buttonPressed = true;
			    FormElement target = menuEntries[m];
			    if (target.variant == 0) {
				textScreen.setTitle(target.text);
				textScreen.setColors(target.normalColor,
				    target.focusColor,
				    target.focusColor,
				    target.focusColor);
				textScreen.setRows(target.caption);

				FontSpec fontSpec = target.rowFont;

				Font itemFont = Font.getFont(fontSpec.face,
				    fontSpec.style|fontSpec.styleFlags,
				    fontSpec.size);
				textScreen.setItemFont(itemFont);
				fontSpec = target.titleFont;
				Font titleFont = Font.getFont(fontSpec.face,
				    fontSpec.style|fontSpec.styleFlags,
				    fontSpec.size);
				textScreen.setTitleFont(titleFont);

				textScreen.setText(target.format);
				textScreen.setMaxLength(target.width);
				textScreen.setTitleAlignment(target.horizontalAlign);
				textScreen.setItemAlignment(target.verticalAlign);
				textScreen.setLabel(target.label);
				textScreen.setSelectedIndex(target.currentValue);
				textScreen.setCommandTarget(this);
				textScreen.open();
				display.setCurrent(textScreen);
			    } else if (target.variant == 1) {
				TextBoxOpener inputOpener =
				    new TextBoxOpener(this, target);
				inputOpener.start();
			    }
			}
		    }
		}
	    }

	    if (!handled && !buttonPressed) {
		if (key == backKey) {
		    if (pollTimer != null)
			pollTimer.cancel();

		    running = false;
		    sendCommand("Back");
		} else {
		    if (!keyHeld) {
			keyHeld = true;
			heldKey = key;
			repeatTimer = new Timer();
			repeatTask = new DeferredCallTask(this, this);
			repeatTimer.schedule(repeatTask, 0L, 150L);
		    }
		}
	    }

	    dispatching = false;
	}
    }

    static int getHeldKey(ControlScreen screen)
    {
	return screen.heldKey;
    }

    protected final void keyReleased(int key)
    {
	keyHeld = false;
	if (repeatTimer != null)
	    repeatTimer.cancel();

	sendKey(heldKey, false);
    }

    public final void handlePacket(char[] packet)
    {
	String name;
	String text;
	int value;

	int i = 0;
	int idsTotal = 0;
	int[] imageIds = new int[widgets.length];
	boolean busy = false;

	if (sections != null) {
	    for (i = 0; i < sections.length; i++) {
		if (sections[i].menusFromServer == 1) {
		    busy = true;
		} else if (sections[i].menuItems != null) {
		    TreeNode[] subItems = sections[i].menuItems;
		    for (int m = 0; m < subItems.length; m++) {
			if (subItems[m].kind == 2)
			    busy = true;
		    }
		}
	    }
	}

	// Entry count at [4], then per entry: 'U', name, '\0', then either
	// 0x81 text '\0' or 0x80 and a 16-bit value, closed by 'V'
	int totalValues = (packet.length > 4) ? packet[4] : 0;
	int pointer = 5;
	for (i = 0; i < totalValues; i++) {
	    if (pointer >= packet.length)
		break;
	    if (packet[pointer++] == 'U') {
		name = new String();
		int k = 0;
		while ((pointer < packet.length) &&
		    (packet[pointer] != '\u0000') &&
		    (k++ <= 256)) {
		    name = name + packet[pointer];
		    pointer++;
		}

		if ((k > 256) || (pointer + 1 >= packet.length))
		    break;
		pointer++;
		if (packet[pointer] == 129) {
		    text = new String();
		    k = 0;
		    pointer++;
		    while ((pointer < packet.length) &&
			(packet[pointer] != '\u0000') &&
			(k++ <= 256)) {
			text = text + packet[pointer];
			pointer++;
		    }

		    if ((k > 256) || (pointer >= packet.length))
			break;
		    pointer++;
		    setTextValue(name, text);
		} else if (packet[pointer] == 128) {
		    pointer++;
		    if (pointer + 1 >= packet.length)
			break;
		    value = packet[pointer++] << 8;
		    value |= packet[pointer++];

		    boolean visible = false;
		    for (int m = 0; m < widgets.length; m++) {
			if (widgets[m].getTypeName().equals("ImageBox")) {
			    if (widgets[m].label.equals(name)) {
				visible = true;
				if ((value == 1) &&
				    (idsTotal < imageIds.length)) {
				    ImageElement ie =
					(ImageElement)widgets[m];
				    imageIds[idsTotal++] = ie.imageId;
				}
			    }
			}
		    }

		    if (visible == false)
			setProgressValue(name, value);
		}

		if ((pointer >= packet.length) ||
		    (packet[pointer++] != 'V'))
		    break;
	    }
	}

	if (idsTotal > 0) {
	    pendingIds = new int[idsTotal];
	    for (int m = 0; m < idsTotal; m++)
		pendingIds[m] = imageIds[m];

	    synchronized(eventLock) {
		IntHolder ih = new IntHolder(1);
		events.addElement(ih);
	    }
	}

	if (busy) {
	    synchronized(eventLock) {
		IntHolder ih = new IntHolder(0);
		events.addElement(ih);
	    }
	}
    }

    private void setTextValue(String targetName, String dataToSet)
    {
	for (int i = 0; i < widgets.length; i++) {
	    if (!widgets[i].getTypeName().equals("TextBox"))
		continue;

	    if (widgets[i].label.equals(targetName)) {
		ScrollingTextField stfTarget =
		    (ScrollingTextField)widgets[i];
		stfTarget.text = dataToSet;
		return;
	    }
	}
    }

    private void setProgressValue(String targetName, int value)
    {
	for (int i = 0; i < widgets.length; i++) {
	    if (!widgets[i].getTypeName().equals("ProgressBar"))
		continue;

	    if (widgets[i].label.equals(targetName)) {
		ProgressBar pb = (ProgressBar)widgets[i];
		if (!pb.dragging) {
		    if (System.currentTimeMillis() - pb.timestamp
			    > 2000L) {
			pb.percent = value;
		    }
		}
		return;
	    }
	}
    }

    public final void onMenus(char[] buffer)
    {
	busy = false;
	int menuTotal = (buffer.length > 4) ? buffer[4] : 0;
	if (menuTotal > 0) {
	    char[] menu = new char[buffer.length];
	    System.arraycopy(buffer, 0, menu, 0, buffer.length);

	    Thread menuHandler =
		new Thread(new MenuLoader(this, menu));
	    menuHandler.start();
	}
    }

    protected final void setItems(String name, TreeNode[] items)
    {
	if (sections != null) {
	    for (int i = 0; i < sections.length; i++) {
		if (sections[i].title.equals(name))
		    sections[i].menuItems = items;
	    }
	}
    }

    protected final void setSubItems(String name, int type,
	TreeNode[] items)
    {
	if (sections != null) {
	    for (int i = 0; i < sections.length; i++) {
		if (!sections[i].title.equals(name))
		    continue;

		if (sections[i].menuItems != null) {
		    TreeNode[] subItems = sections[i].menuItems;
		    for (int m = 0; m < subItems.length; m++) {
			if (subItems[m].size == type)
			    subItems[m].children = items;
		    }
		}
	    }
	}
    }

    protected final void pointerPressed(int x, int y)
    {
	pressedButton = null;
	for (int i = 0; (buttons != null) && (i < buttons.length); i++) {
	    Widget widget = buttons[i];
	    boolean found = false;
	    if ((x >= widget.left) && (x <= widget.left + widget.width)) {
		if ((y >= widget.top) && (y <= widget.top + widget.height))
		    found = true;
	    }

	    if (found == true)
		pressedButton = buttons[i];
	}

	if (pressedButton != null) {
	    pressedButton.pressed = true;
	    handleKey(pressedButton.keyCode);
	    repaint();
	    return;
	}

	for (int i = 0; i < widgets.length; i++) {
	    if (!widgets[i].getTypeName().equals("ProgressBar"))
		continue;

	    ProgressBar pb =
		(ProgressBar)widgets[i];
	    if (pb.icon != null) {
		if ((x > (pb.iconOffsetX - 2)) &&
		    (x < (pb.iconOffsetX + pb.icon.getWidth() + 2))) {
		    if ((y > (pb.iconOffsetY - 2)) &&
			(y < (pb.iconOffsetY + pb.icon.getHeight() + 2))) {
			pb.dragging = true;
			pb.dragX = x;
			pb.dragY = y;
			pb.iconX = pb.iconOffsetX;
			pb.iconY = pb.iconOffsetY;
		    }
		}
	    }
	}
    }

    protected final void pointerReleased(int x, int y)
    {
	if (pressedButton != null) {
	    pressedButton.pressed = false;
	    keyHeld = false;
	    if (repeatTimer != null)
		repeatTimer.cancel();

	    sendKey(heldKey, false);
	}

	pressedButton = null;
	for (int i = 0; i < widgets.length; i++) {
	    if (!widgets[i].getTypeName().equals("ProgressBar"))
		continue;

	    ProgressBar pb =
		(ProgressBar)widgets[i];

	    pb.dragging = false;
	}
    }

    protected final void pointerDragged(int x, int y)
    {
	for (int i = 0; i < widgets.length; i++) {
	    if (!widgets[i].getTypeName().equals("ProgressBar"))
		continue;

	    ProgressBar pb = (ProgressBar)widgets[i];
	    if (!pb.dragging)
		continue;

	    if (System.currentTimeMillis() - pb.timestamp >
		100L) {
		if (pb.vertical) {
		    int trackTop =
			pb.top + pb.padding - pb.icon.getHeight()/2;
		    int trackBottom =
			pb.top + pb.barHeight - pb.icon.getHeight()/2;

		    if (y > pb.dragY) {
			if ((pb.iconY + (y - pb.dragY)) < trackBottom)
			    pb.iconY += y - pb.dragY;
			else
			    pb.iconY = trackBottom;
		    } else if(y < pb.dragY) {
			if ((pb.iconY - (pb.dragY - y)) > trackTop)
			    pb.iconY -= pb.dragY - y;
			else
			    pb.iconY = trackTop;
		    }

		    int iconMiddle =
			pb.iconY + pb.icon.getHeight()/2;
		    pb.percent =
			100 - ((iconMiddle -
			(pb.top + pb.padding)) * 100 / pb.barHeight);
		    pb.timestamp = System.currentTimeMillis();
		    pb.controller.sendValue(pb.valueId,
			pb.percent);
		} else {
		    int trackLeft =
			pb.left + pb.padding - pb.icon.getWidth()/2;
		    int trackRight =
			pb.left + pb.barWidth - pb.icon.getWidth()/2;

		    if (x > pb.dragX) {
			if ((pb.iconX + (x - pb.dragX)) < trackRight)
			    pb.iconX += x - pb.dragX;
			else
			    pb.iconX = trackRight;
		    } else if(x < pb.dragX) {
			if ((pb.iconX - (pb.dragX - x)) > trackLeft)
			    pb.iconX -= pb.dragX - x;
			else
			    pb.iconX = trackLeft;
		    }

		    int iconMiddle = pb.iconX +
			pb.icon.getWidth()/2;
		    pb.percent = (iconMiddle -
			(pb.left + pb.padding)) * 100 / pb.barWidth;
		    pb.timestamp = System.currentTimeMillis();
		    pb.controller.sendValue(pb.valueId,
			pb.percent);
		}

		pb.dragX = x;
		pb.dragY = y;
	    }

	    repaint();
	}
    }

}
