package unnamed;

import incendo.vectir.wifiremote.ui.WiFiMidlet;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * Canvas screen that is drawn remotely from frame buffer updates.
 * The canvas screen also sends key events back to the server.
 * 
 */
public final class RemoteCanvas extends Canvas implements RemoteScreen, CommandListener {
	
	private WiFiMidlet midlet;
	private String profileName = null;
	private Image background = null;
	private Timer keyTimer = null;
	private CanvasKeyRepeatTask keyTask;
	private Timer pointerTimer = null;
	private TimeoutTask pointerTask;
	private FormElement[] menuItems;
	private MenuScreen menuScreen = new MenuScreen(1);
	protected javax.microedition.lcdui.TextBox textBox;
	private int heldKey;
	private boolean keyHeld = false;
	private int backKey = Canvas.KEY_STAR;
	private String title = "";
	private boolean timedOut = false;
	protected Display display;
	private long firstPaintTime = 0;
	private Image primaryImage;
	private Image altImage;
	private Image nextImage, cornerImage;
	private int primaryImageX, primaryImageY, altImageX, altImageY, nextImageX, nextImageY;
	protected boolean pointerPending;
	protected boolean dragging;
	protected int lastPointerX, lastPointerY;
	private int canvasWidth, canvasHeight;
	private boolean painting = false;
	
	private boolean landscape = false, keySetOpen = false;
	
	protected static final Command okCommand = new Command("OK", Command.OK, 0);
	protected static final Command backCommand = new Command("Back", Command.BACK, 0);
	
	/**
	 * Constructor for RemoteCanvas. If the running device supports touch events,
	 * also loads the needed images for touch buttons.
	 * @param _d The Display to show the screen on
	 * @param profile Profile name, sent with each event
	 * @param leftImage Image with the arrow and action buttons
	 * @param topright Image shown in the top right corner, may be null
	 * @param vertImage Image shown while the virtual key set is open
	 * @param horImage Image of the button that opens the virtual key set
	 */
	public RemoteCanvas(Display _d, String profile, String leftImage, String topright,
			String vertImage, String horImage) {
		super();
		display = _d;
		profileName = profile;
		// Full screen mode can change the reported size, so width and height are read after it and
		// again at the end of the constructor.
		setFullScreenMode(true);
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		if(hasPointerEvents()) {
			try {
				// primary image is shown while the virtual key set is closed
				primaryImage = Image.createImage(leftImage);
				// alternative image is shown when virtual keyset is shown
				altImage = Image.createImage(vertImage);
				// next image is shown when virtual key set can be accessed
				nextImage = Image.createImage(horImage);
				if(topright != null) {
					cornerImage = Image.createImage(topright);
				}
			} catch (Exception e) {

			}
		}
		pointerPending = false;
		canvasWidth = getWidth();
		canvasHeight = getHeight();
	}
	
	/**
	 * Enables landscape mode, if the running device supports touch
	 * events and the display is wider than it is tall.
	 * The value landscape is switched to __true__ and a keyevent sent.
	 */
	public final void enableLandscape() {
		if(hasPointerEvents() && canvasWidth > canvasHeight) {
			landscape = true;
			// The same key code is sent whenever the orientation flag changes, here and in
			// sizeChanged.
			sendKeyEvent(20488);
		}
	}
	
	protected final void paint(Graphics g) {
		if(background != null) {
			g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);
			// The title bar on non-touch devices shows only for about one second, counted from the
			// first paint that has a background.
			if(firstPaintTime == 0) {
				firstPaintTime = System.currentTimeMillis();
			} else {
				if(System.currentTimeMillis() - firstPaintTime > 1000) {
					timedOut = true;
				}
			}
			if(!timedOut && !hasPointerEvents()) {
				int startX = getWidth()/2;
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, getWidth(), 38);
				g.setColor(255, 255, 255);
				g.drawString(title, startX, 4, Graphics.HCENTER|Graphics.TOP);
			}
			
			if(!keySetOpen && primaryImage != null) {
				// These coordinates are written here and read by pointerPressed, so touch hit
				// tests use the last painted positions. Before the first paint they are 0.
				primaryImageX = (canvasWidth - primaryImage.getWidth()) - 2;
				primaryImageY = (canvasHeight - primaryImage.getHeight()) - 2;
				g.drawImage(primaryImage, primaryImageX, primaryImageY, 
						Graphics.TOP|Graphics.LEFT);
			}
			
