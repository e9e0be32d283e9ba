/*
 * Starts the game: it shows a splash form, loads game data, connects to the server, checks the
 * version and then hands the display to the shared GameScreen canvas. The `paused` flag ties the
 * lifecycle methods together, so a resumed `startApp` only clears it, and
 * `showScreen`/`showCanvas` use it to decide whether to pause or resume the game screen. Soft-key
 * commands come in through `handleCommand`, which sends them to GameActions, the message box or
 * the hint panel. Start positions are saved per id in record stores through the shared
 * Tables.startPosition array.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class NWGame extends MIDlet {
  public static boolean soundOn = true;
  public static String login = "", password = "";
  public int leftCommand = 0;
  public int rightCommand = 0;
  public boolean paused = false;
  
  public final void startApp() {
    if (paused) {
      paused = false;
    } else {
      // The splash form also serves as the progress display, and its title is updated as each
      // startup stage begins.
      Form progressScreen = new Form("");
      try {
        Image splash = Image.createImage("/dlg_splash.png");
        progressScreen.append(new ImageItem("", splash, Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_BEFORE, ""));
        Display.getDisplay(this).setCurrent(progressScreen);
      } catch (IOException e) {
        // Without the splash image the MIDlet exits at once and no later stage runs.
        notifyDestroyed();
        return;
      }

      try {
        // Marks the MIDlet paused, so the nested startApp call below takes the resume branch and
        // only clears the flag.
        pauseApp();
        sleepAndCollect(200);
        GameData.init(progressScreen);
        progressScreen.setTitle("Запуск игры");
        sleepAndCollect(200);
        GameScreen gameScreen = GameScreen.getInstance();
        gameScreen.game = this;
        progressScreen.setTitle("Соединение с сервером");
        RequestQueue rq = RequestQueue.getInstance();
        rq.connect();
        if (!rq.connected) {
          showScreen(PromptForm.showError("Не удалось установить соединение с сервером. Проверьте настройки телефона для подключения к интернету. Для получения настроек обратитесь к оператору."));
          return;
        }
        progressScreen.setTitle("Проверка версии");
        sleepAndCollect(200);
        // Takes characters 2 and 3 of the version property, e.g. "1.05" gives "05"; a value
        // shorter than four characters throws and ends in the generic error screen below.
        String version = getAppProperty("MIDlet-Version").substring(2, 4);
        rq.send(new Request((short) 4, version));
        // Polls the queue every 200 ms for up to two minutes before giving up.
        long endTime = System.currentTimeMillis() + 2*60*1000;
        Request request;
        while ((request = rq.poll()) == null) {
          if (System.currentTimeMillis() > endTime) {
            showScreen(PromptForm.showError("Не удалось получить информацию о версии с сервера"));
            return;
          }
          sleep(200);
        }
        // The first reply taken from the queue must be the type-4 version answer, or startup
        // stops.
        if (request.type != 4) {
          showScreen(PromptForm.showError("Не удалось получить информацию о версии с сервера"));
          return;
        }

        // A status of 0 rejects this version, 1 means a newer one exists, and any other value lets
        // startup go on with the message box hidden.
        int versionStatus = request.getInt(1);
        if (versionStatus == 0) {
          showScreen(PromptForm.showError("Недопустимая версия игры"));
          return;
        }
        
        // Because `paused` is true here, this call only resets it to false, so the showCanvas
        // below resumes the game screen.
        startApp();
        // Keeps the game paused while the hint and message are set up, until showCanvas resumes
        // it.
        gameScreen.setPaused(true);

        sleepAndCollect(200);
        gameScreen.showHint(1);
        if (versionStatus == 1) {
          gameScreen.messageBox.showMessage("Новая версия игры доступна по адресу http://mobilegame.example");
        } else {
          gameScreen.messageBox.hide();
        }

        sleepAndCollect(200);
        showCanvas(gameScreen);
      } catch (OutOfMemoryError e) {
        // The message is built before the collection so it reports free memory at the moment of
        // failure.
        String error = "Нехватка памяти. Free memory " + Runtime.getRuntime().freeMemory();
        sleepAndCollect(200);
        showScreen(PromptForm.showError(error));
      } catch (Exception e) {
        e.printStackTrace();
        // Only the exception class name reaches the user; the stack trace goes to the console.
        showScreen(PromptForm.showError(e.getClass().getName()));
      }
    }
  }
  
  public final void showScreen(Screen screen) {
    // While the MIDlet itself is paused the game screen's state is left as it is.
    if (!paused) {
      GameScreen.getInstance().setPaused(true);
    }
    Display.getDisplay(this).setCurrent(screen);
  }

  public final void showCanvas(Canvas canvas) {
    if (!paused) {
      GameScreen.getInstance().setPaused(false);
    }
    Display.getDisplay(this).setCurrent(canvas);
    // Clears key state so keys held before the switch do not act on the canvas.
    GameScreen.getInstance().keyState = 0;
  }

  public final void destroyApp(boolean unconditional) {
    GameScreen.getInstance().stop();
    RequestQueue.getInstance().close();
    notifyDestroyed();
  }
  
  public final void pauseApp() {
    paused = true;
  }
  
  /**
   * Only mode 1 uses stored positions. An existing record 1 supplies the two big-endian ints at
   * offsets 0 and 4; otherwise the current values are written as record 1 and the array is set to
   * 0x200 and 0x18.
   */
  public static void loadPosition(String posId) {
    if (GameData.data != null && GameData.data.mode == 1) {
      try {
        RecordStore store = RecordStore.openRecordStore("Position" + posId, true);
        // Record ids start at 1, so a next id above 1 means a record has already been added.
        if (store.getNextRecordID() > 1) {
          byte buffer[] = store.getRecord(1);
          Tables.startPosition[0] = Util.readInt(buffer, 0);
          Tables.startPosition[1] = Util.readInt(buffer, 4);
        } else {
          byte[] buffer = new byte[25];
          Util.writeInt(buffer, 0, Tables.startPosition[0]);
          Util.writeInt(buffer, 4, Tables.startPosition[1]);
          store.addRecord(buffer, 0, buffer.length);

          Tables.startPosition[0] = 0x200;
          Tables.startPosition[1] = 0x18;
        }

        store.closeRecordStore();
      } catch (RecordStoreException e) {
        Util.printError(e);
      }
    }
  }

  /**
   * Overwrites record 1 with the current start position; if record 1 does not exist, setRecord
   * throws and the error is only printed.
   */
  public static void savePosition(String posId) {
    if (GameData.data != null && GameData.data.mode == 1) {
      try {
        RecordStore store = RecordStore.openRecordStore("Position" + posId, true);
        byte[] buffer = new byte[25];
        Util.writeInt(buffer, 0, Tables.startPosition[0]);
        Util.writeInt(buffer, 4, Tables.startPosition[1]);
        store.setRecord(1, buffer, 0, buffer.length);
        store.closeRecordStore();
      } catch (Exception e) {
        Util.printError(e);
      }
    }
  }

	/**
	 * Maps a mode code to a pair of soft-key commands. Codes outside 1 to 8 leave both unchanged.
	 */
	public final void setMode(int mode) {
		switch (mode) {
			case 1:
				leftCommand = 5;
				rightCommand = 0;
				break;
			case 2:
				leftCommand = 5;
				rightCommand = 2;
				break;
			case 3:
				leftCommand = 6;
				rightCommand = 3;
				break;
			case 4:
				leftCommand = 4;
				rightCommand = 0;
				break;
			case 5:
				leftCommand = 4;
				rightCommand = 1;
				break;
			case 6:
				leftCommand = 8;
				rightCommand = 1;
				break;
			case 7:
				leftCommand = 0;
				rightCommand = 0;
				break;
			case 8:
				leftCommand = 4;
				rightCommand = 7;
				break;
		}
	}

	/**
	 * Every action is ignored while the game screen is waiting. Several actions first close an
	 * open message box before doing anything else.
	 */
	public final void handleCommand(int action) {
	  GameScreen gameScreen = GameScreen.getInstance();
	  if (gameScreen.waiting) {
		  return;
	  }
    switch (action) {
    case 1:
      if (gameScreen.messageBox.isShown()) {
        gameScreen.messageBox.hide();
      } else if (gameScreen.hintPanel.isActive()) {
        gameScreen.hintPanel.goBack();
      }
      break;
    case 2:
      // Mode 0 has no inventory, so the command does nothing there.
      if (GameData.data.mode > 0) {
        GameActions.getInstance().showInventory();
      }
      break;
    case 3:
      // Declining clears the stored clan invitation that action 6 case 14 would otherwise join.
      GameData.data.invitedClan = "";
      gameScreen.messageBox.hide();
      break;
    case 4:
      if (gameScreen.messageBox.isShown()) {
        gameScreen.messageBox.hide();
      } else if (gameScreen.inArena) {
        gameScreen.arena.confirm();
      } else if (gameScreen.hintPanel.isActive()) {
	      gameScreen.hintPanel.activateSelected();
      }
      break;
    case 5:
      gameScreen.showHint(GameData.data.mode == 0 ? 5 : 2);
      break;
    case 6:
      if (gameScreen.messageBox.isShown()) {
        // The pending action is taken before the box is hidden and then dispatched, so this
        // confirms whatever choice the message box was opened for.
        int pendingAction = gameScreen.messageBox.action;
        gameScreen.messageBox.hide();
        switch (pendingAction) {
        case 1:
          GameActions.getInstance().leave();          break;
        case 2:
          GameActions.getInstance().enterTwilight();          break;
        case 3:
          GameActions.getInstance().enterThirdLevel();          break;
        case 4:
          RequestQueue.getInstance().reset();          break;
        case 5:
          // Cases 5 and 6 both trade the item selected in the hint panel and differ only in the
          // boolean flag passed.
          GameActions.getInstance().trade(gameScreen.hintPanel.selectedId, false);
          break;
        case 6:
          GameActions.getInstance().trade(gameScreen.hintPanel.selectedId, true);
          break;
        case 7:
          GameActions.getInstance().deleteCharacter();          break;
        case 8:
          GameActions.getInstance().refuseBattle();          break;
        case 9:
          GameActions.getInstance().flee();          break;
        case 10:
          if (Util.sendSms("1231")) {
            // The alert flag is set only when the SMS was actually sent.
            gameScreen.alertVisible = true;
          }
          break;
        case 11:
          Util.sendSms("1230");
          break;
        case 12:
          Util.sendSms("1232");
          break;
        case 13:
          if (GameData.data.mode > 0) {
            gameScreen.showHint(2);
          }
          GameActions.getInstance().showMessages(true);
          break;
        case 14:
          GameActions.getInstance().joinClan(GameData.data.invitedClan);
          break;
        case 15:
          showScreen(PromptForm.showSpeak(gameScreen.messageBox.recipient, true));
          break;
        }
      }
	    break;
    case 7:
      // Opens a confirmation with pending action 15, which action 6 later turns into a speak form
      // for the message box recipient.
      gameScreen.messageBox.show("ЧТОБЫ ВСТУПИТЬ В КЛАН НЕОБХОДИМО ПОЛУЧИТЬ ПРИГЛАШЕНИЕ ОТ МАСТЕРА КЛАНА.\nОТПРАВИТЬ СООБЩЕНИЕ МАСТЕРУ КЛАНА?", 15);
      break;
    case 8:
      gameScreen.messageBox.hide();
      showScreen(PromptForm.showSpeak(PromptForm.savedName, true));
      break;
    case 9:
      GameActions.getInstance().leave();
      break;
    }
  }
	
	/**
	 * Interruption is printed and swallowed, so the pause may end early without the caller
	 * knowing.
	 */
	public static void sleep(long millis) {
	  try {
	    Thread.sleep(millis);
	  } catch (InterruptedException e) {
	    Util.printError(e);
	  }
	}

	/**
	 * Asks for garbage collection before the pause, giving the collector time to run between
	 * memory-heavy startup stages.
	 */
	public static void sleepAndCollect(long millis) {
    System.gc();
	  sleep(millis);
	}
}
