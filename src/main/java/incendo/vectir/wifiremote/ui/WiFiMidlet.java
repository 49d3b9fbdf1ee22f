package incendo.vectir.wifiremote.ui;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

import unnamed.Attribute;
import unnamed.ColorSpec;
import unnamed.MenuSection;
import unnamed.ControlScreen;
import unnamed.DeviceInfo;
import unnamed.FormElement;
import unnamed.Message;
import unnamed.MessageDispatcher;
import unnamed.MessageTransport;
import unnamed.DisconnectTask;
import unnamed.ProtocolParser;
import unnamed.RemoteCanvas;
import unnamed.ServerSession;
import unnamed.SettingsStore;
import unnamed.SocketTransport;
import unnamed.SplashCanvas;
import unnamed.TreeNode;
import unnamed.Widget;

public class WiFiMidlet extends MIDlet implements CommandListener {

	private static String version = "1.2.0";
    private static int protocolVersion = 4;
    
	private boolean paused = false;

	public List mainMenu;
	private List profileList;
	private List serverList;
	private List settingsList;
	private Form connectForm;
	private Form disconnectForm;
	private Form downloadForm;
	private Form helpForm;
    private Form logForm;
    private Form wifiSettingsForm;
    private List appSettingsList;

	private Alert reconnectAlert;
    private Alert appSaveAlert;
    private Alert wifiSaveAlert;
    
	private Ticker ticker;
	private Command exitCommand;
	private Command cancelCommand;
    private Command backCommand;
    private Command okCommand;
    private Command yesCommand;
    private Command noCommand;
    
    private ServerSession connection = null;
	private RemoteCanvas desktopNav = null;
	private ControlScreen remoteScreen = null;
    private int frameType;
	private String selectedProfile;
    private int screenWidth;
    private int screenHeight;
	private boolean wasConnected = false;
	public boolean suspended = false;
	private boolean navVisible = false;
    private SplashCanvas splashScreen = null;
    private String[] logLines = new String[20];
    private int logCount = 0;
    // Records: 1 suspend enabled, 2 auto-connect enabled, 3 has connected,
    // 4 server IP, 5/6 custom port flag/value, 7/8 password flag/value
    private SettingsStore settingsStore;
    private TextField serverIpField;
    private TextField portField;
    private TextField passwordField;
    private boolean connectPending = false;
    private boolean pointerEvents = false;

    public WiFiMidlet() {
	}

	public final void onSplashFinished() {
		this.screenWidth = this.splashScreen.getWidth();
		this.screenHeight = this.splashScreen.getHeight();
        this.pointerEvents = this.splashScreen.hasPointerEvents();
        
		if (settingsStore.readRecord(2).equals("True") &&
            settingsStore.readRecord(3).equals("True")) {
            createMainMenu();
            createConnection();
		} else {
            showScreen(null, createMainMenu());
        }
	}

    private boolean createConnection() {
		boolean success = true;
		try {
			this.connection = new ServerSession(version, protocolVersion, screenWidth, screenHeight);
			this.connection.midlet = this;
			this.connection.serverAddress = settingsStore.readRecord(4);
            if (settingsStore.readRecord(5).equals("True")) {
    			this.connection.port = settingsStore.readRecord(6);
            } else {
    			this.connection.port = null;
            }
            if (settingsStore.readRecord(7).equals("True")) {
    			this.connection.password = settingsStore.readRecord(8);
            } else {
    			this.connection.password = null;
            }
			connectToServer();
		} catch (Exception e) {
			success = false;
			showError("Connection error - " + e.getMessage());
		}
        return success;
	}

    private void showScreen(Alert alert, Displayable screen) {
		Display display = Display.getDisplay(this);
        if (alert == null) {
            display.setCurrent(screen);
        } else {
            display.setCurrent(alert, screen);
        }
    }

