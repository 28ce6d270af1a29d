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
import javax.microedition.lcdui.Image;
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
  public boolean hasRegistration;
  public int versionCode;
  public int gridWidth;
  public int gridHeight;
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
  private List confirmList;
  private Command confirmSelectCommand;
  private Command confirmBackCommand;
  private List difficultyList;
  private Command difficultySelectCommand;
  private Command difficultyBackCommand;
  private List sizeList;
  private Command sizeSelectCommand;
  private Command sizeBackCommand;
  private List speedList;
  private Command speedSelectCommand;
  private Command speedBackCommand;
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
        this.hasRegistration = false;
        this.versionCode = -1;
        this.gridWidth = 0;
        this.gridHeight = 0;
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
        final boolean b = false;
        final int n = 2;
        this.altSoftKeys = false;
        this.lastDay = (this.startDay = instance.get(5));
        this.lastMonth = (this.startMonth = instance.get(2) + 1);
        final int year = instance.get(1);
        this.lastYear = year % 1000;
        this.startYear = year % 1000;
        if (this.firstRun) {
            this.saveData[4] = (byte)n;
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
            this.mainMenu = new List(this.strings[56], 3);
            this.mainMenu.append(this.strings[2], (Image)null);
            this.mainMenu.append(this.strings[10], (Image)null);
            this.mainMenu.append(this.strings[20], (Image)null);
            this.mainMenu.append(this.strings[35], (Image)null);
            this.mainMenu.append(this.strings[45], (Image)null);
            if (b) {
                this.mainMenuSelectCommand = new Command(this.helpLabel, 8, 1);
            }
            this.exitCommand = new Command(this.exitLabel, 7, 2);
            if (b) {
                ((Displayable)this.mainMenu).addCommand(this.mainMenuSelectCommand);
            }
            ((Displayable)this.mainMenu).addCommand(this.exitCommand);
            ((Displayable)this.mainMenu).setCommandListener(this);
            this.groupList = new List(this.strings[10], 3);
            if (b) {
                this.groupSelectCommand = new Command(this.helpLabel, 8, 1);
                ((Displayable)this.groupList).addCommand(this.groupSelectCommand);
            }
            this.groupBackCommand = new Command(this.backLabel, 2, 2);
            ((Displayable)this.groupList).addCommand(this.groupBackCommand);
            ((Displayable)this.groupList).setCommandListener(this);
            this.levelList = new List(this.strings[10], 3);
            if (b) {
                this.levelSelectCommand = new Command(this.helpLabel, 8, 1);
                ((Displayable)this.levelList).addCommand(this.levelSelectCommand);
            }
            this.levelBackCommand = new Command(this.backLabel, 2, 2);
            ((Displayable)this.levelList).addCommand(this.levelBackCommand);
            ((Displayable)this.levelList).setCommandListener(this);
            this.firstRun = false;
            this.confirmList = new List(this.strings[20], 3);
            this.confirmList.append(this.strings[21], (Image)null);
            this.confirmList.append(this.strings[26], (Image)null);
            this.confirmList.append(this.strings[29], (Image)null);
            if (b) {
                this.confirmSelectCommand = new Command(this.helpLabel, 8, 1);
                ((Displayable)this.confirmList).addCommand(this.confirmSelectCommand);
            }
            this.confirmBackCommand = new Command(this.backLabel, 2, 2);
            ((Displayable)this.confirmList).addCommand(this.confirmBackCommand);
            ((Displayable)this.confirmList).setCommandListener(this);
            this.difficultyList = new List(this.strings[26], 3);
            this.difficultyList.append(this.strings[27], (Image)null);
            this.difficultyList.append(this.strings[28], (Image)null);
            this.difficultyList.setSelectedIndex(0, true);
            if (b) {
                this.difficultySelectCommand = new Command(this.helpLabel, 8, 1);
                ((Displayable)this.difficultyList).addCommand(this.difficultySelectCommand);
            }
            this.difficultyBackCommand = new Command(this.backLabel, 2, 2);
            ((Displayable)this.difficultyList).addCommand(this.difficultyBackCommand);
            ((Displayable)this.difficultyList).setCommandListener(this);
            this.sizeList = new List(this.strings[29], 3);
            this.sizeList.append(this.strings[30], (Image)null);
            this.sizeList.append(this.strings[31], (Image)null);
            this.sizeList.append(this.strings[32], (Image)null);
            this.sizeList.append(this.strings[33], (Image)null);
            this.sizeList.append(this.strings[34], (Image)null);
            if (b) {
                this.sizeSelectCommand = new Command(this.helpLabel, 8, 1);
                ((Displayable)this.sizeList).addCommand(this.sizeSelectCommand);
            }
            this.sizeBackCommand = new Command(this.backLabel, 2, 1);
            ((Displayable)this.sizeList).addCommand(this.sizeBackCommand);
            this.sizeList.setSelectedIndex(n, true);
            ((Displayable)this.sizeList).setCommandListener(this);
            this.speedList = new List(this.strings[21], 3);
            this.speedList.append(this.strings[22], (Image)null);
            this.speedList.append(this.strings[23], (Image)null);
            this.speedList.setSelectedIndex(0, true);
            if (b) {
                this.speedSelectCommand = new Command(this.helpLabel, 8, 1);
                ((Displayable)this.speedList).addCommand(this.speedSelectCommand);
            }
            this.speedBackCommand = new Command(this.backLabel, 2, 2);
            ((Displayable)this.speedList).addCommand(this.speedBackCommand);
            ((Displayable)this.speedList).setCommandListener(this);
            if (this.mode == 2) {
                this.activationBox = new TextBox(this.strings[61], "", 10, 1);
                this.activateCommand = new Command(this.okLabel, 4, 1);
                ((Displayable)this.activationBox).addCommand(this.activateCommand);
                ((Displayable)this.activationBox).setCommandListener(this);
                this.nameBox = new TextBox(this.strings[62], "", 3, 1);
                this.nameOkCommand = new Command(this.okLabel, 4, 1);
                ((Displayable)this.nameBox).addCommand(this.nameOkCommand);
                ((Displayable)this.nameBox).setCommandListener(this);
            }
        }
        else if (this.mazeCanvas != null) {
            this.mazeCanvas.boardDrawn = false;
            this.mazeCanvas.pieceDrawn = false;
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
        this.saveData[n++] = (byte)this.speedList.getSelectedIndex();
        this.saveData[n++] = (byte)this.difficultyList.getSelectedIndex();
        this.saveData[n++] = (byte)this.sizeList.getSelectedIndex();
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
        this.speedList.setSelectedIndex(this.saveData[2], true);
        this.difficultyList.setSelectedIndex(this.saveData[3], true);
        this.sizeList.setSelectedIndex(this.saveData[4], true);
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
        Display.getDisplay(this).setCurrent((Displayable)this.mainMenu);
    }
    
    public void showAlert(final String s, final String s2, final boolean b) {
        this.addActivationItem();
        if (s != null && s2 != null) {
            final Alert alert = new Alert(s);
            alert.setType(AlertType.INFO);
            alert.setString(s2);
            alert.setTimeout(b ? 1000 : -2);
            Display.getDisplay(this).setCurrent((Alert)alert, (Displayable)this.mainMenu);
        }
        else {
            Display.getDisplay(this).setCurrent((Displayable)this.mainMenu);
        }
    }
    
    private void addActivationItem() {
        if (this.mode == 2 && this.unlocked && this.mainMenu.size() == 5) {
            this.mainMenu.append(this.strings[63], (Image)null);
        }
    }
    
    public void startGame(final boolean tutorialMode) {
        if (this.mazeCanvas != null) {
            if (this.blankCommand != null) {
                ((Displayable)this.mazeCanvas).removeCommand(this.blankCommand);
                this.blankCommand = null;
            }
            if (this.startCommand != null) {
                ((Displayable)this.mazeCanvas).removeCommand(this.startCommand);
                this.startCommand = null;
            }
            if (this.titleCommand != null) {
                ((Displayable)this.mazeCanvas).removeCommand(this.titleCommand);
                this.titleCommand = null;
            }
            this.mazeCanvas.stopGame();
            this.mazeCanvas.release();
        }
        this.mazeCanvas = null;
        System.gc();
        this.mazeCanvas = new MazeCanvas(Display.getDisplay(this).isColor(), Display.getDisplay(this).numColors());
        if (tutorialMode) {
            this.titleCommand = new Command(this.titleCommandLabel, 4, 1);
        }
        else if (this.altSoftKeys) {
            this.blankCommand = new Command("", 4, 1);
            this.startCommand = new Command(this.startLabel, 3, 2);
        }
        else {
            this.startCommand = new Command(this.startLabel, 1, 1);
        }
        ((Displayable)this.mazeCanvas).setCommandListener(this);
        this.mazeCanvas.maze = this;
        this.mazeCanvas.tutorialMode = tutorialMode;
        this.mazeCanvas.difficulty = 0;
        this.mazeCanvas.level = (tutorialMode ? 0 : this.pickedLevel);
        this.mazeCanvas.difficultySetting = (tutorialMode ? 0 : this.sizeList.getSelectedIndex());
        this.mazeCanvas.cleared = this.hintsEnabled;
        this.mazeCanvas.pendingRedraw = this.fastMode;
        final int n = tutorialMode ? 0 : this.difficultyList.getSelectedIndex();
        this.mazeCanvas.hasPlayer = true;
        if (n == 1) {
            this.mazeCanvas.hasPlayer = false;
        }
        if (n == 2) {
            this.mazeCanvas.advancedMode = true;
        }
        this.mazeCanvas.lockedRotation = ((tutorialMode ? 0 : this.speedList.getSelectedIndex()) == 0);
        if (tutorialMode) {
            this.mazeCanvas.hasPlayer = true;
            this.mazeCanvas.advancedMode = true;
        }
        Display.getDisplay(this).setCurrent((Displayable)this.mazeCanvas);
        Thread.yield();
        this.mazeCanvas.start2();
    }
    
    public void showGroupList() {
        this.populateGroups();
        Display.getDisplay(this).setCurrent((Displayable)this.groupList);
    }
    
    public void showLevelList(final int n) {
        this.populateLevels(n);
        Display.getDisplay(this).setCurrent((Displayable)this.levelList);
    }
    
    public void populateGroups() {
        int n = 0;
        int n2 = 0;
        int index = 0;
        try {
            for (n2 = this.groupList.size(), n = 0; n < n2; ++n) {
                this.groupList.delete(0);
            }
            System.gc();
            for (n = 0; n < 10; ++n) {
                n2 = n * 10 + 1;
                this.groupList.append(this.strings[11] + n2 + "-" + (n2 + 9) + ((this.unlockedLevel >= n2) ? " *" : ""), (Image)null);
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
    
    public void populateLevels(final int n) {
        int n2 = 0;
        int n3 = 0;
        int index = 0;
        int n5 = 0;
        try {
            for (n5 = this.levelList.size(), n3 = 0; n3 < n5; ++n3) {
                this.levelList.delete(0);
            }
            System.gc();
            for (n3 = 0; n3 < 10; ++n3) {
                n5 = n * 10 + (n3 + 1);
                this.levelList.append(this.strings[12] + n5 + ((this.unlockedLevel >= n5) ? " *" : ""), (Image)null);
            }
            n2 = (this.currentLevel - 1) / 10;
            if (n2 == n) {
                index = this.currentLevel - 1 - n2 * 10;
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
    
    public void showInfoForm(final int n) {
        this.infoForm = null;
        this.infoForm = new Form((n == 1) ? this.strings[35] : ((n == 2) ? this.strings[45] : this.strings[56]));
        this.infoBackCommand = new Command(this.backLabel, 2, 1);
        ((Displayable)this.infoForm).addCommand(this.infoBackCommand);
        if (n == 1) {
            this.infoForm.append(this.strings[36] + "\n");
            this.infoForm.append(this.strings[37] + "\n");
            this.infoForm.append(this.strings[38] + "\n");
            this.infoForm.append(this.strings[39] + "\n");
            this.infoForm.append(this.strings[40] + "\n");
            this.infoForm.append(this.strings[41] + "\n");
            this.infoForm.append(this.strings[42] + "\n");
        }
        if (n == 2) {
            this.infoForm.append(this.strings[56] + "\n");
            this.infoForm.append("v1.1.2\n");
            this.infoForm.append(this.strings[46] + "\n");
            if (this.strings[47].length() != 0) {
                this.infoForm.append(this.strings[47] + "\n");
            }
            this.infoForm.append("(c) 2003 Sample Studio\n");
            if (this.hasRegistration && (this.strings[52].length() != 0 || this.strings[53].length() != 0)) {
                this.infoForm.append("\n" + this.strings[52]);
                this.infoForm.append("\n" + this.strings[53] + ((this.versionCode >= 100) ? ("" + ((this.versionCode % 10 > 4) ? (this.versionCode / 10 + 1) : (this.versionCode / 10))) : (this.versionCode / 10 + "." + this.versionCode % 10)));
                this.infoForm.append("\n" + this.strings[54] + this.gridWidth + "x" + this.gridHeight + "\n" + CanvasBuffer.marker);
            }
        }
        if (n == 3) {
            this.infoForm.append(this.strings[64]);
        }
        if (n == 4) {
            this.infoForm.append(this.strings[65]);
        }
        if (n == 5) {
            this.infoForm.append(this.strings[66]);
        }
        if (n == 6) {
            this.infoForm.append(this.strings[17] + this.pickedLevel + this.strings[18] + this.unlockedLevel + this.strings[19]);
        }
        ((Displayable)this.infoForm).setCommandListener(this);
        Display.getDisplay(this).setCurrent((Displayable)this.infoForm);
    }
    
    public void showConfirm(final String s, final String s2) {
        if (s != null && s2 != null) {
            final Alert alert = new Alert(s);
            alert.setType(AlertType.CONFIRMATION);
            alert.setString(s2);
            alert.setTimeout(1000);
            Display.getDisplay(this).setCurrent((Alert)alert, (Displayable)this.confirmList);
        }
        else {
            Display.getDisplay(this).setCurrent((Displayable)this.confirmList);
        }
    }
    
    public void showDifficultyList() {
        Display.getDisplay(this).setCurrent((Displayable)this.difficultyList);
    }
    
    public void showSpeedList() {
        Display.getDisplay(this).setCurrent((Displayable)this.speedList);
    }
    
    public void showSizeList() {
        Display.getDisplay(this).setCurrent((Displayable)this.sizeList);
    }
    
    public void showActivation() {
        if (this.unlocked) {
            Display.getDisplay(this).setCurrent((Displayable)this.activationBox);
        }
        else {
            this.showInfoForm(4);
        }
    }
    
    public void showNameEntry() {
        Display.getDisplay(this).setCurrent((Displayable)this.nameBox);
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
                        this.showConfirm(null, null);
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
                int selectedIndex2 = this.groupList.getSelectedIndex();
                int selectedIndex3 = this.levelList.getSelectedIndex();
                if (selectedIndex2 == -1) {
                    selectedIndex2 = 0;
                }
                if (selectedIndex3 == -1) {
                    selectedIndex3 = 0;
                }
                this.pickedLevel = selectedIndex2 * 10 + selectedIndex3 + 1;
                this.startGame(false);
            }
            if (command == this.levelBackCommand) {
                Display.getDisplay(this).setCurrent((Displayable)this.groupList);
            }
            if (command == this.startCommand) {
                if (this.mazeCanvas != null) {
                    if (this.startCommand != null) {
                        ((Displayable)this.mazeCanvas).removeCommand(this.startCommand);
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
                else if (this.pickedLevel <= this.unlockedLevel || this.difficultyList.getSelectedIndex() != 0) {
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
                            ((Displayable)this.mazeCanvas).removeCommand(this.titleCommand);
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
            if ((command == List.SELECT_COMMAND && displayable == this.confirmList) || command == this.confirmSelectCommand) {
                switch (this.confirmList.getSelectedIndex()) {
                    case 0: {
                        this.showSpeedList();
                        break;
                    }
                    case 1: {
                        this.showDifficultyList();
                        break;
                    }
                    case 2: {
                        this.showSizeList();
                        break;
                    }
                }
            }
            if (command == this.confirmBackCommand) {
                this.showMainMenu();
            }
            if ((command == List.SELECT_COMMAND && displayable == this.speedList) || command == this.speedSelectCommand) {
                final int selectedIndex4 = this.speedList.getSelectedIndex();
                this.saveData[2] = (byte)selectedIndex4;
                this.showConfirm(this.strings[21], this.strings[24] + this.speedList.getString(selectedIndex4) + "\n" + this.strings[25]);
            }
            if (command == this.speedBackCommand) {
                this.speedList.setSelectedIndex(this.saveData[2], true);
                this.showConfirm(null, null);
            }
            if ((command == List.SELECT_COMMAND && displayable == this.difficultyList) || command == this.difficultySelectCommand) {
                final int selectedIndex5 = this.difficultyList.getSelectedIndex();
                this.saveData[3] = (byte)selectedIndex5;
                this.showConfirm(this.strings[26], this.strings[24] + this.difficultyList.getString(selectedIndex5) + "\n" + this.strings[25]);
            }
            if (command == this.difficultyBackCommand) {
                this.difficultyList.setSelectedIndex(this.saveData[3], true);
                this.showConfirm(null, null);
            }
            if ((command == List.SELECT_COMMAND && displayable == this.sizeList) || command == this.sizeSelectCommand) {
                final int selectedIndex6 = this.sizeList.getSelectedIndex();
                this.saveData[4] = (byte)selectedIndex6;
                this.showConfirm(this.strings[29], this.strings[24] + this.sizeList.getString(selectedIndex6) + "\n" + this.strings[25]);
            }
            if (command == this.sizeBackCommand) {
                this.sizeList.setSelectedIndex(this.saveData[4], true);
                this.showConfirm(null, null);
            }
        }
        catch (Exception ex3) {}
    }
    
    public void showConfirmAlert(final String s, final String string) {
        final Alert alert = new Alert(s);
        alert.setType(AlertType.CONFIRMATION);
        alert.setString(string);
        alert.setTimeout(1000);
        Display.getDisplay(this).setCurrent((Alert)alert);
    }
    
    public void pauseApp() {
        if (this.mazeCanvas != null) {
            this.mazeCanvas.paused = true;
        }
    }
    
    public void destroyApp(final boolean b) {
        if (this.mazeCanvas != null) {
            if (this.startCommand != null) {
                ((Displayable)this.mazeCanvas).removeCommand(this.startCommand);
                this.startCommand = null;
            }
            if (this.titleCommand != null) {
                ((Displayable)this.mazeCanvas).removeCommand(this.titleCommand);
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
    public void loadStrings(final int n) {
        final Class clazz = this.getClass();
        final String s = "/t.png";
        final byte[] array = new byte[1];
        final byte[] array2 = new byte[1];
        final byte[] array3 = new byte[1];
        final byte[] array4 = new byte[1];
        final byte[] buf = new byte[2060];
        int n2 = 0;
        boolean b3 = true;
        boolean b4 = false;
        try {
            this.utf8 = false;
            b4 = false;
            final InputStream resourceAsStream = clazz.getResourceAsStream(s);
            if (resourceAsStream.read(buf, 0, 3) > 0) {
                if (buf[0] == -17 && buf[1] == -69 && buf[2] == -65) {
                    this.utf8 = true;
                    b4 = true;
                    n2 = 0;
                }
                else {
                    n2 = 3;
                }
                n2 += resourceAsStream.read(buf, n2, 2048);
            }
            resourceAsStream.close();
        }
        catch (IOException ex) {
            b3 = false;
        }
        if (b3) {
            int n4 = 0;
            int lineStart = 0;
            int i;
            for (i = 0; i < n2; ++i) {
                if (buf[i] == 13) {
                    final int n5 = i - lineStart;
                    if (b4) {
                        try {
                            this.strings[n4] = new String(buf, lineStart, n5, "UTF-8");
                        }
                        catch (UnsupportedEncodingException ex2) {
                            this.strings[n4] = new String(buf, lineStart, n5);
                        }
                    }
                    else {
                        this.strings[n4] = new String(buf, lineStart, n5);
                    }
                    if (++n4 >= n) {
                        break;
                    }
                    if (buf[i + 1] == 10) {
                        ++i;
                    }
                    lineStart = i + 1;
                }
            }
            if (lineStart < i && n4 < n) {
                final int n6 = i - lineStart;
                if (b4) {
                    try {
                        this.strings[n4] = new String(buf, lineStart, n6, "UTF-8");
                    }
                    catch (UnsupportedEncodingException ex3) {
                        this.strings[n4] = new String(buf, lineStart, n6);
                    }
                }
                else {
                    this.strings[n4] = new String(buf, lineStart, n6);
                }
            }
            for (int j = 0; j < n; ++j) {
                if (this.strings[j] == null) {
                    this.strings[j] = "";
                }
            }
        }
    }
}
