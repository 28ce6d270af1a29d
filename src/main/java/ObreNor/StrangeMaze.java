/*
 * Runs the MIDlet shell of a maze racing game: it builds the menu screens, routes the commands
 * from them to the game canvas, info forms and settings lists, and keeps a small settings record
 * in a record store. At first start it shows a start-mode MazeCanvas, and it loads saved settings
 * only when that canvas's Start command arrives, through checkExpiry. The 16-byte saveData buffer
 * is shared state: packSettings and unpackSettings map it to the fields and list selections, and
 * the settings list handlers write to it directly. The store methods move the buffer in and out of
 * record 1. The gameCanvas field holds at most one canvas, which is stopped and released before it
 * is replaced and on exit.
 */
package ObreNor;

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

public class StrangeMaze
  extends MIDlet
  implements CommandListener
{
  /**
   * 0 by default. unpackSettings honours the stored unlock flag only when this is 2, and
   * checkExpiry marks the trial expired only when it is 1.
   */
  public int trialState = 0;
  public boolean soundOn = true;
  public boolean unlocked = false;
  public boolean hintsOn = false;
  public int displayMode = 0;
  public String title = "StrangeMaze 3D";
  /**
   * Set by checkExpiry; it makes the Quit handler show info code 7 instead of the menu.
   */
  public boolean expired = false;
  /**
   * Cleared during the first startApp, so a later startApp only resets the canvas flags.
   */
  private boolean firstStart = true;
  /**
   * Today's date from startApp: the year modulo 1000 (2003 gives 3), the month from 1 to 12, and
   * the day of the month.
   */
  private int yearCode;
  private int monthCode;
  private int dayCode;
  /**
   * The date read from bytes 6 to 8 of the record. startApp seeds these with today, so a newly
   * created record is stamped with the first-run date.
   */
  private int storedYear;
  private int storedMonth;
  private int storedDay;
  /**
   * Set by the first startApp; shutdown depends on it.
   */
  static StrangeMaze instance = null;
  public boolean benchmarking = false;
  /**
   * The About form prints this divided by ten, rounded half up.
   */
  public int fps = -1;
  public int screenWidth = 0;
  public int screenHeight = 0;
  private List mainMenu;
  private Command mainSelectCommand;
  private Command exitCommand;
  private List levelMenu;
  private Command levelSelectCommand;
  private Command levelBackCommand;
  private List subLevelMenu;
  private Command subLevelSelectCommand;
  private Command subLevelBackCommand;
  private MazeCanvas gameCanvas;
  public Command quitCommand;
  public Command startCommand;
  private Form infoForm;
  private Command infoBackCommand;
  private List settingsMenu;
  private Command settingsSelectCommand;
  private Command settingsBackCommand;
  private List gameModeList;
  private Command gameModeSelectCommand;
  private Command gameModeBackCommand;
  private List graphicsList;
  private Command graphicsSelectCommand;
  private Command graphicsBackCommand;
  private List cruiseList;
  private Command cruiseSelectCommand;
  private Command cruiseBackCommand;
  private TextBox codeBox;
  private Command codeOkCommand;
  private TextBox inputBox;
  private Command spareCommand;
  /**
   * Highest level reached. Levels and sets at or below it get a star in the level menus, and a
   * race beyond it leads to info code 6 after quitting. It is stored in byte 0.
   */
  public int unlockedLevel = 1;
  /**
   * Positions the highlight in both level menus; it is stored in byte 1.
   */
  public int selectedLevel = 1;
  /**
   * The level that the next non-start game opens with, set by New game (1) or by the sub-level
   * menu.
   */
  private int pendingLevel = 1;
  RecordStore recordStore = null;
  /**
   * Set by openStore, which clears all three flags before each attempt. storeMissing means the
   * store named D does not exist yet, and storeError means any other failure; the record and close
   * calls also set storeError.
   */
  boolean storeOpen = false;
  boolean storeMissing = false;
  boolean storeError = false;
  /**
   * Record image: bytes 0 and 1 hold the levels, bytes 2 to 4 the cruise, game mode and graphics
   * list indexes, byte 5 the unlock flag, and bytes 6 to 8 the year, month and day. The remaining
   * bytes are written with the record as padding.
   */
  byte[] saveData = new byte[16];
  
  public void startApp()
  {
    Calendar today = Calendar.getInstance();
    // Calendar field 1 is YEAR, 2 is MONTH counted from 0, and 5 is DAY_OF_MONTH. The stored
    // copies start equal to today, so the elapsed day count is zero until a record is read.
    this.yearCode = (today.get(1) % 1000);this.storedYear = this.yearCode;
    this.monthCode = (today.get(2) + 1);this.storedMonth = this.monthCode;
    this.dayCode = today.get(5);this.storedDay = this.dayCode;
    
    // Explicit "Select" commands are never added
    boolean withSelect = false;
    
    // The screens are built once; a later startApp after a pause goes to the branch that resets
    // the canvas.
    if (this.firstStart)
    {
      this.saveData[4] = 0;
      instance = this;
      // This runs before the lists below exist. With true, startGame reads none of them, so this
      // order works, and the start-mode canvas becomes the current screen.
      startGame(true);
      Thread.yield();
      
      // List type 3 is IMPLICIT, so choosing an entry fires List.SELECT_COMMAND, which
      // commandAction checks together with the source screen.
      this.mainMenu = new List(this.title, 3);
      this.mainMenu.append("New game", null);
      this.mainMenu.append("Level", null);
      this.mainMenu.append("Settings", null);
      this.mainMenu.append("Instructions", null);
      this.mainMenu.append("About", null);
      if (withSelect) {
        this.mainSelectCommand = new Command("Select", 8, 1);
      }
      // Type 7 is EXIT; the Back commands below use type 2 (BACK).
      this.exitCommand = new Command("Exit", 7, 2);
      if (withSelect) {
        this.mainMenu.addCommand(this.mainSelectCommand);
      }
      this.mainMenu.addCommand(this.exitCommand);
      this.mainMenu.setCommandListener(this);
      
      // Filled later by fillLevelMenu with one entry for each set of ten levels.
      this.levelMenu = new List("Level", 3);
      if (withSelect)
      {
        this.levelSelectCommand = new Command("Select", 8, 1);
        this.levelMenu.addCommand(this.levelSelectCommand);
      }
      this.levelBackCommand = new Command("Back", 2, 2);
      this.levelMenu.addCommand(this.levelBackCommand);
      this.levelMenu.setCommandListener(this);
      
      // Filled by fillSubLevelMenu with the ten levels of the chosen set.
      this.subLevelMenu = new List("Level", 3);
      if (withSelect)
      {
        this.subLevelSelectCommand = new Command("Select", 8, 1);
        this.subLevelMenu.addCommand(this.subLevelSelectCommand);
      }
      this.subLevelBackCommand = new Command("Back", 2, 2);
      this.subLevelMenu.addCommand(this.subLevelBackCommand);
      this.subLevelMenu.setCommandListener(this);
      
      this.firstStart = false;
      
      this.settingsMenu = new List("Settings", 3);
      this.settingsMenu.append("Cruise control", null);
      this.settingsMenu.append("Game mode", null);
      this.settingsMenu.append("Graphics", null);
      if (withSelect)
      {
        this.settingsSelectCommand = new Command("Select", 8, 1);
        this.settingsMenu.addCommand(this.settingsSelectCommand);
      }
      this.settingsBackCommand = new Command("Back", 2, 2);
      this.settingsMenu.addCommand(this.settingsBackCommand);
      this.settingsMenu.setCommandListener(this);
      
      // Index order matters: startGame treats 1 as practice with race mode off, and the Quit
      // handler treats 0 as race.
      this.gameModeList = new List("Game mode", 3);
      this.gameModeList.append("Race", null);
      this.gameModeList.append("Practice", null);
      this.gameModeList.setSelectedIndex(0, true);
      if (withSelect)
      {
        this.gameModeSelectCommand = new Command("Select", 8, 1);
        this.gameModeList.addCommand(this.gameModeSelectCommand);
      }
      this.gameModeBackCommand = new Command("Back", 2, 2);
      this.gameModeList.addCommand(this.gameModeBackCommand);
      this.gameModeList.setCommandListener(this);
      
      // The index, from 0 to 4, is passed to the canvas as graphicsLevel and stored in byte 4.
      this.graphicsList = new List("Graphics", 3);
      this.graphicsList.append("1 Lowest", null);
      this.graphicsList.append("2 Low", null);
      this.graphicsList.append("3 Medium", null);
      this.graphicsList.append("4 High", null);
      this.graphicsList.append("5 Highest", null);
      if (withSelect)
      {
        this.graphicsSelectCommand = new Command("Select", 8, 1);
        this.graphicsList.addCommand(this.graphicsSelectCommand);
      }
      this.graphicsBackCommand = new Command("Back", 2, 1);
      this.graphicsList.addCommand(this.graphicsBackCommand);
      this.graphicsList.setSelectedIndex(0, true);
      this.graphicsList.setCommandListener(this);
      
      // Index 0 (On) turns cruiseOn on in startGame.
      this.cruiseList = new List("Cruise control", 3);
      this.cruiseList.append("On", null);
      this.cruiseList.append("Off", null);
      this.cruiseList.setSelectedIndex(0, true);
      if (withSelect)
      {
        this.cruiseSelectCommand = new Command("Select", 8, 1);
        this.cruiseList.addCommand(this.cruiseSelectCommand);
      }
      this.cruiseBackCommand = new Command("Back", 2, 2);
      this.cruiseList.addCommand(this.cruiseBackCommand);
      this.cruiseList.setCommandListener(this);
    }
    else if (this.gameCanvas != null)
    {
      // Resume path: the canvas is kept, but its active, ended and paused flags are cleared.
      this.gameCanvas.active = false;
      this.gameCanvas.ended = false;
      this.gameCanvas.paused = false;
    }
  }
  
  public void checkExpiry()
  {
    // The first attempt does not create the store; only a missing store leads to creating it and
    // writing a first record.
    openStore(false);
    if ((!this.storeError) && (!this.storeOpen) && (this.storeMissing))
    {
      openStore(true);
      if (!this.storeError)
      {
        // With true, the record also gets the stored date, which still equals today from startApp
        // and so starts the trial clock.
        packSettings(true);
        try
        {
          // In a newly created store the first added record has ID 1, which is the ID read back
          // below and overwritten by saveSettings.
          this.recordStore.addRecord(this.saveData, 0, this.saveData.length);
        }
        catch (RecordStoreFullException ex)
        {
          this.storeError = true;
        }
        catch (RecordStoreNotOpenException ex)
        {
          this.storeError = true;
        }
        catch (RecordStoreException ex)
        {
          this.storeError = true;
        }
      }
    }
    // This is also true right after creation, so the new record is read straight back.
    if (this.storeOpen)
    {
      try
      {
        // Copies record 1 into the 16-byte buffer. A longer record raises
        // ArrayIndexOutOfBoundsException, and the settings are then left as they are.
        this.recordStore.getRecord(1, this.saveData, 0);
      }
      catch (ArrayIndexOutOfBoundsException ex)
      {
        this.storeError = true;
      }
      catch (InvalidRecordIDException ex)
      {
        this.storeError = true;
      }
      catch (RecordStoreNotOpenException ex)
      {
        this.storeError = true;
      }
      catch (RecordStoreException ex)
      {
        this.storeError = true;
      }
      // Fields and list selections change only after a clean read.
      if (!this.storeError) {
        unpackSettings();
      }
      closeStore();
    }
    // Rough day numbers (365-day years, 31-day months)
    long storedToday = this.storedYear * 365 + this.storedMonth * 31 + this.storedDay;
    long actualToday = this.yearCode * 365 + this.monthCode * 31 + this.dayCode;
    
    long days = actualToday - storedToday;
    if ((days > 31L) && 
      (this.trialState == 1)) {
      this.expired = true;
    }
  }
  
  /**
   * Writes bytes 0 to 5 from the level fields, the three list selections and the unlock flag; each
   * cast keeps the low eight bits. With false, bytes 6 to 8 keep whatever date the buffer already
   * holds.
   */
  public void packSettings(boolean setTimeStamp)
  {
    int offset = 0;
    this.saveData[(offset++)] = ((byte)this.unlockedLevel);
    this.saveData[(offset++)] = ((byte)this.selectedLevel);
    this.saveData[(offset++)] = ((byte)this.cruiseList.getSelectedIndex());
    this.saveData[(offset++)] = ((byte)this.gameModeList.getSelectedIndex());
    this.saveData[(offset++)] = ((byte)this.graphicsList.getSelectedIndex());
    this.saveData[(offset++)] = ((byte)(this.unlocked ? 1 : 0));
    if (setTimeStamp)
    {
      this.saveData[(offset++)] = ((byte)this.storedYear);
      this.saveData[(offset++)] = ((byte)this.storedMonth);
      this.saveData[(offset++)] = ((byte)this.storedDay);
    }
  }
  
  /**
   * Reverses packSettings byte by byte. List indexes come straight from bytes 2 to 4, and
   * setSelectedIndex throws for an index outside a list.
   */
  public void unpackSettings()
  {
    this.unlockedLevel = this.saveData[0];
    this.selectedLevel = this.saveData[1];
    this.cruiseList.setSelectedIndex(this.saveData[2], true);
    this.gameModeList.setSelectedIndex(this.saveData[3], true);
    this.graphicsList.setSelectedIndex(this.saveData[4], true);
    // The stored unlock flag counts only when trialState is 2; otherwise unlocked becomes false.
    this.unlocked = (this.trialState != 2 ? false : this.saveData[5] == 1);
    this.storedYear = this.saveData[6];
    this.storedMonth = this.saveData[7];
    this.storedDay = this.saveData[8];
  }
  
  /**
   * On return at most one flag is set: storeOpen on success, storeMissing when the store does not
   * exist and creation was not asked for, and storeError for other record-store failures.
   */
  private void openStore(boolean forceCreate)
  {
    this.storeOpen = false;
    this.storeMissing = false;
    this.storeError = false;
    try
    {
      this.recordStore = RecordStore.openRecordStore("D", forceCreate);
      this.storeOpen = true;
    }
    catch (RecordStoreNotFoundException ex)
    {
      this.storeMissing = true;
    }
    catch (RecordStoreException ex)
    {
      this.storeError = true;
    }
  }
  
  /**
   * Needs a prior successful openStore. A failure only sets storeError, which the Start handler
   * turns into a warning after checkExpiry.
   */
  private void closeStore()
  {
    try
    {
      this.recordStore.closeRecordStore();
    }
    catch (RecordStoreNotOpenException ex)
    {
      this.storeError = true;
    }
    catch (RecordStoreException ex)
    {
      this.storeError = true;
    }
  }
  
  /**
   * Does nothing when the store does not exist yet, because openStore is called without creation.
   * This method only replaces record 1 with the whole buffer and never adds a record.
   */
  public void saveSettings()
  {
    openStore(false);
    if ((this.storeOpen) && (!this.storeError))
    {
      try
      {
        // The timestamp bytes are left as they are, so saving does not restart the trial clock.
        packSettings(false);
        this.recordStore.setRecord(1, this.saveData, 0, this.saveData.length);
      }
      catch (RecordStoreFullException ex)
      {
        this.storeError = true;
      }
      catch (InvalidRecordIDException ex)
      {
        this.storeError = true;
      }
      catch (RecordStoreNotOpenException ex)
      {
        this.storeError = true;
      }
      catch (RecordStoreException ex)
      {
        this.storeError = true;
      }
      closeStore();
    }
  }
  
  public void showMainMenu()
  {
    resetAlert();
    Display.getDisplay(this).setCurrent(this.mainMenu);
  }
  
  /**
   * A null caption or message skips the alert and shows the main menu at once. Otherwise an INFO
   * alert closes after 1000 ms when shortDelay is set, or stays until dismissed (timeout -2 is
   * Alert.FOREVER), and then the main menu follows.
   */
  public void showAlert(String caption, String message, boolean shortDelay)
  {
    resetAlert();
    if ((caption == null) || (message == null)) {
      Display.getDisplay(this).setCurrent(this.mainMenu);
    } else {
      Alert alert = new Alert(caption);
      alert.setType(AlertType.INFO);
      alert.setString(message);
      alert.setTimeout(shortDelay ? 1000 : -2);
      Display.getDisplay(this).setCurrent(alert, this.mainMenu);
    }
  }
  
  /**
   * Empty; showMainMenu and showAlert call it before switching screens.
   */
  private void resetAlert() {}
  
  /**
   * Stops and releases any current canvas first, drops its Start or Quit command, and requests
   * garbage collection before building the next canvas. With startApp true, the start screen gets
   * level 0, the lowest graphics, race mode with the map, and a Start command. Otherwise it gets
   * pendingLevel, the graphics, game mode and cruise choices from the settings lists, and a Quit
   * command.
   */
  public void startGame(boolean startApp)
  {
    if (this.gameCanvas != null)
    {
      if (this.quitCommand != null)
      {
        this.gameCanvas.removeCommand(this.quitCommand);
        this.quitCommand = null;
      }
      if (this.startCommand != null)
      {
        this.gameCanvas.removeCommand(this.startCommand);
        this.startCommand = null;
      }
      this.gameCanvas.stop();
      this.gameCanvas.release();
    }
    this.gameCanvas = null;
    System.gc();
    
    this.gameCanvas = new MazeCanvas(Display.getDisplay(this).isColor(), Display.getDisplay(this).numColors());
    if (startApp) {
      this.startCommand = new Command("Start", 1, 1);
    } else {
      this.quitCommand = new Command("Quit", 1, 1);
    }
    this.gameCanvas.setCommandListener(this);
    this.gameCanvas.owner = this;
    this.gameCanvas.startMode = startApp;
    this.gameCanvas.state = 0;
    this.gameCanvas.levelNumber = (startApp ? 0 : this.pendingLevel);
    this.gameCanvas.graphicsLevel = (startApp ? 0 : this.graphicsList.getSelectedIndex());
    this.gameCanvas.soundOn = this.soundOn;
    this.gameCanvas.hintsOn = this.hintsOn;
    int gameMode = startApp ? 0 : this.gameModeList.getSelectedIndex();
    this.gameCanvas.raceMode = true;
    // Game mode index 1 (Practice) turns race mode off.
    if (gameMode == 1) {
      this.gameCanvas.raceMode = false;
    }
    if (gameMode == 2) {
      this.gameCanvas.showMap = true;
    }
    int cruise = startApp ? 0 : this.cruiseList.getSelectedIndex();
    // Cruise list index 0 is On.
    this.gameCanvas.cruiseOn = (cruise == 0);
    // Applied after the list-derived values, so the start screen always races and shows the map.
    if (startApp)
    {
      this.gameCanvas.raceMode = true;
      this.gameCanvas.showMap = true;
    }
    // The new canvas is made current and given a yield before start is called.
    Display.getDisplay(this).setCurrent(this.gameCanvas);
    Thread.yield();
    
    this.gameCanvas.start();
  }
  
  public void showLevelMenu()
  {
    fillLevelMenu();
    Display.getDisplay(this).setCurrent(this.levelMenu);
  }
  
  public void showSubLevelMenu(int levelSet)
  {
    fillSubLevelMenu(levelSet);
    Display.getDisplay(this).setCurrent(this.subLevelMenu);
  }
  
  /**
   * Rebuilds the level menu as ten entries, from 1-10 up to 91-100, and stars each one whose first
   * level unlockedLevel has reached; with unlockedLevel 25, the first three get a star. The
   * highlight goes to set (selectedLevel - 1) / 10, so selectedLevel 25 selects index 2.
   */
  public void fillLevelMenu()
  {
    int limit = 0;
    int item = 0;
    int set = 0;
    try
    {
      int n = this.levelMenu.size();
      for (int i = 0; i < n; i++) {
        // Always deletes index 0, because the entries shift down after each delete.
        this.levelMenu.delete(0);
      }
      System.gc();
      limit = 10;
      int level;
      for (item = 0; item < limit; item++)
      {
        level = item * 10 + 1;
        this.levelMenu.append(new StringBuffer().append("Level ").append(level).append("-").append(level + 9).append(this.unlockedLevel >= level ? " *" : "").toString(), null);
      }
      set = (this.selectedLevel - 1) / 10;
    }
    catch (Exception e) {}
    try
    {
      // The selection is applied on both sides of a yield, and any exception is ignored so the
      // menu still shows.
      this.levelMenu.setSelectedIndex(set, true);
      Thread.yield();
      this.levelMenu.setSelectedIndex(set, true);
    }
    catch (Exception e) {}
  }
  
  /**
   * Lists levels levelSet*10+1 to levelSet*10+10 (set 2 gives 21 to 30) and stars those at or
   * below unlockedLevel. When selectedLevel falls in this set it is highlighted, so 25 in set 2
   * gives index 25-1-20=4; otherwise the first entry is highlighted.
   */
  public void fillSubLevelMenu(int levelSet)
  {
    int limit = 0;
    int n = 0;
    int selection = 0;
    try
    {
      int n0 = this.subLevelMenu.size();
      for (int i = 0; i < n0; i++) {
        this.subLevelMenu.delete(0);
      }
      System.gc();
      limit = 10;
      for (int item = 0; item < limit; item++)
      {
        n = levelSet * 10 + (item + 1);
        this.subLevelMenu.append(new StringBuffer().append("Level ").append(n).append(this.unlockedLevel >= n ? " *" : "").toString(), null);
      }
      // n is reused here as the set that holds selectedLevel.
      n = (this.selectedLevel - 1) / 10;
      if (n == levelSet) {
        selection = this.selectedLevel - 1 - n * 10;
      }
    }
    catch (Exception e) {}
    try
    {
      this.subLevelMenu.setSelectedIndex(selection, true);
      Thread.yield();
      this.subLevelMenu.setSelectedIndex(selection, true);
    }
    catch (Exception e) {}
  }
  
  /**
   * Builds a fresh form on each call with a new Back command, which commandAction matches by
   * identity. Code 1 gives the key instructions, 2 the About text and 6 the not-yet-reached
   * message; other codes such as 3, 4 and 7 get only the title and the Back command.
   */
  public void showInfo(int message)
  {
    this.infoForm = null;
    this.infoForm = new Form(message == 1 ? "Instructions" : message == 2 ? "About" : this.title);
    this.infoBackCommand = new Command("Back", 2, 1);
    this.infoForm.addCommand(this.infoBackCommand);
    if (message == 1)
    {
      this.infoForm.append("2 forward+faster\n");
      this.infoForm.append("8 reverse+faster\n");
      this.infoForm.append("4 left\n");
      this.infoForm.append("6 right\n");
      this.infoForm.append("5 map+stop\n");
      this.infoForm.append("Race to maze exit.\n");
      this.infoForm.append("Beat robots to progress to next level.\n");
    }
    if (message == 2)
    {
      this.infoForm.append(new StringBuffer().append(this.title).append("\n").toString());
      this.infoForm.append("v1.09.00\n");
      this.infoForm.append("Developed by gamestudio.example\n");
      this.infoForm.append("(c) 2003 Example Studio Ltd.\n");
      if (this.benchmarking)
      {
        this.infoForm.append(new StringBuffer().append("\nBenchmark:").append(CanvasBuffer.label).toString());
        // Rounds fps/10 half up: fps 127 shows 13, and fps 124 shows 12.
        this.infoForm.append(new StringBuffer().append("\nFPS = ").append(this.fps % 10 > 4 ? this.fps / 10 + 1 : this.fps / 10).toString());
        this.infoForm.append(new StringBuffer().append("\nSize = ").append(this.screenWidth).append("x").append(this.screenHeight).toString());
      }
    }
    if (message == 6) {
      // Compares pendingLevel, the level just tried, with unlockedLevel.
      this.infoForm.append(new StringBuffer().append("You have not progressed to level ").append(this.pendingLevel).append(" yet. You are currently on level ").append(this.unlockedLevel).append(".").toString());
    }
    this.infoForm.setCommandListener(this);
    Display.getDisplay(this).setCurrent(this.infoForm);
  }
  
  /**
   * Follows the same null rule as showAlert, but returns to the settings menu and uses a
   * one-second CONFIRMATION alert.
   */
  public void showSettingsAlert(String caption, String message)
  {
    if ((caption == null) || (message == null)) {
      Display.getDisplay(this).setCurrent(this.settingsMenu);
    } else {
      Alert alert = new Alert(caption);
      alert.setType(AlertType.CONFIRMATION);
      alert.setString(message);
      alert.setTimeout(1000);
      Display.getDisplay(this).setCurrent(alert, this.settingsMenu);
    }
  }
  
  public void showGameModeMenu()
  {
    Display.getDisplay(this).setCurrent(this.gameModeList);
  }
  
  public void showCruiseMenu()
  {
    Display.getDisplay(this).setCurrent(this.cruiseList);
  }
  
  public void showGraphicsMenu()
  {
    Display.getDisplay(this).setCurrent(this.graphicsList);
  }
  
  /**
   * Shows codeBox only when unlocked is true; otherwise it shows info code 4.
   */
  public void showUnlockScreen()
  {
    if (this.unlocked) {
      Display.getDisplay(this).setCurrent(this.codeBox);
    } else {
      showInfo(4);
    }
  }
  
  public void showInputBox()
  {
    Display.getDisplay(this).setCurrent(this.inputBox);
  }
  
  /**
   * Branches are separate ifs tested in turn against the command and its source screen.
   * Implicit-list choices arrive as List.SELECT_COMMAND and are told apart by the source screen,
   * while the Select command fields stay null because they are never created. Any exception is
   * swallowed by the outer catch.
   */
  public void commandAction(Command command, Displayable in)
  {
    int i = 0;
    int j = 0;
    try
    {
      if (((command == List.SELECT_COMMAND) && (in == this.mainMenu)) || (command == this.mainSelectCommand)) {
        switch (this.mainMenu.getSelectedIndex())
        {
        // Main menu indexes follow the append order in startApp; index 2 opens the settings menu
        // through the null-argument path of showSettingsAlert.
        case 0: 
          this.pendingLevel = 1;
          startGame(false);
          break;
        case 1: 
          showLevelMenu();
          break;
        case 2: 
          showSettingsAlert(null, null);
          break;
        case 3: 
          showInfo(1);
          break;
        case 4: 
          showInfo(2);
          break;
        case 5: 
          showUnlockScreen();
        }
      }
      if (command == this.exitCommand)
      {
        System.gc();
        
        // Settings are written before the MIDlet is destroyed; this needs a record already created
        // by checkExpiry.
        saveSettings();
        
        destroyApp(false);
        notifyDestroyed();
      }
      if (command == this.infoBackCommand) {
        showMainMenu();
      }
      if (((command == List.SELECT_COMMAND) && (in == this.levelMenu)) || (command == this.levelSelectCommand))
      {
        i = this.levelMenu.getSelectedIndex();
        if (i == -1) {
          i = 0;
        }
        showSubLevelMenu(i);
      }
      if (command == this.levelBackCommand) {
        showMainMenu();
      }
      if (((command == List.SELECT_COMMAND) && (in == this.subLevelMenu)) || (command == this.subLevelSelectCommand))
      {
        // The set comes from the level menu's selection, which stays on the set chosen to open
        // this sub-menu; set 2 with entry 4 gives pendingLevel 25.
        i = this.levelMenu.getSelectedIndex();
        j = this.subLevelMenu.getSelectedIndex();
        if (i == -1) {
          i = 0;
        }
        if (j == -1) {
          j = 0;
        }
        this.pendingLevel = (i * 10 + j + 1);
        startGame(false);
      }
      if (command == this.subLevelBackCommand) {
        Display.getDisplay(this).setCurrent(this.levelMenu);
      }
      // Ending a game tears down the canvas, and the next screen then depends on the expiry,
      // unlock and level state.
      if (command == this.quitCommand)
      {
        if (this.gameCanvas != null)
        {
          if (this.quitCommand != null)
          {
            this.gameCanvas.removeCommand(this.quitCommand);
            this.quitCommand = null;
          }
          this.gameCanvas.stop();
          this.gameCanvas.release();
        }
        this.gameCanvas = null;
        System.gc();
        if (this.expired) {
          showInfo(7);
        } else if (this.unlocked) {
          showInfo(3);
        } else if ((this.pendingLevel <= this.unlockedLevel) || (this.gameModeList.getSelectedIndex() != 0)) {
          showMainMenu();
        } else {
          showInfo(6);
        }
      }
      // Leaving the start screen tears down the start canvas, then loads or creates the saved
      // settings and refreshes the level menu before showing the main menu.
      if (command == this.startCommand)
      {
        try
        {
          if (this.gameCanvas != null)
          {
            if (this.startCommand != null)
            {
              this.gameCanvas.removeCommand(this.startCommand);
              this.startCommand = null;
            }
            this.gameCanvas.stop();
            this.gameCanvas.release();
          }
        }
        catch (Exception ex) {}
        try
        {
          this.gameCanvas = null;
          System.gc();
          Thread.sleep(1L);
          Thread.yield();
        }
        catch (Exception ex) {}
        // This is the first point where the record store is read, so the lists built in startApp
        // show the saved choices from here on.
        checkExpiry();
        fillLevelMenu();
        // A storeError from any step of checkExpiry, including the read or the close, gives the
        // warning alert, which stays until dismissed and is followed by the main menu.
        if (this.storeError) {
          showAlert("Warning", "Settings not saved, please free up system memory.", false);
        } else {
          showMainMenu();
        }
      }
      if (((command == List.SELECT_COMMAND) && (in == this.settingsMenu)) || (command == this.settingsSelectCommand)) {
        switch (this.settingsMenu.getSelectedIndex())
        {
        case 0: 
          showCruiseMenu();
          break;
        case 1: 
          showGameModeMenu();
          break;
        case 2: 
          showGraphicsMenu();
        }
      }
      if (command == this.settingsBackCommand) {
        showMainMenu();
      }
      if (((command == List.SELECT_COMMAND) && (in == this.cruiseList)) || (command == this.cruiseSelectCommand))
      {
        i = this.cruiseList.getSelectedIndex();
        // Byte 2 takes the choice at once; the next saveSettings repacks it from the list.
        this.saveData[2] = ((byte)i);
        showSettingsAlert("Cruise control", new StringBuffer().append(this.cruiseList.getString(i)).append("\n").append("selected.").toString());
      }
      if (command == this.cruiseBackCommand)
      {
        // Back restores the selection last confirmed into saveData, so a highlight that was moved
        // but not selected is undone.
        this.cruiseList.setSelectedIndex(this.saveData[2], true);
        showSettingsAlert(null, null);
      }
      if (((command == List.SELECT_COMMAND) && (in == this.gameModeList)) || (command == this.gameModeSelectCommand))
      {
        i = this.gameModeList.getSelectedIndex();
        this.saveData[3] = ((byte)i);
        showSettingsAlert("Game mode", new StringBuffer().append(this.gameModeList.getString(i)).append("\n").append("selected.").toString());
      }
      if (command == this.gameModeBackCommand)
      {
        this.gameModeList.setSelectedIndex(this.saveData[3], true);
        showSettingsAlert(null, null);
      }
      if (((command == List.SELECT_COMMAND) && (in == this.graphicsList)) || (command == this.graphicsSelectCommand))
      {
        i = this.graphicsList.getSelectedIndex();
        // The graphics index reaches the canvas only through graphicsList in the next startGame.
        this.saveData[4] = ((byte)i);
        showSettingsAlert("Graphics", new StringBuffer().append(this.graphicsList.getString(i)).append("\n").append("selected.").toString());
      }
      if (command == this.graphicsBackCommand)
      {
        this.graphicsList.setSelectedIndex(this.saveData[4], true);
        showSettingsAlert(null, null);
      }
    }
    catch (Exception ex) {}
  }
  
  /**
   * With no next screen given, Display returns to the screen that was current before the alert
   * once its one-second timeout ends.
   */
  public void showConfirmAlert(String caption, String message)
  {
    Alert alert = new Alert(caption);
    alert.setType(AlertType.CONFIRMATION);
    alert.setString(message);
    alert.setTimeout(1000);
    Display.getDisplay(this).setCurrent(alert);
  }
  
  /**
   * Only flags the canvas; startApp clears the flag again on resume.
   */
  public void pauseApp()
  {
    if (this.gameCanvas != null) {
      this.gameCanvas.paused = true;
    }
  }
  
  /**
   * Performs the same teardown as startGame and does not save settings; the Exit handler saves
   * them beforehand.
   */
  public void destroyApp(boolean unconditional)
  {
    if (this.gameCanvas != null)
    {
      if (this.quitCommand != null)
      {
        this.gameCanvas.removeCommand(this.quitCommand);
        this.quitCommand = null;
      }
      if (this.startCommand != null)
      {
        this.gameCanvas.removeCommand(this.startCommand);
        this.startCommand = null;
      }
      this.gameCanvas.stop();
      this.gameCanvas.release();
    }
    this.gameCanvas = null;
    System.gc();
  }
  
  /**
   * Needs the instance set by the first startApp, and clears it after the MIDlet is destroyed.
   */
  public static void shutdown()
  {
    instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;
  }
}