    public void commandAction(Command command, Displayable screen) {
        if (command == this.exitCommand) {
            exitApp();
        } else if (screen == this.mainMenu) {
            if (command == List.SELECT_COMMAND) {
                String menuItem = this.mainMenu.getString(this.mainMenu.getSelectedIndex());
                if (menuItem != null) {
                    if (menuItem.equals("Connect to server")) {
                        if (settingsStore.readRecord(3).equals("False") || 
                            settingsStore.readRecord(4).length() == 0) {
                            connectPending = true;
                            showScreen(null, createWifiSettingsForm());
                        } else {
                            createConnection();
                        }
                    } else if (menuItem.equals("Disconnect")) {
                        this.disconnectForm = new Form("Disconnecting");
                        this.disconnectForm.append("Disconnecting from server...");
                        this.disconnectForm.addCommand(getExitCommand());
                        this.disconnectForm.setCommandListener(this);
                        showScreen(null, this.disconnectForm);
                        if (this.connection != null) {
                            (new Thread(new DisconnectTask(connection))).start();
                        }
                    } else if (menuItem.equals("Profiles")) {
                        if (this.profileList != null) {
                            showScreen(null, this.profileList);
                        }
                    } else if (menuItem.equals("Log")) {
                        showScreen(null, createLogForm());
                    } else if (menuItem.equals("Settings")) {
                        showScreen (null, getSettingsList());
                    } else if (menuItem.equals("Help")) {
                        if (this.helpForm == null) {
                            this.helpForm = new Form("Help");
                            this.helpForm.append("Please check: \n1. Server IP Address is correct \n2. Phone WiFi is enabled \n3. WiFi is activated in Vectir PC software \n4. Phone is connected to correct network \nSee www.remote-help.example/support/ for more help.");
                            this.helpForm.addCommand(getBackCommand());
                            this.helpForm.setCommandListener(this);
                        }
                        showScreen(null, this.helpForm);
                    } else if (menuItem.equals("Exit")) {
                        exitApp();
                    }
                }
            }
        } else if (screen == appSettingsList) {
            if (command == cancelCommand) {
                boolean changed = false;
                boolean[] flags = new boolean[2];
                appSettingsList.getSelectedFlags(flags);
                if (!settingsStore.readRecord(2).equals((flags[0] ? "True" : "False"))) {
                    changed = true;
                }
                if (!settingsStore.readRecord(1).equals((flags[1] ? "True" : "False"))) {
                    changed = true;
                }
                if (changed == false) {
                    showScreen(null, getSettingsList());
                } else {
                    this.appSaveAlert = createSaveAlert();
                    showScreen(this.appSaveAlert, getSettingsList());
                }
            } else if (command == okCommand) {
                saveAppSettings();
                showScreen(null, createMainMenu());
            }
            
        } else if (screen == settingsList) {
            if (command == List.SELECT_COMMAND) {
                String menuItem = settingsList.getString(settingsList.getSelectedIndex());
                if (menuItem != null) {
                    if (menuItem.equals("WiFi")) {
                        connectPending = false;
                        showScreen(null, createWifiSettingsForm());
                    } else if (menuItem.equals("Application")) {
                        this.appSettingsList = new List("Application Settings", List.MULTIPLE);
                        this.appSettingsList.append("Enable Auto-Connect", null);
                        this.appSettingsList.append("Enable Suspend", null);
                        boolean[] flags = new boolean[2];
                        if (settingsStore.readRecord(2).equals("True")) {
                            flags[0] = true;
                        } else {
                            flags[0] = false;
                        }
                        if (settingsStore.readRecord(1).equals("True")) {
                            flags[1] = true;
                        } else {
                            flags[1] = false;
                        }
                        this.appSettingsList.setSelectedFlags(flags);
                        this.appSettingsList.addCommand(getOkCommand());
                        this.appSettingsList.addCommand(getCancelCommand());
                        this.appSettingsList.setCommandListener(this);
                        showScreen(null, this.appSettingsList);
                    }
                }
            } else if (command == backCommand) {
                showScreen(null, createMainMenu());
            }
        } else if (screen == this.wifiSettingsForm) {
            if (command == this.cancelCommand) {
                boolean changed = false;
                if (!this.serverIpField.getString().equals(settingsStore.readRecord(4))) {
                    changed = true;
                }
                if (!this.portField.getString().equals(settingsStore.readRecord(6))) {
                    changed = true;
                }
                if (!this.passwordField.getString().equals(settingsStore.readRecord(8))) {
                    changed = true;
                }
                if (changed == true) {
                    this.wifiSaveAlert = createSaveAlert();
                    showScreen(this.wifiSaveAlert, getSettingsList());
                } else {
                    showScreen(null, getSettingsList());
                }
            } else if (command == okCommand) {
                if (validateWifiSettings() == true) {
                    saveWifiSettings();
                    if (connectPending == true) {
                        createConnection();
                    } else {
                        showScreen(null, createMainMenu());
                    }
                }
            }
        } else if (screen == this.reconnectAlert) {
            if (command == okCommand) {
                if (this.profileList != null) {
                    this.profileList.deleteAll();
                }
                createConnection();
            } else {
                showScreen(null, createMainMenu());
            }
        } else if (screen == this.appSaveAlert) {
            if (command == yesCommand) {
                saveAppSettings();
                showScreen(null, createMainMenu());
            } else {
                showScreen(null, getSettingsList());
            }
        } else if (screen == this.wifiSaveAlert) {
            if (command == yesCommand) {
                if (saveWifiSettings() == true) {
                    showScreen(null, createMainMenu());
                }
            } else {
                showScreen(null, getSettingsList());
            }
        } else if (screen == this.connectForm) {
            if (command == this.cancelCommand) {
                showScreen(null, createMainMenu());
            }
        } else if (screen == null) {
            if (command != List.SELECT_COMMAND && command == this.cancelCommand) {
                showScreen(null, createMainMenu());
            }
        } else if (screen == this.logForm) {
            if (command == backCommand) {
                showScreen(null, createMainMenu());
                this.logForm = null;
            }
        } else if (screen == this.helpForm) {
            if (command == backCommand) {
                showScreen(null, createMainMenu());
            }
        } else if (screen == this.profileList) {
            if (command == List.SELECT_COMMAND) {
                String profileName = this.profileList.getString(this.profileList.getSelectedIndex());
                if (profileName != null) {
                    if (this.downloadForm == null) {
                        this.downloadForm = new Form("Downloading profile");
                        this.downloadForm.append("Downloading profile...");
                        this.downloadForm.addCommand(getCancelCommand());
                        this.downloadForm.setCommandListener(this);
                    }
                    showScreen(null, this.downloadForm);
                    this.selectedProfile = profileName;
                    if (this.connection.transport != null) {
                        this.connection.transport.requestProfile(profileName);
                    }
                }
            } else if (command == backCommand) {
                showScreen(null, createMainMenu());
            }
        } else if (screen == this.downloadForm) {
            if (command == this.cancelCommand) {
                showScreen(null, this.profileList);
            }
        }
    }

