import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class StrangeMaze extends MIDlet implements CommandListener {
    public int mode;

  public boolean hintsEnabled;
  public boolean unlocked;
  public boolean fastMode;
  public int counter;
  public boolean utf8;
  public static final byte TEXT_INDEX_0 = 0;
  public static final byte TEXT_INDEX_1 = 1;
  public static final byte TEXT_INDEX_2 = 2;
  public static final byte TEXT_INDEX_3 = 3;
  public static final byte TEXT_INDEX_4 = 4;
  public static final byte TEXT_INDEX_5 = 5;
  public static final byte TEXT_INDEX_6 = 6;
  public static final byte TEXT_INDEX_7 = 7;
  public static final byte TEXT_INDEX_8 = 8;
  public static final byte TEXT_INDEX_9 = 9;
  public static final byte TEXT_INDEX_10 = 10;
  public static final byte TEXT_INDEX_11 = 11;
  public static final byte TEXT_INDEX_12 = 12;
  public static final byte TEXT_INDEX_13 = 13;
  public static final byte TEXT_INDEX_14 = 14;
  public static final byte TEXT_INDEX_15 = 15;
  public static final byte TEXT_INDEX_16 = 16;
  public static final byte TEXT_INDEX_17 = 17;
  public static final byte TEXT_INDEX_18 = 18;
  public static final byte TEXT_INDEX_19 = 19;
  public static final byte TEXT_INDEX_20 = 20;
  public static final byte TEXT_INDEX_21 = 21;
  public static final byte TEXT_INDEX_22 = 22;
  public static final byte TEXT_INDEX_23 = 23;
  public static final byte TEXT_INDEX_24 = 24;
  public static final byte TEXT_INDEX_25 = 25;
  public static final byte TEXT_INDEX_26 = 26;
  public static final byte TEXT_INDEX_27 = 27;
  public static final byte TEXT_INDEX_28 = 28;
  public static final byte TEXT_INDEX_29 = 29;
  public static final byte TEXT_INDEX_30 = 30;
  public static final byte TEXT_INDEX_31 = 31;
  public static final byte TEXT_INDEX_32 = 32;
  public static final byte TEXT_INDEX_33 = 33;
  public static final byte TEXT_INDEX_34 = 34;
  public static final byte TEXT_INDEX_35 = 35;
  public static final byte TEXT_INDEX_36 = 36;
  public static final byte TEXT_INDEX_37 = 37;
  public static final byte TEXT_INDEX_38 = 38;
  public static final byte TEXT_INDEX_39 = 39;
  public static final byte TEXT_INDEX_40 = 40;
  public static final byte TEXT_INDEX_41 = 41;
  public static final byte TEXT_INDEX_42 = 42;
  public static final byte TEXT_INDEX_43 = 43;
  public static final byte TEXT_INDEX_44 = 44;
  public static final byte TEXT_INDEX_45 = 45;
  public static final byte TEXT_INDEX_46 = 46;
  public static final byte TEXT_INDEX_47 = 47;
  public static final byte TEXT_INDEX_48 = 48;
  public static final byte TEXT_INDEX_49 = 49;
  public static final byte TEXT_INDEX_50 = 50;
  public static final byte TEXT_INDEX_51 = 51;
  public static final byte TEXT_INDEX_52 = 52;
  public static final byte TEXT_INDEX_53 = 53;
  public static final byte TEXT_INDEX_54 = 54;
  public static final byte TEXT_INDEX_55 = 55;
  public static final byte TEXT_INDEX_56 = 56;
  public static final byte TEXT_INDEX_57 = 57;
  public static final byte TEXT_INDEX_58 = 58;
  public static final byte TEXT_INDEX_59 = 59;
  public static final byte TEXT_INDEX_60 = 60;
  public static final byte TEXT_INDEX_61 = 61;
  public static final byte TEXT_INDEX_62 = 62;
  public static final byte TEXT_INDEX_63 = 63;
  public static final byte TEXT_INDEX_64 = 64;
  public static final byte TEXT_INDEX_65 = 65;
  public static final byte TEXT_INDEX_66 = 66;
  public static final byte TEXT_INDEX_67 = 67;
  public static final byte TEXT_INDEX_68 = 68;
  public static final byte TEXT_INDEX_69 = 69;
  public static final byte TEXT_INDEX_70 = 70;
  public String[] strings;
  public boolean expired;
  private boolean firstRun;
  private int startYear;
  private int startMonth;
  private int startDay;
  private int lastYear;
  private int lastMonth;
  private int lastDay;
  private String titleCommandLabel;
  private String helpLabel;
  private String exitLabel;
  private String startLabel;
  private String backLabel;
  private String okLabel;
  
   static   StrangeMaze   instance;
  public boolean benchmarked;
  public int fpsTimesTen;
  public int screenWidth;
  public int screenHeight;
  private List mainMenu;
  private Command mainMenuSelectCommand;
  private Command exitCommand;
  private List groupList;
  private Command groupSelectCommand;
  private Command groupBackCommand;
  private List levelList;
  private Command levelSelectCommand;
  private Command levelBackCommand;
  private   MazeCanvas   mazeCanvas;
  public Command startCommand;
  public Command titleCommand;
  public Command blankCommand;
  public boolean altSoftKeys;
  private Form infoForm;
  private Command infoBackCommand;
  private List settingsList;
  private Command settingsSelectCommand;
  private Command settingsBackCommand;
  private List gameModeList;
  private Command gameModeSelectCommand;
  private Command gameModeBackCommand;
  private List graphicsList;
  private Command graphicsSelectCommand;
  private Command graphicsBackCommand;
  private List cruiseControlList;
  private Command cruiseControlSelectCommand;
  private Command cruiseControlBackCommand;
  private TextBox activationBox;
  private Command activateCommand;
  private TextBox nameBox;
  private Command nameOkCommand;
  public int unlockedLevel;
  public int currentLevel;
  private int pickedLevel;
  RecordStore recordStore;
  boolean storeOpen;
  boolean storeMissing;
  boolean storeError;
  byte[] saveData;

    public StrangeMaze() {
        this.mode = 2;
        this.strings = new String[70];
        this.firstRun = true;
        this.benchmarked = false;
        this.fpsTimesTen = -1;
        this.screenWidth = 0;
        this.screenHeight = 0;
        this.altSoftKeys = false;
        this.recordStore = null;
        this.storeOpen = false;
        this.storeMissing = false;
        this.storeError = false;
        this.saveData = new byte[16];
        this.hintsEnabled = true;
        this.unlocked = true;
        this.fastMode = false;
        this.unlockedLevel = 1;
        this.currentLevel = 1;
        this.pickedLevel = 1;
        this.counter = 0;
        this.expired = false;
    }
    
    public void startApp() {
        final Calendar instance = Calendar.getInstance();
        final boolean selectCommands = false;
        final int defaultGraphics = 2;
        this.altSoftKeys = false;
        this.lastDay = (this.startDay = instance.get(5));
        this.lastMonth = (this.startMonth = instance.get(2) + 1);
        final int year = instance.get(1);
        this.lastYear = year % 1000;
        this.startYear = year % 1000;
        if (this.firstRun) {
            this.saveData[4] = (byte)defaultGraphics;
            StrangeMaze.instance = this;
            this.loadStrings(70);
            if (this.strings[56].compareTo("") == 0) {
                this.strings[56] = "StrangeMaze 3D";
            }
            this.titleCommandLabel = this.strings[0];
            this.helpLabel = this.strings[13];
            this.exitLabel = this.strings[48];
            this.startLabel = this.strings[3];
            this.backLabel = this.strings[15];
            this.okLabel = this.strings[43];
            this.startGame(true);
            Thread.yield();
            this.mainMenu = new List(this.strings[56], List.IMPLICIT);
            this.mainMenu.append(this.strings[2], null);
            this.mainMenu.append(this.strings[10], null);
            this.mainMenu.append(this.strings[20], null);
            this.mainMenu.append(this.strings[35], null);
            this.mainMenu.append(this.strings[45], null);
            if (selectCommands) {
                this.mainMenuSelectCommand = new Command(this.helpLabel, Command.ITEM, 1);
            }
            this.exitCommand = new Command(this.exitLabel, Command.EXIT, 2);
            if (selectCommands) {
                this.mainMenu.addCommand(this.mainMenuSelectCommand);
            }
            this.mainMenu.addCommand(this.exitCommand);
            this.mainMenu.setCommandListener(this);
            this.groupList = new List(this.strings[10], List.IMPLICIT);
            if (selectCommands) {
                this.groupSelectCommand = new Command(this.helpLabel, Command.ITEM, 1);
                this.groupList.addCommand(this.groupSelectCommand);
            }
            this.groupBackCommand = new Command(this.backLabel, Command.BACK, 2);
            this.groupList.addCommand(this.groupBackCommand);
            this.groupList.setCommandListener(this);
            this.levelList = new List(this.strings[10], List.IMPLICIT);
            if (selectCommands) {
                this.levelSelectCommand = new Command(this.helpLabel, Command.ITEM, 1);
                this.levelList.addCommand(this.levelSelectCommand);
            }
            this.levelBackCommand = new Command(this.backLabel, Command.BACK, 2);
            this.levelList.addCommand(this.levelBackCommand);
            this.levelList.setCommandListener(this);
            this.firstRun = false;
            this.settingsList = new List(this.strings[20], List.IMPLICIT);
            this.settingsList.append(this.strings[21], null);
            this.settingsList.append(this.strings[26], null);
            this.settingsList.append(this.strings[29], null);
            if (selectCommands) {
                this.settingsSelectCommand = new Command(this.helpLabel, Command.ITEM, 1);
                this.settingsList.addCommand(this.settingsSelectCommand);
            }
            this.settingsBackCommand = new Command(this.backLabel, Command.BACK, 2);
            this.settingsList.addCommand(this.settingsBackCommand);
            this.settingsList.setCommandListener(this);
            this.gameModeList = new List(this.strings[26], List.IMPLICIT);
            this.gameModeList.append(this.strings[27], null);
            this.gameModeList.append(this.strings[28], null);
            this.gameModeList.setSelectedIndex(0, true);
            if (selectCommands) {
                this.gameModeSelectCommand = new Command(this.helpLabel, Command.ITEM, 1);
                this.gameModeList.addCommand(this.gameModeSelectCommand);
            }
            this.gameModeBackCommand = new Command(this.backLabel, Command.BACK, 2);
            this.gameModeList.addCommand(this.gameModeBackCommand);
            this.gameModeList.setCommandListener(this);
            this.graphicsList = new List(this.strings[29], List.IMPLICIT);
            this.graphicsList.append(this.strings[30], null);
            this.graphicsList.append(this.strings[31], null);
            this.graphicsList.append(this.strings[32], null);
            this.graphicsList.append(this.strings[33], null);
            this.graphicsList.append(this.strings[34], null);
            if (selectCommands) {
                this.graphicsSelectCommand = new Command(this.helpLabel, Command.ITEM, 1);
                this.graphicsList.addCommand(this.graphicsSelectCommand);
            }
            this.graphicsBackCommand = new Command(this.backLabel, Command.BACK, 1);
            this.graphicsList.addCommand(this.graphicsBackCommand);
            this.graphicsList.setSelectedIndex(defaultGraphics, true);
            this.graphicsList.setCommandListener(this);
            this.cruiseControlList = new List(this.strings[21], List.IMPLICIT);
            this.cruiseControlList.append(this.strings[22], null);
            this.cruiseControlList.append(this.strings[23], null);
            this.cruiseControlList.setSelectedIndex(0, true);
            if (selectCommands) {
                this.cruiseControlSelectCommand = new Command(this.helpLabel, Command.ITEM, 1);
                this.cruiseControlList.addCommand(this.cruiseControlSelectCommand);
            }
            this.cruiseControlBackCommand = new Command(this.backLabel, Command.BACK, 2);
            this.cruiseControlList.addCommand(this.cruiseControlBackCommand);
            this.cruiseControlList.setCommandListener(this);
            if (this.mode == 2) {
                this.activationBox = new TextBox(this.strings[61], "", 10, 1);
                this.activateCommand = new Command(this.okLabel, 4, 1);
                this.activationBox.addCommand(this.activateCommand);
                this.activationBox.setCommandListener(this);
                this.nameBox = new TextBox(this.strings[62], "", 3, 1);
                this.nameOkCommand = new Command(this.okLabel, 4, 1);
                this.nameBox.addCommand(this.nameOkCommand);
                this.nameBox.setCommandListener(this);
            }
        }
        else if (this.mazeCanvas != null) {
            this.mazeCanvas.mapDrawn = false;
            this.mazeCanvas.viewDrawn = false;
            this.mazeCanvas.paused = false;
        }
    }
    
    public void checkTrial() {
        this.openStore(false);
        if (!this.storeError && !this.storeOpen && this.storeMissing) {
            this.openStore(true);
            if (!this.storeError) {
                this.packSettings(true);
                try {
                    this.recordStore.addRecord(this.saveData, 0, this.saveData.length);
                }
                catch (RecordStoreFullException ex) {
                    this.storeError = true;
                }
                catch (RecordStoreNotOpenException ex2) {
                    this.storeError = true;
                }
                catch (RecordStoreException ex3) {
                    this.storeError = true;
                }
            }
        }
        if (this.storeOpen) {
            try {
                this.recordStore.getRecord(1, this.saveData, 0);
            }
            catch (ArrayIndexOutOfBoundsException ex4) {
                this.storeError = true;
            }
            catch (InvalidRecordIDException ex5) {
                this.storeError = true;
            }
            catch (RecordStoreNotOpenException ex6) {
                this.storeError = true;
            }
            catch (RecordStoreException ex7) {
                this.storeError = true;
            }
            if (!this.storeError) {
                this.unpackSettings();
            }
            this.closeStore();
        }
        // In mode 1 the game expires more than 31 days after the stored date
        if (this.startYear * 365 + this.startMonth * 31 + this.startDay - (this.lastYear * 365 + this.lastMonth * 31 + this.lastDay) > 31L && this.mode == 1) {
            this.expired = true;
        }
    }
    
    public void packSettings(final boolean b) {
        int n = 0;
        this.saveData[n++] = (byte)this.unlockedLevel;
        this.saveData[n++] = (byte)this.currentLevel;
        this.saveData[n++] = (byte)this.cruiseControlList.getSelectedIndex();
        this.saveData[n++] = (byte)this.gameModeList.getSelectedIndex();
        this.saveData[n++] = (byte)this.graphicsList.getSelectedIndex();
        this.saveData[n++] = (byte)(this.unlocked ? 1 : 0);
        if (b) {
            this.saveData[n++] = (byte)this.lastYear;
            this.saveData[n++] = (byte)this.lastMonth;
            this.saveData[n++] = (byte)this.lastDay;
        }
    }
    
    public void unpackSettings() {
        this.unlockedLevel = this.saveData[0];
        this.currentLevel = this.saveData[1];
        this.cruiseControlList.setSelectedIndex(this.saveData[2], true);
        this.gameModeList.setSelectedIndex(this.saveData[3], true);
        this.graphicsList.setSelectedIndex(this.saveData[4], true);
        this.unlocked = (this.mode == 2 && this.saveData[5] == 1);
        this.lastYear = this.saveData[6];
        this.lastMonth = this.saveData[7];
        this.lastDay = this.saveData[8];
    }
    
    private void openStore(final boolean b) {
        this.storeOpen = false;
        this.storeMissing = false;
        this.storeError = false;
        try {
            this.recordStore = RecordStore.openRecordStore("D", b);
            this.storeOpen = true;
        }
        catch (RecordStoreNotFoundException ex2) {
            this.storeMissing = true;
        }
        catch (RecordStoreException ex3) {
            this.storeError = true;
        }
    }
    
    private void closeStore() {
        try {
            this.recordStore.closeRecordStore();
        }
        catch (RecordStoreNotOpenException ex) {
            this.storeError = true;
        }
        catch (RecordStoreException ex2) {
            this.storeError = true;
        }
    }
    
    public void saveSettings() {
        this.openStore(false);
        if (this.storeOpen && !this.storeError) {
            try {
                this.packSettings(false);
                this.recordStore.setRecord(1, this.saveData, 0, this.saveData.length);
            }
            catch (RecordStoreFullException ex) {
                this.storeError = true;
            }
            catch (InvalidRecordIDException ex2) {
                this.storeError = true;
            }
            catch (RecordStoreNotOpenException ex3) {
                this.storeError = true;
            }
            catch (RecordStoreException ex4) {
                this.storeError = true;
            }
            this.closeStore();
        }
    }
    
    public void showMainMenu() {
        this.addActivationItem();
        Display.getDisplay(this).setCurrent(this.mainMenu);
    }
    
    public void showAlert(final String title, final String text, final boolean timed) {
        this.addActivationItem();
        if (title != null && text != null) {
            final Alert alert = new Alert(title);
            alert.setType(AlertType.INFO);
            alert.setString(text);
            alert.setTimeout(timed ? 1000 : Alert.FOREVER);
            Display.getDisplay(this).setCurrent(alert, this.mainMenu);
        }
        else {
            Display.getDisplay(this).setCurrent(this.mainMenu);
        }
    }
    
    private void addActivationItem() {
        if (this.mode == 2 && this.unlocked && this.mainMenu.size() == 5) {
            this.mainMenu.append(this.strings[63], null);
        }
    }
    
    public void startGame(final boolean introMode) {
        if (this.mazeCanvas != null) {
            if (this.blankCommand != null) {
                this.mazeCanvas.removeCommand(this.blankCommand);
                this.blankCommand = null;
            }
            if (this.startCommand != null) {
                this.mazeCanvas.removeCommand(this.startCommand);
                this.startCommand = null;
            }
            if (this.titleCommand != null) {
                this.mazeCanvas.removeCommand(this.titleCommand);
                this.titleCommand = null;
            }
            this.mazeCanvas.stopGame();
            this.mazeCanvas.release();
        }
        this.mazeCanvas = null;
        System.gc();
        this.mazeCanvas = new MazeCanvas(Display.getDisplay(this).isColor(), Display.getDisplay(this).numColors());
        if (introMode) {
            this.titleCommand = new Command(this.titleCommandLabel, Command.OK, 1);
        }
        else if (this.altSoftKeys) {
            this.blankCommand = new Command("", Command.OK, 1);
            this.startCommand = new Command(this.startLabel, Command.CANCEL, 2);
        }
        else {
            this.startCommand = new Command(this.startLabel, Command.SCREEN, 1);
        }
        this.mazeCanvas.setCommandListener(this);
        this.mazeCanvas.midlet = this;
        this.mazeCanvas.introMode = introMode;
        this.mazeCanvas.speedTier = 0;
        this.mazeCanvas.level = (introMode ? 0 : this.pickedLevel);
        this.mazeCanvas.graphicsSetting = (introMode ? 0 : this.graphicsList.getSelectedIndex());
        this.mazeCanvas.hintsEnabled = this.hintsEnabled;
        this.mazeCanvas.fastMode = this.fastMode;
        final int gameMode = introMode ? 0 : this.gameModeList.getSelectedIndex();
        this.mazeCanvas.racing = true;
        if (gameMode == 1) {
            this.mazeCanvas.racing = false;
        }
        if (gameMode == 2) {
            this.mazeCanvas.robotCamera = true;
        }
        this.mazeCanvas.cruiseControl = ((introMode ? 0 : this.cruiseControlList.getSelectedIndex()) == 0);
        if (introMode) {
            this.mazeCanvas.racing = true;
            this.mazeCanvas.robotCamera = true;
        }
        Display.getDisplay(this).setCurrent(this.mazeCanvas);
        Thread.yield();
        this.mazeCanvas.start();
    }
    
    public void showGroupList() {
        this.populateGroups();
        Display.getDisplay(this).setCurrent(this.groupList);
    }
    
    public void showLevelList(final int group) {
        this.populateLevels(group);
        Display.getDisplay(this).setCurrent(this.levelList);
    }
    
    public void populateGroups() {
        int i = 0;
        int level = 0;
        int index = 0;
        try {
            for (level = this.groupList.size(), i = 0; i < level; ++i) {
                this.groupList.delete(0);
            }
            System.gc();
            for (i = 0; i < 10; ++i) {
                level = i * 10 + 1;
                this.groupList.append(this.strings[11] + level + "-" + (level + 9) + ((this.unlockedLevel >= level) ? " *" : ""), null);
            }
            index = (this.currentLevel - 1) / 10;
        }
        catch (Exception ex) {}
        try {
            this.groupList.setSelectedIndex(index, true);
            Thread.yield();
            this.groupList.setSelectedIndex(index, true);
        }
        catch (Exception ex2) {}
    }
    
    public void populateLevels(final int group) {
        int currentGroup = 0;
        int i = 0;
        int index = 0;
        int level = 0;
        try {
            for (level = this.levelList.size(), i = 0; i < level; ++i) {
                this.levelList.delete(0);
            }
            System.gc();
            for (i = 0; i < 10; ++i) {
                level = group * 10 + (i + 1);
                this.levelList.append(this.strings[12] + level + ((this.unlockedLevel >= level) ? " *" : ""), null);
            }
            currentGroup = (this.currentLevel - 1) / 10;
            if (currentGroup == group) {
                index = this.currentLevel - 1 - currentGroup * 10;
            }
        }
        catch (Exception ex) {}
        try {
            this.levelList.setSelectedIndex(index, true);
            Thread.yield();
            this.levelList.setSelectedIndex(index, true);
        }
        catch (Exception ex2) {}
    }
    
    public void showInfoForm(final int page) {
        this.infoForm = null;
        this.infoForm = new Form((page == 1) ? this.strings[35] : ((page == 2) ? this.strings[45] : this.strings[56]));
        this.infoBackCommand = new Command(this.backLabel, Command.BACK, 1);
        this.infoForm.addCommand(this.infoBackCommand);
        if (page == 1) {
            this.infoForm.append(this.strings[36] + "\n");
            this.infoForm.append(this.strings[37] + "\n");
            this.infoForm.append(this.strings[38] + "\n");
            this.infoForm.append(this.strings[39] + "\n");
            this.infoForm.append(this.strings[40] + "\n");
            this.infoForm.append(this.strings[41] + "\n");
            this.infoForm.append(this.strings[42] + "\n");
        }
        if (page == 2) {
            this.infoForm.append(this.strings[56] + "\n");
            this.infoForm.append("v1.1.2\n");
            this.infoForm.append(this.strings[46] + "\n");
            if (this.strings[47].length() != 0) {
                this.infoForm.append(this.strings[47] + "\n");
            }
            this.infoForm.append("(c) 2003 Sample Studio\n");
            if (this.benchmarked && (this.strings[52].length() != 0 || this.strings[53].length() != 0)) {
                this.infoForm.append("\n" + this.strings[52]);
                this.infoForm.append("\n" + this.strings[53] + ((this.fpsTimesTen >= 100) ? ("" + ((this.fpsTimesTen % 10 > 4) ? (this.fpsTimesTen / 10 + 1) : (this.fpsTimesTen / 10))) : (this.fpsTimesTen / 10 + "." + this.fpsTimesTen % 10)));
                this.infoForm.append("\n" + this.strings[54] + this.screenWidth + "x" + this.screenHeight + "\n" + CanvasBuffer.marker);
            }
        }
        if (page == 3) {
            this.infoForm.append(this.strings[64]);
        }
        if (page == 4) {
            this.infoForm.append(this.strings[65]);
        }
        if (page == 5) {
            this.infoForm.append(this.strings[66]);
        }
        if (page == 6) {
            this.infoForm.append(this.strings[17] + this.pickedLevel + this.strings[18] + this.unlockedLevel + this.strings[19]);
        }
        this.infoForm.setCommandListener(this);
        Display.getDisplay(this).setCurrent(this.infoForm);
    }
    
    public void showSettings(final String title, final String text) {
        if (title != null && text != null) {
            final Alert alert = new Alert(title);
            alert.setType(AlertType.CONFIRMATION);
            alert.setString(text);
            alert.setTimeout(1000);
            Display.getDisplay(this).setCurrent(alert, this.settingsList);
        }
        else {
            Display.getDisplay(this).setCurrent(this.settingsList);
        }
    }
    
    public void showGameModeList() {
        Display.getDisplay(this).setCurrent(this.gameModeList);
    }
    
    public void showCruiseControlList() {
        Display.getDisplay(this).setCurrent(this.cruiseControlList);
    }
    
    public void showGraphicsList() {
        Display.getDisplay(this).setCurrent(this.graphicsList);
    }
    
    public void showActivation() {
        if (this.unlocked) {
            Display.getDisplay(this).setCurrent(this.activationBox);
        }
        else {
            this.showInfoForm(4);
        }
    }
    
    public void showNameEntry() {
        Display.getDisplay(this).setCurrent(this.nameBox);
    }
    
    public void commandAction(final Command command, final Displayable displayable) {
        try {
            if ((command == List.SELECT_COMMAND && displayable == this.mainMenu) || command == this.mainMenuSelectCommand) {
                switch (this.mainMenu.getSelectedIndex()) {
                    case 0: {
                        this.pickedLevel = 1;
                        this.startGame(false);
                        break;
                    }
                    case 1: {
                        this.showGroupList();
                        break;
                    }
                    case 2: {
                        this.showSettings(null, null);
                        break;
                    }
                    case 3: {
                        this.showInfoForm(1);
                        break;
                    }
                    case 4: {
                        this.showInfoForm(2);
                        break;
                    }
                    case 5: {
                        this.showActivation();
                        break;
                    }
                }
            }
            if (command == this.exitCommand) {
                System.gc();
                this.saveSettings();
                this.destroyApp(false);
                this.notifyDestroyed();
            }
            if (command == this.infoBackCommand) {
                this.showMainMenu();
            }
            if (command == this.activateCommand) {
                // The 10-character code is checked at positions 2, 3, 6 and 7
                final String string = this.activationBox.getString();
                boolean b = false;
                if (string.length() == 10) {
                    b = true;
                    final String upperCase = this.strings[58].toUpperCase();
                    final int[] array = { 2, 3, 6, 7 };
                    for (int i = 0; i < 4; ++i) {
                        if (string.charAt(array[i]) != (char)(upperCase.charAt(array[i]) - ((i < 2) ? 22 : 32))) {
                            b = false;
                            break;
                        }
                    }
                }
                if (b) {
                    this.showNameEntry();
                }
                else {
                    this.showAlert(this.strings[56], this.strings[67], false);
                }
            }
            if (command == this.nameOkCommand) {
                final String string2 = this.activationBox.getString();
                final String string3 = this.nameBox.getString();
                final String string4 = this.strings[68];
                final String s = "";
                int n = 0;
                int hexFirst = 0;
                int hexSecond = 0;
                final String upperCase2 = string3.toUpperCase();
                // Reject names found in the blocked list
                if (string3.length() >= 3) {
                    n = 1;
                    for (int j = string4.length() - 1; j > 15; j -= 3) {
                        if (upperCase2.compareTo(s + (char)(string4.charAt(j - 2) - '\u0001') + (char)(string4.charAt(j - 1) - '\u0001') + (char)(string4.charAt(j - 0) - '\u0001')) == 0) {
                            n = 0;
                            break;
                        }
                    }
                }
                // Each name character must match a hex pair of the activation code
                if (n != 0) {
                    n = 1;
                    for (int k = 0; k < 3; ++k) {
                        if (n != 0) {
                            final char char1 = string3.charAt(k);
                            final int n3 = char1 - ' ';
                            final int n4 = char1 + ' ';
                            switch (k) {
                                case 0: {
                                    hexFirst = 4;
                                    hexSecond = 5;
                                    break;
                                }
                                case 1: {
                                    hexFirst = 0;
                                    hexSecond = 1;
                                    break;
                                }
                                case 2: {
                                    hexFirst = 8;
                                    hexSecond = 9;
                                    break;
                                }
                            }
                            final int int1 = Integer.parseInt(s + string2.charAt(hexFirst) + string2.charAt(hexSecond), 16);
                            n = ((int1 == char1 || int1 == n3 || int1 == n4) ? 1 : 0);
                        }
                    }
                }
                this.unlocked = (n == 0);
                this.saveSettings();
                this.showInfoForm((n != 0) ? 4 : 5);
            }
            if ((command == List.SELECT_COMMAND && displayable == this.groupList) || command == this.groupSelectCommand) {
                int selectedIndex = this.groupList.getSelectedIndex();
                if (selectedIndex == -1) {
                    selectedIndex = 0;
                }
                this.showLevelList(selectedIndex);
            }
            if (command == this.groupBackCommand) {
                this.showMainMenu();
            }
            if ((command == List.SELECT_COMMAND && displayable == this.levelList) || command == this.levelSelectCommand) {
                int group = this.groupList.getSelectedIndex();
                int index = this.levelList.getSelectedIndex();
                if (group == -1) {
                    group = 0;
                }
                if (index == -1) {
                    index = 0;
                }
                this.pickedLevel = group * 10 + index + 1;
                this.startGame(false);
            }
            if (command == this.levelBackCommand) {
                Display.getDisplay(this).setCurrent(this.groupList);
            }
            if (command == this.startCommand) {
                if (this.mazeCanvas != null) {
                    if (this.startCommand != null) {
                        this.mazeCanvas.removeCommand(this.startCommand);
                        this.startCommand = null;
                    }
                    this.mazeCanvas.stopGame();
                    this.mazeCanvas.release();
                }
                this.mazeCanvas = null;
                System.gc();
                if (this.expired) {
                    this.showInfoForm(7);
                }
                else if (this.unlocked) {
                    this.showInfoForm(3);
                }
                else if (this.pickedLevel <= this.unlockedLevel || this.gameModeList.getSelectedIndex() != 0) {
                    this.showMainMenu();
                }
                else {
                    this.showInfoForm(6);
                }
            }
            if (command == this.titleCommand) {
                try {
                    if (this.mazeCanvas != null) {
                        if (this.titleCommand != null) {
                            this.mazeCanvas.removeCommand(this.titleCommand);
                            this.titleCommand = null;
                        }
                        this.mazeCanvas.stopGame();
                        this.mazeCanvas.release();
                    }
                }
                catch (Exception ex) {}
                try {
                    this.mazeCanvas = null;
                    System.gc();
                    Thread.sleep(1L);
                    Thread.yield();
                }
                catch (Exception ex2) {}
                this.checkTrial();
                this.populateGroups();
                if (this.storeError) {
                    this.showAlert(this.strings[50], this.strings[51], false);
                }
                else {
                    this.showMainMenu();
                }
            }
            if ((command == List.SELECT_COMMAND && displayable == this.settingsList) || command == this.settingsSelectCommand) {
                switch (this.settingsList.getSelectedIndex()) {
                    case 0: {
                        this.showCruiseControlList();
                        break;
                    }
                    case 1: {
                        this.showGameModeList();
                        break;
                    }
                    case 2: {
                        this.showGraphicsList();
                        break;
                    }
                }
            }
            if (command == this.settingsBackCommand) {
                this.showMainMenu();
            }
            if ((command == List.SELECT_COMMAND && displayable == this.cruiseControlList) || command == this.cruiseControlSelectCommand) {
                final int selected = this.cruiseControlList.getSelectedIndex();
                this.saveData[2] = (byte)selected;
                this.showSettings(this.strings[21], this.strings[24] + this.cruiseControlList.getString(selected) + "\n" + this.strings[25]);
            }
            if (command == this.cruiseControlBackCommand) {
                this.cruiseControlList.setSelectedIndex(this.saveData[2], true);
                this.showSettings(null, null);
            }
            if ((command == List.SELECT_COMMAND && displayable == this.gameModeList) || command == this.gameModeSelectCommand) {
                final int selected = this.gameModeList.getSelectedIndex();
                this.saveData[3] = (byte)selected;
                this.showSettings(this.strings[26], this.strings[24] + this.gameModeList.getString(selected) + "\n" + this.strings[25]);
            }
            if (command == this.gameModeBackCommand) {
                this.gameModeList.setSelectedIndex(this.saveData[3], true);
                this.showSettings(null, null);
            }
            if ((command == List.SELECT_COMMAND && displayable == this.graphicsList) || command == this.graphicsSelectCommand) {
                final int selected = this.graphicsList.getSelectedIndex();
                this.saveData[4] = (byte)selected;
                this.showSettings(this.strings[29], this.strings[24] + this.graphicsList.getString(selected) + "\n" + this.strings[25]);
            }
            if (command == this.graphicsBackCommand) {
                this.graphicsList.setSelectedIndex(this.saveData[4], true);
                this.showSettings(null, null);
            }
        }
        catch (Exception ex3) {}
    }
    
    public void showConfirmAlert(final String title, final String text) {
        final Alert alert = new Alert(title);
        alert.setType(AlertType.CONFIRMATION);
        alert.setString(text);
        alert.setTimeout(1000);
        Display.getDisplay(this).setCurrent(alert);
    }
    
    public void pauseApp() {
        if (this.mazeCanvas != null) {
            this.mazeCanvas.paused = true;
        }
    }
    
    public void destroyApp(final boolean unconditional) {
        if (this.mazeCanvas != null) {
            if (this.startCommand != null) {
                this.mazeCanvas.removeCommand(this.startCommand);
                this.startCommand = null;
            }
            if (this.titleCommand != null) {
                this.mazeCanvas.removeCommand(this.titleCommand);
                this.titleCommand = null;
            }
            this.mazeCanvas.stopGame();
            this.mazeCanvas.release();
        }
        this.mazeCanvas = null;
        System.gc();
    }
    
    public static void exitApp() {
        StrangeMaze.instance.destroyApp(true);
        StrangeMaze.instance.notifyDestroyed();
        StrangeMaze.instance = null;
    }
    
    // Reads the CR/LF separated texts; a UTF-8 byte order mark selects UTF-8 decoding
    public void loadStrings(final int count) {
        final byte[] buf = new byte[2060];
        int length = 0;
        boolean readOk = true;
        try {
            this.utf8 = false;
            final InputStream in = this.getClass().getResourceAsStream("/t.png");
            if (in.read(buf, 0, 3) > 0) {
                if (buf[0] == -17 && buf[1] == -69 && buf[2] == -65) {
                    this.utf8 = true;
                    length = 0;
                }
                else {
                    length = 3;
                }
                length += in.read(buf, length, 2048);
            }
            in.close();
        }
        catch (IOException ex) {
            readOk = false;
        }
        if (readOk) {
            int index = 0;
            int lineStart = 0;
            int i;
            for (i = 0; i < length; ++i) {
                if (buf[i] == 13) {
                    final int lineLength = i - lineStart;
                    if (this.utf8) {
                        try {
                            this.strings[index] = new String(buf, lineStart, lineLength, "UTF-8");
                        }
                        catch (UnsupportedEncodingException ex2) {
                            this.strings[index] = new String(buf, lineStart, lineLength);
                        }
                    }
                    else {
                        this.strings[index] = new String(buf, lineStart, lineLength);
                    }
                    if (++index >= count) {
                        break;
                    }
                    if (buf[i + 1] == 10) {
                        ++i;
                    }
                    lineStart = i + 1;
                }
            }
            if (lineStart < i && index < count) {
                final int lineLength = i - lineStart;
                if (this.utf8) {
                    try {
                        this.strings[index] = new String(buf, lineStart, lineLength, "UTF-8");
                    }
                    catch (UnsupportedEncodingException ex3) {
                        this.strings[index] = new String(buf, lineStart, lineLength);
                    }
                }
                else {
                    this.strings[index] = new String(buf, lineStart, lineLength);
                }
            }
            for (int j = 0; j < count; ++j) {
                if (this.strings[j] == null) {
                    this.strings[j] = "";
                }
            }
        }
    }
}