			if(!keySetOpen && nextImage != null) {
				nextImageX = (canvasWidth - nextImage.getWidth()) -4;
				// The next button sits 2 pixels above the primary image, so the primary image
				// position must be worked out first.
				nextImageY = primaryImageY - nextImage.getHeight() - 2;
				g.drawImage(nextImage, nextImageX, nextImageY,
						Graphics.TOP|Graphics.LEFT);
			}
			
			if(keySetOpen && altImage != null) {
				altImageX = (canvasWidth - altImage.getWidth()) - 2;
				altImageY = (canvasHeight - altImage.getHeight()) - 2;
				g.drawImage(altImage, altImageX, altImageY, Graphics.TOP|Graphics.LEFT);
			}
			
			if(cornerImage != null) {
				g.drawImage(cornerImage, canvasWidth - cornerImage.getWidth(), 0,
						Graphics.TOP|Graphics.LEFT);
			}
		}
	}
	
	public final void setBackgroundImage(Image aBg) {
		// The painting flag drops an image that arrives while another call is still inside this
		// method. A null image is ignored.
		if(aBg != null && !painting) {
			painting = true;
			background = aBg;
			repaint();
			painting = false;
		}
	}
	
	public final void setBackKey(int aBack) {
		// 65535 means the back action is offered as a command instead of a key
		if(aBack != 65535) {
			backKey = aBack;
		} else {
			addCommand(backCommand);
			setCommandListener(this);
		}
	}
	
	public final void setMidlet(WiFiMidlet aMid) {
		midlet = aMid;
	}
	
	protected final void sendKeyEvent(int keyCode) {
		Attribute attr = new Attribute(1, profileName, keyCode);
		midlet.handleCommand(attr);
	}
	
	private void sendBackCommand(String label) {
		Attribute attr = new Attribute(3, profileName, label);
		midlet.handleCommand(attr);
	}
	
	private void sendText(String text) {
		Attribute attr = new Attribute(2, profileName, text);
		midlet.handleCommand(attr);
	}
	
	private void resumeFrames() {
		Attribute attr = new Attribute(7, profileName);
		midlet.handleCommand(attr);
	}
	
	protected final void sendTouch(int anX, int anY) {
		Attribute attr = new Attribute(profileName, 13, anX, anY);
		midlet.handleCommand(attr);
	}
	
	public final void setMenuItems(FormElement[] items) {
		menuItems = items;
		FormElement item;
		// If several elements have type 0, the last one sets the title. A null array or element
		// would throw here.
		for(int i = 0; i < menuItems.length; i++) {
			item = menuItems[i];
			// Set title to be menu title
			if(item.variant == 0) {
				title = item.text;
			}
		}
	}
	
	public final void handleScreenCommand(int key, MenuScreen menu) {
		// Only the menu owned by this canvas is handled. Key 1 returns to the canvas and asks the
		// server for frames again.
		if(menu == menuScreen) {
			if(key == 1) {
				display.setCurrent(this);
				resumeFrames();
			}
		}
	}
	
	public final void commandAction(Command comm, Displayable disp) {
		if(disp == textBox) {
			if(comm == okCommand) {
				String text;
				// Empty text is not sent, but the canvas and the frame request still follow.
				if((text = textBox.getString()).length() > 0) {
					sendText(text);
				}
				display.setCurrent(this);
				resumeFrames();
			} else if(comm == backCommand) {
				display.setCurrent(this);
				resumeFrames();
			}
		} else if(comm == backCommand) {
			sendBackCommand("Back");
		}
	}
	
	protected final void keyPressed(int key) {
		// The back key is checked first, so it works even while another key is held.
		if(key == backKey) {
			sendBackCommand("Back");
		} else if(!keyHeld) {
			boolean handledKey = false;
			int aIndex;
			FormElement anElem;
			if(menuItems != null) {
				// The loop does not stop at the first match, so every element with the same key
				// code is handled and each sends its own event.
				for(aIndex = 0; aIndex < menuItems.length; aIndex++) {
					if(menuItems[aIndex] != null
							&& (anElem = menuItems[aIndex]).defaultValue == key) {
						// A matching key is reported to the server before its element is handled
						handledKey = true;
						Attribute attr = new Attribute(6, profileName);
						midlet.handleCommand(attr);
						if(anElem.variant == 0) {
							menuScreen.setTitle(anElem.text);
							menuScreen.setColors(anElem.normalColor,
													anElem.focusColor,
													anElem.focusColor,
													anElem.focusColor);
							menuScreen.setRows(anElem.caption);
							Font font =	Font.getFont(anElem.rowFont.face, 
										anElem.rowFont.style | anElem.rowFont.styleFlags,
										anElem.rowFont.size);
							menuScreen.setItemFont(font);
							Font smFont = Font.getFont(anElem.titleFont.face,
										anElem.titleFont.style | anElem.titleFont.styleFlags,
										anElem.titleFont.size);
							menuScreen.setTitleFont(smFont);
							menuScreen.setText(anElem.format);
							menuScreen.setMaxLength(anElem.width);
							menuScreen.setTitleAlignment(anElem.horizontalAlign);
							menuScreen.setItemAlignment(anElem.verticalAlign);
							menuScreen.setLabel(anElem.label);
							menuScreen.setSelectedIndex(anElem.currentValue);
							menuScreen.setCommandTarget(this);
							menuScreen.open();
							display.setCurrent(menuScreen);
						} else if(anElem.variant == 1) {
							TitledTextBoxOpener opener = 
								new TitledTextBoxOpener(this, anElem.text);
							opener.start();
						}
					}
				}
			}
			// A key with no menu element is repeated: the task starts at once and runs every 150
			// ms until release cancels the timer.
			if(!handledKey) {
				keyHeld = true;
				heldKey = key;
				keyTimer = new Timer();
				keyTask = new CanvasKeyRepeatTask(this, this);
				keyTimer.schedule(keyTask, 0, 150);
			}
		}
	}
	
	/**
	 * This static accessor lets the polling task read the held key.
	 */
	static int getHeldKey(RemoteCanvas aPointer) {
		return aPointer.heldKey;
	}
	
	protected final void keyReleased(int key) {
		keyHeld = false;
		if(keyTimer != null) {
			keyTimer.cancel();
		}
	}
	
	protected final void pointerPressed(int x, int y) {
		lastPointerX = x;
		lastPointerY = y;
		
		// Arrow keys
		int keyCode;
		
		// Only one key can be held at a time, and if virtual key set is open, no other keys
		// can be used
		if(!keyHeld && !keySetOpen) {
			// Hit zones are pixel offsets inside the primary image, with strict bounds. For
			// example, up covers x from primaryImageX+51 to +80 and y from +1 to +24.
			if(x > primaryImageX + 50 && x < primaryImageX + 81
					&& y > primaryImageY && y < primaryImageY + 25) {
				keyCode = 20480;
				heldKey = keyCode;
				keyHeld = true;
			}
			if(x > primaryImageX + 50 && x < primaryImageX + 81
					&& y > primaryImageY + 55 && y < primaryImageY + 80) {
				keyCode = 20481;
				heldKey = keyCode;
				keyHeld = true;
			}
			if(x > primaryImageX + 23 && x < primaryImageX + 50
					&& y > primaryImageY + 25 && y < primaryImageY + 55) {
				keyCode = 20482;
				heldKey = keyCode;
				keyHeld = true;
			}
			if(x > primaryImageX + 80 && x < primaryImageX + 108
					&& y > primaryImageY + 25 && y < primaryImageY + 55) {
				keyCode = 20483;
				heldKey = keyCode;
				keyHeld = true;
			}
			// Action buttons
			if(x > primaryImageX + 132 && x <= primaryImageX + 160
					&& y > primaryImageY && y < primaryImageY + 36) {
				keyCode = 20484;
				heldKey = keyCode;
				keyHeld = true;
			}
			if(x > primaryImageX + 132 && x <= primaryImageX + 160
					&& y > primaryImageY + 49 && y < primaryImageY + 80) {
				keyCode = 20485;
				heldKey = keyCode;
				keyHeld = true;
			}
			
			// The polling task starts only if some arrow or action zone matched.
			if(keyHeld) {
				keyTimer = new Timer();
				keyTask = new CanvasKeyRepeatTask(this, this);
				keyTimer.schedule(keyTask, 0, 150);
			}
		}
		
		// Virtual key set buttons
		
		if(!keyHeld && !keySetOpen) {
			if(x > primaryImageX && x <= primaryImageX + 28
					&& y > primaryImageY + 50 && y < primaryImageY + 80) {
				TitledTextBoxOpener opener = new TitledTextBoxOpener(this, "Send text");
				opener.start();
				keyHeld = true;
			}
			if(x > primaryImageX + 107 && x <= primaryImageX + 129
					&& y > primaryImageY + 49 && y < primaryImageY + 80) {
				sendKeyEvent(65528);
				keyHeld = true;
			}
			if(x > primaryImageX && x <= primaryImageX + 28
					&& y > primaryImageY && y < primaryImageY + 30) {
				// These two buttons each send a single event at the last pointer position.
				Attribute attr = new Attribute(profileName,
						16, lastPointerX, lastPointerY);
				midlet.handleCommand(attr);
				keyHeld = true;
			}
			if(x > primaryImageX + 107 && x <= primaryImageX + 129
					&& y > primaryImageY && y < primaryImageY + 30) {
				Attribute attr = new Attribute(profileName,
						17, lastPointerX, lastPointerY);
				midlet.handleCommand(attr);
				keyHeld = true;
			}
			// If nextImage failed to load, this dereference throws. Opening the key set swaps
			// which image paint draws.
			if(x > nextImageX && x < nextImageX + nextImage.getWidth()
					&& y > nextImageY && y < nextImageY + nextImage.getHeight()) {
				keySetOpen = true;
				keyHeld = true;
			}
		}
		if(!keyHeld && keySetOpen) {
			if(x > altImageX && x < altImageX + altImage.getWidth()
					&& y > altImageY && y < altImageY + altImage.getHeight()) {
				keySetOpen = false;
				keyHeld = true;
			}
		}
		boolean handled = false;
		// The corner zone counts as a back press and takes priority over the delayed tap.
		if(!keyHeld && cornerImage != null) {
			if(x > canvasWidth - cornerImage.getWidth() 
					&& y < cornerImage.getHeight()) {
				handled = true;
				sendBackCommand("Back");
			}
		}
		
		// A touch outside the buttons, or anywhere on the primary image while the key set is open,
		// waits 150 ms. If released first, it is sent as a tap at the press point. Otherwise the
		// timeout task takes over.
		if(!keyHeld && !pointerPending && !handled) {
			boolean initTimeout = false;
			if(x >= primaryImageX && y >= primaryImageY 
					&& x <= primaryImageX + primaryImage.getWidth()
					&& y <= primaryImageY + primaryImage.getHeight()) {
				if(keySetOpen) {
					initTimeout = true;
				}
			} else {
				initTimeout = true;
			}
			
			if(initTimeout) {
				pointerPending = true;
				pointerTimer = new Timer();
				pointerTask = new TimeoutTask(this, this);
				pointerTimer.schedule(pointerTask, 150);
			}
		}
	}
	
	protected final void pointerReleased(int x, int y) {
		keyHeld = false;
		if(keyTimer != null) {
			keyTimer.cancel();
		}
		if(pointerTimer != null) {
			pointerTimer.cancel();
		}
		// A drag sends its end point on release. A pending tap sends the press coordinates
		// instead, not the release point.
		if(dragging) {
			Attribute attr = new Attribute(profileName, 14, x, y);
			midlet.handleCommand(attr);
		} else if(pointerPending) {
			Attribute attr = new Attribute(profileName, 15,
									lastPointerX, lastPointerY);
			midlet.handleCommand(attr);
		}
		pointerPending = false;
		dragging = false;
	}
	
	protected final void pointerDragged(int x, int y) {
		// Drag events go out only after the dragging flag has been set, which this class never
		// does itself.
		if(dragging) {
			Attribute attr = new Attribute(profileName, 11, x, y);
			midlet.handleCommand(attr);
		}
	}
	
	protected final void sizeChanged(int w, int h) {
		// A square size and devices without touch never change orientation. The stored size
		// updates only when orientation flips.
		if(h != w && hasPointerEvents()) {
			boolean newLandscape = false;
			if(w > h) {
				newLandscape = true;
			}
			if(newLandscape != landscape) {
				landscape = newLandscape;
				sendKeyEvent(20488);
				canvasWidth = w;
				canvasHeight = h;
			}
		}
	}
}