    private Alert createSaveAlert() {
        Alert alert = new Alert("Save changes?", "Do you wish to save the changed settings?", null, AlertType.WARNING);
        alert.setCommandListener(this);
        if (this.yesCommand == null) {
            this.yesCommand = new Command("Yes", Command.OK, 0);
        }
        alert.addCommand(this.yesCommand);
        if (this.noCommand == null) {
            this.noCommand = new Command("No", Command.CANCEL, 0);
        }
        alert.addCommand(this.noCommand);
        alert.setTimeout(Alert.FOREVER);
        return alert;
    }

    private List createMainMenu() {
        this.mainMenu = new List("Menu", List.IMPLICIT);
        boolean connected = false;
        if (this.connection != null) {
            connected = this.connection.isStreaming();
        }
        if (connected == true) {
            this.mainMenu.append("Disconnect", null);
            this.mainMenu.append("Profiles", null);
        } else {
            this.mainMenu.append("Connect to server", null);
        }
        this.mainMenu.append("Settings", null);
        this.mainMenu.append("Log", null);
        this.mainMenu.append("Help", null);
        this.mainMenu.append("Exit", null);
        this.mainMenu.addCommand(this.getExitCommand());
        this.mainMenu.setCommandListener(this);
        return this.mainMenu;
    }

    private Form createWifiSettingsForm() {
        this.wifiSettingsForm = new Form("WiFi Settings");
        this.serverIpField = new TextField("Server IP Address:\n", "", 16, TextField.ANY);
        String serverIp = settingsStore.readRecord(4);
        this.serverIpField.setString(serverIp);
        this.wifiSettingsForm.append(this.serverIpField);
        this.wifiSettingsForm.append("Copy IP Address from Vectir WiFi server dialog on PC.\n");
        this.portField = new TextField("Custom Port (Optional):\n", "", 5, TextField.NUMERIC);
        String port = settingsStore.readRecord(6);
        this.portField.setString(port);
        this.wifiSettingsForm.append(this.portField);
        this.passwordField = new TextField("Password (Optional):\n", "", 16, TextField.PASSWORD);
        String password = settingsStore.readRecord(8);
        this.passwordField.setString(password);
        this.wifiSettingsForm.append(this.passwordField);
        this.wifiSettingsForm.addCommand(getOkCommand());
        this.wifiSettingsForm.addCommand(getCancelCommand());
        this.wifiSettingsForm.setCommandListener(this);
        return this.wifiSettingsForm;
    }

    private boolean saveWifiSettings() {
        boolean validConfiguration = false;
        if (validateWifiSettings() == true) {
            settingsStore.writeRecord(4, this.serverIpField.getString());
            if (this.portField.getString().length() > 0) {
                settingsStore.writeRecord(5, "True");
                settingsStore.writeRecord(6, this.portField.getString());
            } else {
                settingsStore.writeRecord(5, "False");
                settingsStore.writeRecord(6, "");
            }
            if (this.passwordField.getString().length() > 0) {
                settingsStore.writeRecord(7, "True");
                settingsStore.writeRecord(8, this.passwordField.getString());
            } else {
                settingsStore.writeRecord(7, "False");
                settingsStore.writeRecord(8, "");
            }
            validConfiguration = true;
        }
        return validConfiguration;
    }

    private void saveAppSettings() {
        boolean[] flags = new boolean[2];
        appSettingsList.getSelectedFlags(flags);
        if (flags[0] == true) {
            settingsStore.writeRecord(2, "True");
        } else {
            settingsStore.writeRecord(2, "False");
        }
        if (flags[1] == true) {
            settingsStore.writeRecord(1, "True");
        } else {
            settingsStore.writeRecord(1, "False");
        }
    }

    private boolean validateWifiSettings() {
        int count = 0;
        boolean validConfiguration = true;
        String ipAddress = this.serverIpField.getString();
        if (ipAddress.length() < 7 || ipAddress.length() > 15) {
            validConfiguration = false;
        } else {
            char[] digits = ipAddress.toCharArray();
            if (digits[0] == '.') {
                validConfiguration = false;
            } else {
                for (int i = 0; i < digits.length; i++) {
                    if (digits[i] == '.') {
                        count++;
                        if ((i < digits.length - 1) && (digits[i + 1] == '.')) {
                            validConfiguration = false;
                        }
                    } else {
                        if ((digits[i] < '0') || (digits[i] > '9')) {
                            validConfiguration = false;
                        }
                    }
                }
                if (count != 3) {
                    validConfiguration = false;
                }
            }
        }
        if (validConfiguration == false) {
            showWarning("Invalid IP address! Example of correct IP address: 192.168.67.2", this.wifiSettingsForm);
        } else {
            String port = this.portField.getString();
            if (port.length() > 0) {
                int portNumber = Integer.parseInt(port);
                if (portNumber < 1 || portNumber > 65535) {
                    validConfiguration = false;
                    showWarning("Custom port must be between 1 and 65535!", this.wifiSettingsForm);
                }
            }
        }
        if (validConfiguration == true) {
            String password = this.passwordField.getString();
            if (password.length() > 0) {
                if (password.length() < 4 || password.length() > 16) {
                    validConfiguration = false;
                    showWarning("Password must be between 4 and 16 characters long!", this.wifiSettingsForm);
                }
            }
        }
        return validConfiguration;
    }

    private List getSettingsList() {
		if (this.settingsList == null) {
            this.settingsList = new List("Settings", List.IMPLICIT);
            this.settingsList.append("WiFi", null);
            this.settingsList.append("Application", null);
			this.settingsList.addCommand(getBackCommand());
			this.settingsList.setCommandListener(this);
		}
		return this.settingsList;
	}

	private Command getExitCommand() {
		if (this.exitCommand == null) {
			this.exitCommand = new Command("Exit", Command.EXIT, 0);
		}
		return this.exitCommand;
	}
    
	private Command getCancelCommand() {
		if (this.cancelCommand == null) {
			this.cancelCommand = new Command("Cancel", Command.CANCEL, 0);
		}
		return this.cancelCommand;
	}

	private Command getBackCommand() {
		if (this.backCommand == null) {
			this.backCommand = new Command("Back", Command.BACK, 0);
		}
		return this.backCommand;
	}

	private Command getOkCommand() {
		if (this.okCommand == null) {
			this.okCommand = new Command("OK", Command.OK, 0);
		}
		return this.okCommand;
	}

	public final void onConnectionLost(String errorMsg) {
		if (this.profileList != null) {
			this.profileList.deleteAll();
		}
		if (this.connection != null) {
            this.connection.disconnect(false);
        }
		this.connection = null;
		if (this.remoteScreen != null) {
			this.remoteScreen.stop();
			this.remoteScreen = null;
        }
        this.desktopNav = null;
        try {
            Thread.sleep(200);
        } catch (Exception e) {
        }
        try {
            this.connection = new ServerSession(version, protocolVersion, screenWidth, screenHeight);
            this.connection.midlet = this;
        } catch (Exception e) {
        }
		if (errorMsg.equals("CloseRequest")) {
            showScreen(null, createMainMenu());
        } else {
            this.reconnectAlert = new Alert("Server connection", "The server connection has been lost. Select OK to reconnect.", null, AlertType.WARNING);
            this.reconnectAlert.setCommandListener(this);
            this.reconnectAlert.addCommand(getOkCommand());
            this.reconnectAlert.addCommand(getCancelCommand());
            this.reconnectAlert.setTimeout(Alert.FOREVER);
            showScreen(this.reconnectAlert, createMainMenu());
        }
	}

	private void connectToServer() {
		if (this.profileList != null) {
			this.profileList.deleteAll();
		}
		if (this.connectForm == null) {
			this.connectForm = new Form("Connecting to server...");
			this.connectForm.append("Connecting to server...");
			this.connectForm.addCommand(getCancelCommand());
			this.connectForm.setCommandListener(this);
		}
		showScreen(null, this.connectForm);
        ServerSession session = this.connection;
        session.transport = new SocketTransport();
        session.transport.setSession(session);
        String url = "socket://" + session.serverAddress + ":";
        // Without a custom port the default server port is used
        if (session.port != null) {
            url = url + session.port;
        } else {
            url = url + "58687";
        }
        session.transport.connect(url, session.clientVersion, session.protocolVersion, session.screenWidth, session.screenHeight, false, session.password, null);
	}

	public final void handlePacket(Message m) {
		if (m.code == 13) {
            Image img = m.image;
            if (this.desktopNav != null) {
                this.desktopNav.setBackgroundImage(img);
            }
		} else if (m.code == 15) {
            Image img = m.image;
            int imageId = m.imageId;
			if (this.remoteScreen == null) {
				return;
			}
			if (imageId == 0) {
				this.remoteScreen.setBackground(img);
                showScreen(null, this.remoteScreen);
				if (this.remoteScreen.getMode() > 0) {
					if (this.connection.transport != null) {
						this.connection.transport.sendCommand(this.remoteScreen.getTitle(), 70, 71);
					}
				} else if (this.remoteScreen.getSelection() > 0) {
					this.connection.requestLayout(this.remoteScreen.getTitle());
				}
			} else {
				this.remoteScreen.setImage(img, imageId);
			}
		} else if (m.code == 19) {
            char[] data = m.data;
            if (this.remoteScreen != null) {
                if (this.remoteScreen.isRunning()) {
                    this.remoteScreen.onMenus(data);
                }
            }
		} else {
			(new Thread(new MessageDispatcher(this, m))).start();
		}
	}

	public final void showMessage(String text) {
		Display display = Display.getDisplay(this);
		Displayable dsp = display.getCurrent();
		if (dsp.equals(null)) {
            ((List) null).append(text, null);
		}
	}

	public final void showWarning(String msg, Displayable currentMenu) {
		Alert alert = new Alert("Warning", msg, null, AlertType.WARNING);
		alert.setTimeout(Alert.FOREVER);
		showScreen(alert, currentMenu);
	}

	public final void showError(String msg) {
		Alert alert = new Alert("Error", msg, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
        showScreen(alert, this.mainMenu);
	}

	public final void onNoServicesFound() {
		showWarning("No services found", this.mainMenu);
	}

	public final void showServerSelection() {
		if (this.serverList == null) {
			this.serverList = new List("Select server", List.IMPLICIT);
		}
		this.serverList.setTitle("Select server");
		String tickerText = "Select Vectir server";
		if (this.ticker == null) {
			this.ticker = new Ticker("");
		}
		this.ticker.setString(tickerText);
		this.serverList.setTicker(this.ticker);
	}

	public final void replaceListItem(String oldItem, String newItem) {
		for (int i = 0; this.serverList != null && i < this.serverList.size(); i++) {
			if (this.serverList.getString(i).equals(oldItem)) {
                this.serverList.set(i, newItem, null);
            }
		}
	}

    public final void onConnected() {
        logMessage("Connected to server");
        settingsStore.writeRecord(3, "True");
        boolean requested;
        if (this.connection.transport != null) {
            char[] packet = new char[4];
            packet[0] = '\u0003';
            packet[1] = '\0';
            packet[2] = '\u0004';
            packet[3] = '1';
            requested = this.connection.transport.sendPacket(packet, 49, 50);
        } else {
            requested = false;
        }
        if (requested) {
            logMessage("Requesting profile list");
        } else {
            logMessage("Error requesting profile list");
        }
    }

	public final void onPasswordFailed() {
		showWarning ("Server password failed! Please enter the correct password in WiFi settings.", this.mainMenu);
	}

	public final void showProfiles(Vector panels) {
        if (this.profileList == null) {
            this.profileList = new List("Select profile", List.IMPLICIT);
            this.profileList.addCommand(getBackCommand());
            this.profileList.addCommand(getExitCommand());
            this.profileList.setCommandListener(this);
        }
        for (int i = 0; i < panels.size(); i++) {
            this.profileList.append(panels.elementAt(i).toString(), null);
        }
		showScreen(null, this.profileList);
	}

	public final void processFrame(char[] data) {
		if (data.length > 10 && (data[4] == 'P')) {
			this.frameType = data[5];
            int backKey = 65535;
            if (data[10] == 'b' && data.length > 14) {
                backKey = ((data[11] << 24) | (data[12] << 16) | (data[13] << 8) | data[14]);
            }
            switch (this.frameType) {
            case 1:
                this.remoteScreen = new ControlScreen(Display.getDisplay(this), this.selectedProfile);
				this.remoteScreen.setMidlet(this);
				if (data[6] == 'Q') {
					this.remoteScreen.setSelection(data[7]);
				}
				if (data[8] == 'W') {
					this.remoteScreen.setMode(data[9]);
				}
                this.remoteScreen.setBackKey(backKey);
				if (this.connection.transport != null) {
					this.connection.transport.sendRequest(this.remoteScreen.getTitle(), 0);
				}
                return;
            case 2:
				if (this.desktopNav == null) {
                    String closeButton = null;
                    if (DeviceInfo.getDeviceName().toLowerCase().indexOf("nokia") > -1) {
                        closeButton = "/incendo/vectir/wifiremote/ui/close-btn.png";
                    }
					this.desktopNav = new RemoteCanvas(Display.getDisplay(this), "Desktop", "/incendo/vectir/wifiremote/ui/desktop-nav.png", closeButton, "/incendo/vectir/wifiremote/ui/show-nav.png", "/incendo/vectir/wifiremote/ui/hide-nav.png");
					this.desktopNav.setMidlet(this);
				}
				this.desktopNav.enableLandscape();
                showScreen(null, this.desktopNav);
                this.desktopNav.setBackKey(backKey);
				this.connection.requestLayout(this.selectedProfile);
                this.navVisible = true;
                break;
            default:
                break;
            }
		}
	}

    public final void handleData(char[] data) {
        FormElement[] menuItems = null;
        Vector elems = new Vector();
        Vector mnuElems = new Vector();
        ProtocolParser.parseElements(data, elems, mnuElems);
		Widget[] widgets = new Widget[elems.size()];
        for (int i = 0; i < elems.size(); i++) {
            widgets[i] = (Widget)elems.elementAt(i);
        }
		if (mnuElems.size() > 0) {
            menuItems = new FormElement[mnuElems.size()];
            for (int i = 0; i < mnuElems.size(); i++) {
                menuItems[i] = (FormElement)mnuElems.elementAt(i);
            }
        }
        if (this.frameType == 1 && this.remoteScreen != null) {
			this.remoteScreen.setWidgets(widgets);
            if (menuItems != null) {
    			this.remoteScreen.setMenuEntries(menuItems);
            }
			this.connection.sendProfileShown(this.remoteScreen.getTitle(), true);
        } else if (this.frameType == 2) {
            if (menuItems != null) {
    			this.desktopNav.setMenuItems(menuItems);
            }
			this.connection.sendProfileShown(this.selectedProfile, true);
			this.connection.startFrames();
		}
    }

	public final void handleScreenUpdate(char[] data) {
        if (this.remoteScreen != null) {
            if (this.remoteScreen.isRunning()) {
                this.remoteScreen.handlePacket(data);
            }
        }
	}

	public final void parseScreenData(char[] data) {
		if (this.remoteScreen != null && this.remoteScreen.isRunning()) {
            if (data.length < 5) {
                return;
            }
            char count = data[4];
            if (count > data.length - 5) {
                return;
            }
            MenuSection[] controls = new MenuSection[count];
            int pos = 5;
            for (int i = 0; i < count; i++) {
                if (pos >= data.length) {
                    break;
                }
                if (data[pos++] == 'X') {
                    if (pos + 28 > data.length) {
                        break;
                    }
                    controls[i] = new MenuSection();
                    controls[i].key = (data[pos++] << 24) | (data[pos++] << 16) | (data[pos++] << 8) | data[pos++];
                    controls[i].top = (data[pos++] << 24) | (data[pos++] << 16) | (data[pos++] << 8) | data[pos++];
                    controls[i].focusColor = new ColorSpec(data[pos++], data[pos++], data[pos++], data[pos++]);
                    controls[i].normalColor = new ColorSpec(data[pos++], data[pos++], data[pos++], data[pos++]);
                    controls[i].textColor = new ColorSpec(data[pos++], data[pos++], data[pos++], data[pos++]);
                    controls[i].borderColor = new ColorSpec(data[pos++], data[pos++], data[pos++], data[pos++]);
                    controls[i].face = ProtocolParser.decodeFace(data[pos++]);
                    controls[i].style = ProtocolParser.decodeStyle(data[pos++]);
                    controls[i].size = ProtocolParser.decodeSize(data[pos++]);
                    controls[i].styleFlags = ProtocolParser.decodeStyleFlags(data[pos++]);
                    // Zero-terminated strings are limited to 100 characters
                    String name = new String();
                    int nameLength = 0;
                    for (; pos < data.length && data[pos] != '\0' && nameLength++ < 100; pos++) {
                        name = name + String.valueOf(data[pos]);
                    }
                    if (nameLength >= 100 || pos >= data.length) {
                        break;
                    }
                    controls[i].title = name;
                    pos++;
                    if (pos >= data.length) {
                        break;
                    }
                    if (data[pos++] == '\0') {
                        controls[i].menusFromServer = 0;
                        if (pos + 2 > data.length) {
                            break;
                        }
                        int itemCount = (data[pos++] << 8) | data[pos++];
                        if (itemCount > data.length - pos) {
                            break;
                        }
                        if (itemCount > 0) {
                            TreeNode[] items = new TreeNode[itemCount];
                            pos = ProtocolParser.parseMenuItems(pos, items, data);
                            controls[i].menuItems = items;
                        }
                    } else {
                        controls[i].menusFromServer = 1;
                    }
                    String text = new String();
                    int textLength = 0;
                    for (; pos < data.length && data[pos] != '\0' && textLength++ < 100; pos++) {
                        text = text + String.valueOf(data[pos]);
                    }
                    if (textLength >= 100 || pos >= data.length) {
                        break;
                    }
                    controls[i].subtitle = text;
                    pos++;
                    String tag = new String();
                    int tagLength = 0;
                    for (; pos < data.length && data[pos] != '\0' && tagLength++ < 100; pos++) {
                        tag = tag + String.valueOf(data[pos]);
                    }
                    if (tagLength >= 100 || pos >= data.length) {
                        break;
                    }
                    controls[i].footer = tag;
                    pos++;
                    if (pos + 5 > data.length) {
                        break;
                    }
                    controls[i].right = (data[pos++] << 24) | (data[pos++] << 16) | (data[pos++] << 8) | data[pos++];
                    if (data[pos++] != 'Y') {
                        break;
                    }
                }
            }
            this.remoteScreen.setSections(controls);
			if (this.remoteScreen.getSelection() > 0) {
				this.connection.requestLayout(this.remoteScreen.getTitle());
			}
        }
	}

	public final void handleCommand(Attribute cmd) {
		switch (cmd.type) {
		case 0:
			if (this.connection.transport != null) {
				this.connection.transport.sendValue(cmd.name, 112, cmd.value, cmd.label, cmd.hint);
			}
			return;
		case 1:
			if (this.connection.transport != null) {
				if (cmd.checked) {
					this.connection.transport.sendValue(cmd.name, 113, cmd.value, "true", null);
				} else {
					this.connection.transport.sendValue(cmd.name, 113, cmd.value, "false", null);
				}
			}
			return;
		case 2:
			if (this.connection.transport != null) {
				this.connection.transport.sendValue(cmd.name, 114, 0, cmd.defaultText, null);
			}
			return;
		case 3:
			if (cmd.textValue.equals("Back")) {
				showScreen(null, this.profileList);
				if (this.navVisible) {
					this.connection.sendProfileShown(this.selectedProfile, false);
					this.navVisible = false;
					this.connection.stopFrames();
					this.desktopNav = null;
					return;
				}
				if (this.remoteScreen != null) {
					this.remoteScreen.stop();
				}
				this.remoteScreen = null;
				this.connection.sendProfileShown(this.selectedProfile, false);
				return;
			}
			break;
		case 4:
			if (this.remoteScreen != null) {
				if (this.connection.transport != null) {
					String controlName = cmd.name;
					int length = 4 + controlName.length() + 1;
					char[] packet = new char[length];
					packet[0] = '\u0003';
					packet[1] = '\0';
					packet[2] = (char) length;
					packet[3] = 'C';
					int pos = 4;
					char[] nameChars = controlName.toCharArray();
					for (int i = 0; i < nameChars.length; i++) {
						packet[pos++] = nameChars[i];
					}
					packet[pos] = '\0';
					this.connection.transport.sendPacket(packet, 67, 68);
				}
				return;
			}
			break;
		case 5:
			if (this.connection.transport != null) {
				this.connection.transport.sendCommand(cmd.name, 72, 73);
			}
			return;
		case 6:
			this.connection.stopFrames();
			return;
		case 7:
			this.connection.startFrames();
			return;
		case 8:
			logMessage(cmd.text);
			return;
		case 9:
			if (this.connection.transport != null) {
				MessageTransport transport = this.connection.transport;
				int[] requestIds = cmd.intValues;
				transport.pendingRequests = requestIds;
				transport.requestIndex = 0;
				if (requestIds.length > 1) {
					transport.multiRequest = true;
					transport.sendRequest(cmd.name, requestIds[transport.requestIndex++]);
					break;
				}
				transport.multiRequest = false;
				transport.sendRequest(cmd.name, requestIds[0]);
			}
			break;
		case 10:
			this.connection.sendControlValue(cmd.name, cmd.firstInt, cmd.secondInt, 116);
			return;
		case 11:
			this.connection.sendControlValue(cmd.name, cmd.x, cmd.y, 65534);
			return;
		case 13:
			this.connection.sendControlValue(cmd.name, cmd.x, cmd.y, 65533);
			return;
		case 14:
			this.connection.sendControlValue(cmd.name, cmd.x, cmd.y, 65532);
			return;
		case 15:
			this.connection.sendControlValue(cmd.name, cmd.x, cmd.y, 65531);
			return;
		case 16:
			this.connection.sendControlValue(cmd.name, cmd.x, cmd.y, 65530);
			return;
		case 17:
			this.connection.sendControlValue(cmd.name, cmd.x, cmd.y, 65529);
			return;
		default:
			break;
		}
	}

	public final void logMessage(String msg) {
        if (this.logCount < logLines.length) {
            this.logLines[this.logCount] = msg;
            this.logCount++;
        } else {
            for (int i = 0; i < logLines.length - 1 ; i++) {
                this.logLines[i] = logLines[i + 1];
            }
            this.logLines[logLines.length - 1] = msg;
        }
	}

	private Form createLogForm() {
		this.logForm = new Form("Client Log");
		this.logForm.addCommand(getBackCommand());
		this.logForm.setCommandListener(this);
        for (int i = 0; i < logCount; i++) {
            this.logForm.append(logLines[i] + "\n");
        }
		return this.logForm;
	}
        
	private void exitApp() {
        showScreen(null, null);
		destroyApp(true);
        if (settingsStore != null) {
            settingsStore.close();
        }
        settingsStore.close();
		notifyDestroyed();
	}

	public void startApp() {
		if (paused == true) {
            try {
                this.connection = new ServerSession(version, protocolVersion, screenWidth, screenHeight);
                this.connection.midlet = this;
            } catch (Exception e) {
                showError("Resume error - " + e.getMessage());
            }
            if (this.wasConnected == true) {
                wasConnected = false;
                this.suspended = false;
                if (this.connection != null) {
                    createConnection();
                }
            } else {
                showScreen(null, createMainMenu());
            }
		} else {
			// Initialize settings store
            if (this.settingsStore == null) {
                this.settingsStore = new SettingsStore();
            }

        	Display display = Display.getDisplay(this);
            if (this.connection == null) {
                if (display != null) {
                    try {
						this.splashScreen = new SplashCanvas(display, 4000, Image.createImage("/incendo/vectir/wifiremote/ui/splash-wifi.png"));
						this.splashScreen.midlet = this;
                        showScreen(null, this.splashScreen);
                    } catch (Exception e) {
                    }
                }
            }
        }
		paused = false;
	}

	public void pauseApp() {
		if (this.connection != null) {
			this.wasConnected = this.connection.isStreaming();
			this.suspended = true;
            this.connection.disconnect(true);
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
            this.connection = null;
		}
		paused = true;
        if (settingsStore.readRecord(1).equals("False")) {
            exitApp();
        }
	}

	public void destroyApp(boolean unconditional) {
		if (this.connection != null) {
            this.connection.disconnect(true);
        }
		this.connection = null;
        try {
            Thread.sleep(400);
        } catch (Exception e) {
        }
	}

}
