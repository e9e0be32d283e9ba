/*
 * Runs the game's main screen: a GameCanvas whose own thread loops roughly every 20 ms, animating
 * sprites, handling keys, draining the server request queue and repainting the tile map and
 * overlays. Key events arrive on the platform's event thread through keyPressed and keyReleased,
 * which only record bits in keyState and the raw code in lastKey. The loop thread reads those
 * fields and acts on them through handleKeyAction. Pass by pass, the loop alternates between
 * handling keys and draining RequestQueue through processQueue. While a request is in flight
 * (waiting), arena changes are deferred through setInArena and replayed once a send succeeds. The
 * view offset (viewX, viewY) and GameData.player's screen position together give the player's map
 * pixel, which is mirrored into Tables.startPosition.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Shared between the event thread that delivers keys and the loop thread started in the
 * constructor; getInstance keeps one live instance until stop clears it.
 */
public final class GameScreen extends GameCanvas implements Runnable {

	// ---- Rendering ----
	private final Graphics graphics;

	// ---- World references ----
	public NWGame game;
	/**
	 * Created by setInArena(true) and set back to null by setInArena(false), so it is only used
	 * while inArena is true.
	 */
	public BattleHud arena;
	/**
	 * Replaced on every showHint call; run calls showHint(0) before the loop starts, so the loop
	 * and paintScreen can read it without a null check.
	 */
	public MenuScreen hintPanel;
	/**
	 * Created in the constructor before the loop thread starts, because run and every key handler
	 * use it at once.
	 */
	public MessageBox messageBox;

	// ---- Map state ----
	public int mapId = 0;          // 0 = main map

	// ---- Key input ----
	public int refillMinutes = 0;
	/**
	 * Bit mask of held directions using the GameCanvas key bits (2 up, 4 left, 32 right, 64 down,
	 * 256 fire); handleKeyAction receives it as dir on every pass, so held directions repeat.
	 */
	public int keyState = 0;
	/**
	 * Raw code of the latest press; handleKeyAction clears it on entry, so soft-key and number-key
	 * actions fire once per press while directions stay held in keyState.
	 */
	public int lastKey = 0;

	// ---- Animated sprites ----
	private Sprite waitSprite;
	private Sprite alertSprite;
	/**
	 * Positioned one tile ahead of the player in handleKeyAction when a zone blocks movement, and
	 * shown only while effectPlaying is true.
	 */
	private Sprite effectSprite;    // blocked zone effect

	// ---- Mode flags ----
	public boolean autoMode = false;
	public boolean inGame = false;
	public boolean inArena = false;
	/**
	 * Set through setWaiting. While it is true, processQueue sends requests instead of executing
	 * them, setInArena defers its change, and the loop polls on every pass.
	 */
	public boolean waiting = false;     // waiting for server response
	public boolean alertVisible = false;
	/**
	 * Requests one repaint on the next unpaused loop pass; the loop clears it once it is consumed.
	 */
	public boolean redraw = false;
	/**
	 * Becomes false when the loop finds the queue not ready, and true again when the queue
	 * recovers; while false the loop only handles keys.
	 */
	public boolean connected = true;
	/**
	 * While true, arena keys are ignored and the arena does not request repaints for an active
	 * shot.
	 */
	private boolean waitingForReply = false;
	private boolean paused = false;
	private boolean running = false;
	private boolean effectPlaying = false;

	// ---- Timers ----
	private long waitStart;             // ms when waiting began
	private long lastSecond;            // ms when last 1-sec frame ended
	/**
	 * Time after which the loop polls the queue again; the initial 100 is far below the current
	 * epoch milliseconds, so the first pass polls at once.
	 */
	private long nextPollTime;          // next request queue poll
	/**
	 * Starts at 0, so the first connected pass already reaches it; each time it is reached it
	 * moves 30 s ahead.
	 */
	private long nextPingTime;          // next keep-alive ping

	// ---- View scroll ----
	private int viewX = 0;
	/**
	 * viewX and viewY are the map pixel shown at the screen's top-left corner; the map is drawn at
	 * their negation and sprites are drawn relative to them.
	 */
	private int viewY = 0;

	// ---- Deferred state ----
	public boolean pendingRetry = false;
	/**
	 * The arena flag remembered by setInArena while waiting; processQueue replays it after a send
	 * succeeds and waiting has turned false.
	 */
	private boolean pendingArenaFlag = false;

	// ---- Animation counters ----
	private int frameCounter = 0;       // frames in current second
	private int walkFrame = 0;          // 0..3
	/**
	 * Counts loop passes while the alert is shown; the alert sprite advances when it reaches 10,
	 * and the timer is reset and counted again.
	 */
	private int alertTimer = 0;         // alert blink interval
	/**
	 * Counts effect sprite advances; once it reaches Tables.effectFrames.length, the effect stops
	 * and the blocking message is shown.
	 */
	private int effectFrame = 0;        // blocked zone effect animation frame
	/**
	 * The cell value stored when a zone blocks movement; it is inserted into the message shown
	 * after the effect finishes.
	 */
	private int requiredLevel = 7;

	// ---- Platform key detection (done once at construction) ----
	private static int softKeyLeft, softKeyRight, menuKey;
	/**
	 * Set by detectKeys when key -20 reports a name containing SELECT; mapKeyCode then uses its
	 * alternate code table.
	 */
	private static boolean useSelectLayout = false;

	// ---- Singleton instance ----
	private static GameScreen instance;

	// ------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------

	public GameScreen() {
		// Passing false to GameCanvas keeps key events flowing to keyPressed and keyReleased,
		// which are the only input path used here.
		super(false);
		setFullScreenMode(true);
		// Must run before any key is mapped; it calls getKeyName, so the canvas has to exist
		// first.
		detectKeys();
		// The off-screen buffer graphics that paintScreen draws into before flushGraphics copies
		// it to the display.
		graphics = getGraphics();

		// Any small value works: the first pass compares the real clock against it plus 3000 and
		// goes straight to polling.
		nextPollTime = 100L;

		try {
			// Effect frames are 32x32 and the icons are 13x13. A failure here is only printed,
			// which leaves the later sprites unassigned.
			effectSprite = new Sprite(GameData.effectImage, 32, 32);
			effectSprite.setFrameSequence(Tables.effectFrames);
			waitSprite = new Sprite(GameData.waitImage, 13, 13);
			waitSprite.setPosition(20, 10);
			alertSprite = new Sprite(GameData.alertImage, 13, 13);
			// Placed 33 px from the right edge, the same spot where paintScreen draws the target
			// flag icon.
			alertSprite.setPosition(getWidth() - 33, 10);
		} catch (Exception ex) {
			Util.printError(ex);
		}

		messageBox = new MessageBox();
		// The thread starts only after every field run reads has been set, and running is set to
		// true before start so the loop condition holds on its first check.
		Thread thread = new Thread(this);
		running = true;
		thread.start();
	}

	// ------------------------------------------------------------------
	// Setters / thread-safe mutators
	// ------------------------------------------------------------------

	public final synchronized void setWaiting(boolean value) {
		// When the queue is not ready, waiting keeps its old value and connected is set to true
		// instead; the next loop pass then sees a queue that is not ready and shows the reconnect
		// prompt.
		if (!RequestQueue.getInstance().ready) {
			this.connected = true;
			return;
		}
		this.waiting = value;
		// waitStart feeds the timeout in processQueue; it is zeroed on clear so a stale start time
		// cannot trigger a timeout later.
		this.waitStart = value ? System.currentTimeMillis() : 0L;
	}

	/**
	 * A pending reply shows a fixed message and blocks arena keys in handleKeyAction; clearing it
	 * hides whatever message is up.
	 */
	public final void setReplyPending(boolean pending) {
		this.waitingForReply = pending;
		if (pending) {
			this.messageBox.showMessage("\u0425\u043e\u0434 \u043f\u0440\u043e\u0442\u0438\u0432\u043d\u0438\u043a\u0430\n\u0414\u043e\u0436\u0434\u0438\u0441\u044c \u043e\u0442\u0432\u0435\u0442\u0430");
		} else {
			this.messageBox.hide();
		}
	}

	/**
	 * Runs under the same lock as setWaiting and processQueue. Resuming sets redraw so the screen
	 * is repainted on the first unpaused pass.
	 */
	public final synchronized void setPaused(boolean p) {
		this.paused = p;
		this.redraw = !p;
	}

	/**
	 * Swaps in the screen built by MenuScreen.showScreen and hides the message box, so the new
	 * panel is the top overlay in paintScreen.
	 */
	public final void showHint(int screenId) {
		this.hintPanel = MenuScreen.showScreen(screenId);
		this.messageBox.hide();
	}

	// ------------------------------------------------------------------
	// Game loop
	// ------------------------------------------------------------------

	public final void run() {
		try {
			// Guarantees hintPanel is non-null before the loop touches hintPanel.mode or
			// hintPanel.isActive.
			showHint(0);

			// running is cleared only by stop; each pass ends with a 20 ms sleep whether or not
			// the game is paused.
			while (running) {
				boolean needRepaint = false;

				// All per-frame work is skipped until a game is attached and neither this screen
				// nor the game is paused.
				if (!paused && game != null && !game.paused) {

					// The error screen is shown on every pass for as long as the map stays null.
					if (GameData.map == null) {
						game.showScreen(PromptForm.showError("\u041a\u0430\u0440\u0442\u0430 \u043d\u0435 \u0437\u0430\u0433\u0440\u0443\u0436\u0435\u043d\u0430"));
					}

					// --- Full redraw request ---
					if (redraw) {
						redraw = false;
						needRepaint = true;
					}

					// --- Animation tick (every 3 frames) ---
					if (frameCounter % 3 == 0) {
						// Runs on passes where frameCounter is a multiple of 3. walkFrame cycles
						// 0,1,2,3,0 and the wait spinner advances only while waiting.
						walkFrame = walkFrame == 3 ? 0 : walkFrame + 1;
						if (waiting) {
							waitSprite.nextFrame();
							needRepaint = true;
						}
					}

					// --- Alert icon blink ---
					if (alertVisible) {
						// With the timer starting at 0, the first flip comes on the 11th pass;
						// after the reset and increment it then flips every 10 passes.
						if (alertTimer == 10) {
							alertTimer = 0;
							alertSprite.nextFrame();
							needRepaint = true;
						}
						// Counted after the check, so the reset value 0 becomes 1 on the same
						// pass.
						alertTimer++;
					}

					// --- Blocked zone effect animation ---
					if (effectPlaying) {
						// Plays through the effectFrames sequence once, then hides the sprite and
						// explains the block using the stored cell value.
						if (effectFrame >= Tables.effectFrames.length) {
							// Reached on the pass after the last frame advance, so every frame of
							// the sequence is shown before the message appears.
							effectPlaying = false;
							effectFrame = 0;
							messageBox.showMessage("\u0417\u041e\u041d\u0410 \u041d\u0415 \u041f\u0423\u0421\u041a\u0410\u0415\u0422 \u0422\u0415\u0411\u042f\n\u041d\u0423\u0416\u0415\u041d " + requiredLevel + " \u0423\u0420\u041e\u0412\u0415\u041d\u042c");
						} else {
							effectSprite.nextFrame();
							effectFrame++;
						}
						needRepaint = true;
					}

					// --- Frame counter ---
					long now = System.currentTimeMillis();
					// frameCounter counts passes within the current second and resets after more
					// than 1000 ms, which keeps the modulo-3 animation tick tied to pass count.
					if (now - lastSecond > 1000L) {
						lastSecond = now;
						frameCounter = 0;
					} else {
						frameCounter++;
					}

					// --- No strength left ---
					if (GameData.player.currentValue <= 0 && !messageBox.isShown()
							&& hintPanel.mode != 5
							&& inGame && !autoMode) {
						// Clamps a negative value to 0 before abandoning. It is skipped while a
						// message is up, while hint mode is 5, outside the game or in auto mode.
						GameData.player.setCurrentValue(0);
						GameActions.getInstance().abandon();
					}

					// An active arena shot forces a repaint on every pass, unless a message or a
					// pending reply is holding the arena still.
					if (!messageBox.isShown() && inArena && !waitingForReply
							&& arena.getActiveShot() > 0) {
						needRepaint = true;
					}

					// Read once per pass so that the connected and disconnected branches below see
					// the same readiness value.
					boolean queueReady = RequestQueue.getInstance().ready;

					if (connected) {
						if (queueReady) {
							// After a poll, nextPollTime = now + 3000. Keys are handled until now
							// reaches nextPollTime + 3000, so the queue is polled about every 6
							// s. Waiting switches every pass to polling.
							if (!waiting && now < nextPollTime + 3000L) {
								// Shown at most once per batch: pendingCount is reset to 0 as soon
								// as the prompt is shown.
								if (!messageBox.isShown() && messageBox.pendingCount > 0) {
									messageBox.show("" + messageBox.pendingCount + " НОВЫХ СООБЩЕНИЙ\nЗАГРУЗИТЬ?", 13);
									messageBox.pendingCount = 0;
									needRepaint = true;
								}
								// Keys are handled only when no repaint is needed yet; on a pass
								// that already needs one, the pending lastKey is kept for a later
								// pass.
								if (!needRepaint && !handleKeyAction(keyState, lastKey)) {
									needRepaint = false;
								} else {
									needRepaint = true;
								}
							} else {
								// Draining the queue is also skipped when a repaint is already
								// pending; nextPollTime still advances, so the next poll waits out
								// the full window.
								if (!needRepaint && !processQueue()) {
									needRepaint = false;
								} else {
									needRepaint = true;
								}
								// Read from the clock after processQueue returns, so time spent
								// sending (200 ms pauses per request) does not shorten the next
								// key window.
								nextPollTime = System.currentTimeMillis() + 3000L;
							}

							// Keep-alive ping every 30 s when alert is shown
							if (now >= nextPingTime) {
								// The ping interval runs whether or not the alert is visible; it
								// is only sent when it is.
								nextPingTime = now + 30000L;
								if (alertVisible) {
									GameActions.getInstance().ping(true);
								}
							}
						} else {
							// Queue gone silent: offer reconnect
							messageBox.show("ПОТЕРЯНО СОЕДИНЕНИЕ С СЕРВЕРОМ\nВОССТАНОВИТЬ?", 4);
							// Clearing waiting here also stops the spinner and the server timeout,
							// since processQueue will not run until the connection returns.
							connected = false;
							waiting = false;
							needRepaint = true;
						}
					} else {
						// Not connected - keep handling keys until the queue is ready again
						if (!needRepaint && !handleKeyAction(keyState, lastKey)) {
							needRepaint = false;
						} else {
							needRepaint = true;
						}
						// Reconnects with the credentials NWGame holds, and only once the player
						// is in the game; before that, recovery just restores the connected flag.
						if (queueReady) {
							connected = true;
							if (inGame) {
								GameActions.getInstance().connect(NWGame.login, NWGame.password);
							}
						}
					}

					// One flush per pass at most. The extra 150 ms while a hint panel is active
					// slows menu cursor repeat.
					if (needRepaint) {
						paintScreen(graphics);
						if (hintPanel.isActive()) {
							// NWGame.sleep is used for every delay in the loop, including this
							// one.
							NWGame.sleep(150L);
						}
					}
				}

				// Runs on every pass, even when paused or detached, so the thread never spins at
				// full speed.
				NWGame.sleep(20L);
			}
		} catch (OutOfMemoryError oom) {
			// The free memory figure is read before sleepAndCollect runs, so it shows the state
			// when the error was thrown.
			String msg = "\u041d\u0435\u0445\u0432\u0430\u0442\u043a\u0430 \u043f\u0430\u043c\u044f\u0442\u0438. Free memory " + Runtime.getRuntime().freeMemory();
			NWGame.sleepAndCollect(200L);
			game.showScreen(PromptForm.showError(msg));
		} catch (Throwable ex) {
			ex.printStackTrace();
			// Any other failure ends the loop and shows only the exception class name.
			game.showScreen(PromptForm.showError(ex.getClass().getName()));
		}
	}

	// ------------------------------------------------------------------
	// Private helpers
	// ------------------------------------------------------------------

	private synchronized boolean processQueue() {
		// Returns true when at least one request was taken or a timeout fired, which the loop
		// treats as a reason to repaint.
		boolean handled = false;
		RequestQueue queue = RequestQueue.getInstance();
		Request req;

		// Drains the whole queue in one call. The 200 ms pause before each request blocks the loop
		// for that long per request.
		while ((req = queue.next()) != null) {
			NWGame.sleepAndCollect(200L);
			handled = true;

			if (waiting) {
				// A request is finished only on a successful send. On failure it gets status -4
				// and finish is not called for it.
				if (GameActions.getInstance().trySend(req)) {
					queue.finish(req, true);
					NWGame.sleepAndCollect(200L);
					// Replays a setInArena call deferred during waiting. It runs only once the
					// send has cleared waiting, so setInArena then applies the change instead of
					// deferring it again.
					if (pendingRetry && !waiting) {
						setInArena(pendingArenaFlag);
						pendingRetry = false;
					}
				} else {
					req.status = -4;
				}
			} else {
				GameActions.getInstance().execute(req);
				queue.finish(req, false);
			}
		}

		if (waiting) {
			// The arena gets 320 s before giving up and other waits 180 s. For example, waitStart
			// 10000 and now 190001 exceeds 180000 outside the arena.
			long timeout = inArena ? 320000L : 180000L;
			// On timeout, waiting is cleared before setInArena(false), so the arena exit is
			// applied at once rather than deferred.
			if (System.currentTimeMillis() - waitStart > timeout) {
				setWaiting(false);
				setInArena(false);
				messageBox.showMessage("\u041d\u0415\u0422 \u041e\u0422\u0412\u0415\u0422\u0410 \u041e\u0422 \u0421\u0415\u0420\u0412\u0415\u0420\u0410");
				handled = true;
			}
		}
		return handled;
	}

	public final void setInArena(boolean enterArena) {
		// While waiting, only the latest request is remembered; a later call overwrites
		// pendingArenaFlag, so enter-then-leave collapses to leave.
		if (waiting) {
			pendingRetry = true;
			pendingArenaFlag = enterArena;
			return;
		}
		if (enterArena) {
			// Entering twice is ignored, so an existing BattleHud and its state are not replaced.
			if (inArena) return;
			// Clearing keyState and the alert stops any held direction from reaching the arena as
			// a move.
			arena = new BattleHud(getWidth(), getHeight());
			inArena = true;
			keyState = 0;
			alertVisible = false;
		} else {
			// Uses the map pixel stored in Tables.startPosition to restore the scroll and the
			// player position on the map.
			centerViewOnPlayer();
			if (GameData.mainTarget != null) {
				GameData.mainTarget.setFrameSequence(new int[]{0});
			}
			// Empties the visible character list; the map is repopulated with an empty array, not
			// null, so paintScreen's loop simply draws nothing.
			GameData.sprites = new CharacterSprite[0];
			arena = null;
			inArena = false;
		}
		// Both branches end by clearing the pending reply message and returning to hint screen 0.
		setReplyPending(false);
		showHint(0);
	}

	/**
	 * Turns the map pixel in Tables.startPosition into a scroll offset plus an on-screen player
	 * position, keeping the player centred except near map edges.
	 */
	private void centerViewOnPlayer() {
		int px = Tables.startPosition[0];
		int py = Tables.startPosition[1];
		int halfW = getWidth() / 2;
		int halfH = getHeight() / 2;
		int mapW = GameData.map.getWidth();
		int mapH = GameData.map.getHeight();

		// Horizontal scroll
		if (px >= 0 && px <= mapW) {
			// Example with width 240 and map width 1024: px 50 gives viewX 0 and px 50; px 500
			// gives viewX 380 and px 120; px 1000 gives viewX 784 and px 216.
			if (px <= halfW) {
				viewX = 0;
			} else if (px <= mapW - halfW) {
				viewX = px - halfW;
				px = halfW;
			} else if (px <= mapW) {
				viewX = mapW - getWidth();
				px -= viewX;
			}
		} else {
			// A position outside the map resets both the scroll and the player to the top-left.
			viewX = 0;
			px = 0;
		}

		// Vertical scroll
		if (py >= 0 && py <= mapH) {
			if (py <= halfH) {
				viewY = 0;
			} else if (py <= mapH - halfH) {
				viewY = py - halfH;
				py = halfH;
			} else if (py <= mapH) {
				viewY = mapH - getHeight();
				py -= viewY;
			}
		} else {
			viewY = 0;
			py = 0;
		}

		// The map is moved opposite to the view offset, so map pixel viewX lands at screen x 0.
		GameData.map.setPosition(-viewX, -viewY);
		// Passes 64, the same value as the down key bit, as the state argument.
		GameData.player.setPositionAndState(64, px, py);
	}

	// ------------------------------------------------------------------
	// Rendering
	// ------------------------------------------------------------------

	/**
	 * Draws into the off-screen buffer and flushes it. Named apart from Canvas.paint, which the host
	 * calls from flushGraphics to copy the buffer to the display.
	 */
	public final void paintScreen(Graphics g) {
		// Layers are drawn bottom to top: background, tile map, one overlay, status icons,
		// soft-key labels, strength bar, then a single flush.
		final int w = getWidth();
		final int h = getHeight();

		// Fill background
		g.setColor(0x666666);
		g.fillRect(0, 0, w, h);
		// Resets any clip left by earlier drawing so the map and overlays cover the whole screen.
		g.setClip(0, 0, w, h);

		// Draw tilemap
		GameData.map.paint(g);

		// Draw current screen overlay
		if (messageBox.isShown()) {
			// Only one of these layers is drawn per frame, with a shown message taking priority
			// over the hint panel, the arena and the world sprites.
			messageBox.paint(g);
		} else if (hintPanel.isActive()) {
			hintPanel.paint(g);
		} else if (inArena) {
			arena.paint(g);
		} else if (inGame) {
			if (GameData.sprites != null) {
				for (int i = 0; i < GameData.sprites.length && !inArena; i++) {
					if (GameData.sprites[i] != null) {
						GameData.sprites[i].paintIfVisible(g, w, h, viewX, viewY);
					}
				}
			}
			if (GameData.mainTarget != null && GameData.player.twilightLevel == 2
					&& !inArena) {
				GameData.mainTarget.paintIfVisible(g, w, h, viewX, viewY);
			}
			if (GameData.player != null && GameData.player.twilightLevel > 0
					&& !inArena) {
				GameData.player.paint(g);
			}
		}

		// Draw indicator icons (top-right corner)
		if (GameData.player.isTarget) {
			Image flagIcon = GameData.player.type < 4
					? GameData.lowHealthIcon : GameData.healthIcon;
			// Drawn at the same position as the alert sprite; player types below 4 get
			// lowHealthIcon and the others healthIcon.
			g.drawImage(flagIcon, w - 33, 10, Graphics.LEFT | Graphics.TOP);
		}
		if (alertVisible) {
			alertSprite.paint(g);
		}
		if (waiting) {
			waitSprite.paint(g);
		}
		if (effectPlaying) {
			effectSprite.paint(g);
		}

		// Draw bottom-bar soft key labels
		TextRenderer tr = TextRenderer.getInstance();
		// Soft-key labels: leftCommand on the left, rightCommand on the right, matching the keys in
		// handleKeyAction.
		tr.drawSoftKey(g, game.rightCommand, w - 50, h - 16);
		// Each label sits 16 px above the bottom edge, with the right one starting 50 px from the
		// right edge.
		tr.drawSoftKey(g, game.leftCommand, 0, h - 16);

		// Strength bar
		if (!inArena && GameData.player.maxValue > 0) {
			// The guard on maxValue avoids dividing by zero. With w 240 the bar spans 138 px, and
			// 30 of 60 fills 69 px in red from x 51.
			g.fillRect(51, h - 3, w - 102, 3);
			g.setColor(0xFF0000);
			g.fillRect(51, h - 3,
					GameData.player.currentValue * (w - 102) / GameData.player.maxValue, 3);
		}

		flushGraphics();
	}

	// ------------------------------------------------------------------
	// Map change
	// ------------------------------------------------------------------

	public final void changeMap(int targetMap, boolean locally) {
		// A local change flips between map 0 and targetMap without server traffic; leaving a
		// non-main map always returns to map 0, whatever targetMap is.
		if (locally) {
			if (mapId == 0) {
				// mapId is updated after loading so that MapLoader.setActive marks the map
				// actually entered.
				GameData.map = MapLoader.load(targetMap);
				mapId = targetMap;
				MapLoader.setActive(targetMap, true);
			} else {
				// The previous mapId is deactivated before being replaced by 0.
				GameData.map = MapLoader.load(0);
				MapLoader.setActive(mapId, false);
				mapId = 0;
			}
			centerViewOnPlayer();
			return;
		}

		// At twilight level 1 the position is saved first, then map 6 asks for confirmation in
		// mode 3 and other maps send their action command.
		if (GameData.player.twilightLevel == 1) {
			NWGame.savePosition(GameData.player.label);
			MapLoader.setActive(targetMap, false);
			if (targetMap == 6) {
				messageBox.show("ВХОД НА 3 УРОВЕНЬ СУМРАКА ВОЗМОЖЕН ТОЛЬКО ОДИН РАЗ В СУТКИ\n"
						+ "НА 3 УРОВНЕ ТЫ ПОЛУЧАЕШЬ ДВОЙНОЙ ОПЫТ ЗА ПОБЕДУ И СИЛА ПОПОЛНЯЕТСЯ АВТОМАТИЧЕСКИ\n"
						+ "ВОЙТИ НА 3 УРОВЕНЬ СУМРАКА?", 3);
			} else {
				GameActions.getInstance().sendCommand(MapLoader.getMapAction(targetMap));
			}
		} else if (GameData.player.twilightLevel == 2) {
			// At twilight level 2 a present main target becomes the target and opens hint 8;
			// otherwise the player becomes guardian unless already a target.
			if (GameData.mainTarget != null) {
				GameData.target = GameData.mainTarget;
				showHint(8);
			} else if (!GameData.player.isTarget) {
				GameActions.getInstance().becomeGuardian();
			}
		}
	}

	// ------------------------------------------------------------------
	// Input - key callbacks and key code mapping
	// ------------------------------------------------------------------

	protected final void keyPressed(int keyCode) {
		// Bits are ORed in, so two held directions combine into a diagonal mask.
		keyState |= mapKeyCode(keyCode);
		lastKey = keyCode;
	}

	protected final void keyReleased(int keyCode) {
		// Clears the bits this key set. A leftover lone fire bit (256) is dropped so fire does
		// not stick.
		keyState &= ~mapKeyCode(keyCode);
		// Releasing a diagonal clears both of its bits; for example, releasing key 49 clears 6,
		// the up and left bits.
		if (keyState == 256) {
			keyState = 0;
		}
	}

	/**
	 * Maps a raw key code to GameCanvas direction bits. Number keys 1, 3, 7 and 9 give diagonals:
	 * 6 is up plus left, 34 up plus right, 68 down plus left and 96 down plus right.
	 */
	private static int mapKeyCode(int keyCode) {
		// Soft and menu keys map to 0, so they never set direction bits and are handled only
		// through lastKey.
		if (keyCode == softKeyLeft || keyCode == softKeyRight || keyCode == menuKey) {
			return 0;
		}
		// In the SELECT layout -20 is fire, -5 right and -6 down, because -5 and -6 are not used
		// as soft keys there.
		if (useSelectLayout) {
			switch (keyCode) {
				case -20: case 53: return 256;
				case -5:  case 54: return 32;
				case -6:  case 56: return 64;
				case -2:  case 52: return 4;
				case -1:  case 50: return 2;
				case 49:  return 6;
				case 51:  return 34;
				case 55:  return 68;
				case 57:  return 96;
				default:  return 0;
			}
		}
		// The default table accepts several codes per direction (for example -62, -4 and 54 for
		// right) to cover different handsets.
		switch (keyCode) {
			case -62: case -4: case 54: return 32;
			case -61: case -3: case 52: return 4;
			case -60: case -2: case 56: return 64;
			case -59: case -1: case 50: return 2;
			case -26: case -5: case 53: return 256;
			case 49: return 6;
			case 51: return 34;
			case 55: return 68;
			case 57: return 96;
			default: return 0;
		}
	}

	/**
	 * dir is the held keyState mask and rawKey the latest press. Returns true when something
	 * changed that needs a repaint.
	 */
	private boolean handleKeyAction(int dir, int rawKey) {
		// Cleared first, so each press triggers its raw-key action only once even if the pass
		// repeats.
		lastKey = 0;

		// Soft-left or menu key - left soft key command
		if (rawKey == softKeyLeft || rawKey == menuKey) {
			game.handleCommand(game.leftCommand);
			return true;
		}

		// Soft-right key - right soft key command
		if (rawKey == softKeyRight) {
			game.handleCommand(game.rightCommand);
			return true;
		}

		// A shown message blocks everything except the soft keys, which can still dismiss or
		// answer it.
		if (messageBox.isShown()) return false;

		// Key 5 - context-sensitive help
		if (rawKey == 53) {
			// Key 5 is checked before the hint panel, so it opens help instead of being passed to
			// cursor movement.
			showHelp();
			return true;
		}

		// Hint menu navigation
		if (hintPanel.isActive()) {
			// Cursor movement uses the raw key's bits, not the held mask, so each press moves the
			// cursor once.
			int action = mapKeyCode(rawKey);
			return hintPanel.moveCursor(action);
		}

		if (!inGame) return false;

		// Arena mode
		if (inArena) {
			if (!waitingForReply) {
				switch (rawKey) {
					case 49:  // key 1 - magic attack
						arena.setFlags(false, true, false, true);
						return true;
					case 51:  // key 3 - defense from magic
						arena.setFlags(false, false, false, true);
						return true;
					case 55:  // key 7 - weapon attack
						arena.setFlags(false, true, true, false);
						return true;
					case 57:  // key 9 - defense from weapons
						arena.setFlags(false, false, true, false);
						return true;
					case 56:  // key 8 - toggle super strike
						arena.setBottomFlag(!arena.leftBottom);
						return true;
					// Any other key, including no key (rawKey 0 maps to 0), is passed to the arena
					// as direction bits.
					default:
						// directional keys
						return arena.handleKey(mapKeyCode(rawKey));
				}
			}
			return false;
		}

		// Out-of-arena free-roam mode
		if (GameData.player.twilightLevel > 0) {
			// These keys only work inside the twilight; any other key falls through to movement.
			switch (rawKey) {
				case 42:  // key * - statistics
					GameActions.getInstance().showStats(false);
					return true;
				case 48:  // key 0 - balance of forces
					GameActions.getInstance().showBalance(null);
					return true;
				case 35:  // key # - others
					game.showScreen(PromptForm.showSpeak(GameData.target.label, false));
					return true;
				default:
					break;
			}
		}

		// Directional movement
		int px = GameData.player.getX();
		int py = GameData.player.getY();
		GameData.player.setPositionAndState(dir, px, py);

		// Sync tile pixel position
		Tables.startPosition[0] = viewX + px;
		// Keeps the map pixel in step with the scroll so that centerViewOnPlayer and map changes
		// can restore it later.
		Tables.startPosition[1] = viewY + py;

		int newX = px, newY = py;
		// Each pass moves 2 px per held axis. For example, right plus down from (100,100) gives
		// (102,102).
		if ((dir & 4) != 0) newX -= 2;
		if ((dir & 0x20) != 0) newX += 2;
		if ((dir & 2) != 0) newY -= 2;
		if ((dir & 0x40) != 0) newY += 2;

		if (newX != GameData.player.getX() || newY != GameData.player.getY()) {
			// The bounds stop the player's box at the map edge; a move that would reach 0 or the
			// limit is rejected without a repaint.
			int limit = mapId == 0 ? 1024 : 448;

			if (newX <= 0 || newX + viewX >= limit - GameData.player.getWidth()) return false;
			if (newY <= 0 || newY + viewY >= limit - GameData.player.getHeight()) return false;

			// The tile is taken from the player's centre. Example: newX 118, viewX 380 and width
			// 24 give tileX 510, so column 15.
			int tileX = (newX + viewX) + GameData.player.getWidth() / 2;
			int tileY = (newY + viewY) + GameData.player.getHeight() / 2;
			int col = tileX / 32;
			int row = tileY / 32;

			// Map 0: zones require a minimum level
			if (mapId == 0) {
				// Cells outside the 32x32 grid count as 7.
				short tileCell = (col >= 0 && col <= 31 && row >= 0 && row <= 31)
						? MapLoader.tiles[row][col] : 7;
				// The move is blocked when the player's level exceeds the cell value. It returns
				// true so the effect is repainted, and a running effect is not restarted.
				if (GameData.player.level > tileCell) {
					if (!effectPlaying) {
						effectPlaying = true;
						requiredLevel = tileCell;
						// Places the effect one 32 px tile ahead along each held axis.
						effectSprite.setPosition(
								newX + ((dir & 0x20) != 0 ? 32 : 0)
										- ((dir & 4) != 0 ? 32 : 0),
								newY + ((dir & 0x40) != 0 ? 32 : 0)
										- ((dir & 2) != 0 ? 32 : 0));
					}
					return true;
				}
			}

			// Tile action (movement event)
			int action = MapLoader.getTileAction(row, col, mapId);
			// Action 0 opens hint 4, actions 1 to 6 change to that map through the server, 7
			// refreshes and 8 offers to leave the twilight; any other action falls through.
			switch (action) {
				case 0:
					showHint(4);
					return true;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					changeMap(action, false);
					return true;
				case 7:
					GameActions.getInstance().refresh();
					return true;
				case 8:
					// Stores the map pixel of the cell below the exit, which is where the player
					// lands if the exit is confirmed.
					Tables.startPosition[0] = col * 32;
					Tables.startPosition[1] = (row + 1) * 32;
					messageBox.show("ВЫЙТИ ИЗ СУМРАКА?", 1);
					return true;
				default:
					break;
			}

			// Another character on this cell
			int spriteIdx = findSpriteAt(col, row);
			// Stepping onto another character's cell targets it and opens hint 8 instead of
			// moving.
			if (spriteIdx >= 0) {
				GameData.target = GameData.sprites[spriteIdx];
				showHint(8);
				return true;
			}

			// Passability is checked a quarter of the player's height below the centre, so the
			// lower body decides whether the cell can be entered.
			if (MapLoader.isPassable((tileY + GameData.player.getHeight() / 4) / 32, col, mapId)) {
				int halfW = getWidth() / 2;
				int halfH = getHeight() / 2;

				// Once the player passes mid-screen and the view can still move, the map scrolls 2
				// px and the player is held at halfW. For example, viewX 380 moving right gives
				// 382.
				if (newX + viewX > halfW && viewX >= 0 && newX + viewX + halfW < limit) {
					viewX += ((dir & 0x20) != 0 ? 2 : 0)
							- ((dir & 4) != 0 ? 2 : 0);
					newX = ((dir & 0x20) != 0 || (dir & 4) != 0)
							? halfW : newX;
					newY = ((dir & 0x40) != 0 || (dir & 2) != 0)
							? newY : GameData.player.getY();
					// Moving left near the start could make viewX negative; it is clamped to 0.
					if (viewX < 0) viewX = 0;
				}
				if (newY + viewY > halfH && viewY >= 0 && newY + viewY + halfH < limit) {
					viewY += ((dir & 0x40) != 0 ? 2 : 0)
							- ((dir & 2) != 0 ? 2 : 0);
					newX = ((dir & 0x20) != 0 || (dir & 4) != 0)
							? newX : GameData.player.getX();
					newY = ((dir & 0x40) != 0 || (dir & 2) != 0)
							? halfH : newY;
					if (viewY < 0) viewY = 0;
				}

				// Scroll and player position are committed together so the map and the player move
				// on the same frame.
				GameData.map.setPosition(-viewX, -viewY);
				GameData.player.setPosition(newX, newY);
				GameData.player.setFrame(walkFrame > 4 ? (walkFrame = 0) : walkFrame);
			}
			return true;
		}
		return false;
	}

	/**
	 * Runs under the same lock as the queue and wait-state methods; saving is optional, then the
	 * game is destroyed.
	 */
	public final synchronized void exit(boolean saveState) {
		if (saveState) {
			NWGame.savePosition(GameData.player.label);
		}
		game.destroyApp(true);
	}

	/**
	 * Returns the index of the first non-null sprite whose grid cell matches, or -1 when there is
	 * none or the list is null.
	 */
	private static int findSpriteAt(int col, int row) {
		if (GameData.sprites == null) return -1;
		for (int i = 0; i < GameData.sprites.length; i++) {
			CharacterSprite cs = GameData.sprites[i];
			if (cs == null) continue;
			if (col == cs.gridPos[0] && row == cs.gridPos[1]) {
				return i;
			}
		}
		return -1;
	}

	// ------------------------------------------------------------------
	// Lifecycle
	// ------------------------------------------------------------------

	public static synchronized GameScreen getInstance() {
		// Creates the screen, and with it the loop thread, only on first use or after stop.
		if (instance == null) {
			instance = new GameScreen();
		}
		return instance;
	}

	public final void stop() {
		// The loop exits on its next check of running; clearing instance makes the next
		// getInstance build a new screen and thread.
		running = false;
		instance = null;
	}

	// ------------------------------------------------------------------
	// Help text
	// ------------------------------------------------------------------

	private void showHelp() {
		// Outside a hint panel the text depends on the arena, then on the twilight level; inside
		// one it depends on the panel's screenId.
		if (!hintPanel.isActive()) {
			if (inArena) {
				messageBox.showPaged("\u0412\u044b\u0431\u0435\u0440\u0438 \u0441\u043f\u043e\u0441\u043e\u0431 \u0430\u0442\u0430\u043a\u0438\n1-\u0430\u0442\u0430\u043a\u0430 \u043c\u0430\u0433\u0438\u0435\u0439\n7-\u0430\u0442\u0430\u043a\u0430 \u043e\u0440\u0443\u0436\u0438\u0435\u043c\n\u0412\u044b\u0431\u0435\u0440\u0438 \u0441\u043f\u043e\u0441\u043e\u0431 \u0437\u0430\u0449\u0438\u0442\u044b\n3-\u0437\u0430\u0449\u0438\u0442\u0430 \u043e\u0442 \u043c\u0430\u0433\u0438\u0438\n9-\u0437\u0430\u0449\u0438\u0442\u0430 \u043e\u0442 \u043e\u0440\u0443\u0436\u0438\u044f\n8-\u043f\u0440\u0438\u043c\u0435\u043d\u0438\u0442\u044c \u0441\u0443\u043f\u0435\u0440\u0443\u0434\u0430\u0440\n",
						"\u0414\u043b\u044f \u0443\u0434\u0430\u0440\u0430 \u043d\u0430\u0436\u043c\u0438 \u043d\u0430 \u043f\u0435\u0440\u0435\u043a\u0440\u0435\u0441\u0442\u0438\u0435 \u043c\u0435\u0447\u0435\u0439\n\u0422\u044b \u043c\u043e\u0436\u0435\u0448\u044c \u043e\u0442\u043a\u0430\u0437\u0430\u0442\u044c\u0441\u044f \u043e\u0442 \u0431\u043e\u044f \u0438\u043b\u0438 \u0441\u0431\u0435\u0436\u0430\u0442\u044c\n\u0411\u043e\u0439 \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0430\u0435\u0442\u0441\u044f \u043f\u043e\u043a\u0430 \u0443 \u043e\u0434\u043d\u043e\u0433\u043e \u0438\u0437 \u0432\u0430\u0441 \u0438\u043b\u0438 \u043e\u0431\u043e\u0438\u0445 \u043d\u0435 \u043a\u043e\u043d\u0447\u0438\u0442\u0441\u044f \u0441\u0438\u043b\u0430");
				return;
			}
			// Levels other than 1, 2 and 3 show nothing.
			switch (GameData.player.twilightLevel) {
				case 1:
					messageBox.showMessage("\u0427\u0442\u043e\u0431\u044b \u043d\u0430\u0439\u0442\u0438 \u0438\u043d\u044b\u0445 \u0440\u044f\u0434\u043e\u043c \u0441 \u0441\u043e\u0431\u043e\u0439 - \u0441\u043a\u0430\u043d\u0438\u0440\u0443\u0439 \u0441\u0443\u043c\u0440\u0430\u043a\n\u041c\u0435\u043d\u044e - \u0421\u043a\u0430\u043d\u0438\u0440\u043e\u0432\u0430\u0442\u044c\n0-\u0423\u0417\u041d\u0410\u0422\u042c \u0411\u0410\u041b\u0410\u041d\u0421 \u0421\u0418\u041b\n\u0417\u0412\u0415\u0417\u0414\u041e\u0427\u041a\u0410-\u0421\u0422\u0410\u0422\u0418\u0421\u0422\u0418\u041a\u0410\n\u0420\u0415\u0428\u0415\u0422\u041a\u0410-\u0418\u041d\u042b\u0415");
					break;
				case 2:
					messageBox.showPaged("\u041d\u0430\u0439\u0434\u0438 \u0441\u0438\u043c\u0432\u043e\u043b \u0437\u043e\u043d\u044b \u0438 \u0441\u0442\u0430\u043d\u044c \u0441\u0442\u0440\u0430\u0436\u0435\u043c \u043f\u043e\u043b\u0443\u0447\u0438\u0432 \u0432 \u0434\u0432\u0430 \u0440\u0430\u0437\u0430 \u0431\u043e\u043b\u044c\u0448\u0435 \u043e\u043f\u044b\u0442\u0430 \u0438 \u0436\u0435\u0442\u043e\u043d\u043e\u0432 \u0437\u0430 \u043f\u043e\u0431\u0435\u0434\u0443\n\u041f\u043e\u043a\u0430 \u0437\u043e\u043d\u0430 \u043f\u0440\u0438\u043d\u0430\u0434\u043b\u0435\u0436\u0438\u0442 \u0442\u0435\u0431\u0435 \u0432\u0441\u0435 \u0438\u043d\u044b\u0435 \u0442\u0432\u043e\u0435\u0439 \u0441\u0442\u043e\u0440\u043e\u043d\u044b \u0431\u0443\u0434\u0443\u0442 \u043f\u043e\u043b\u0443\u0447\u0430\u0442\u044c \u0431\u043e\u043b\u044c\u0448\u0435 \u043e\u043f\u044b\u0442\u0430\n",
							"C\u0442\u0440\u0430\u0436 \u043f\u043e\u043f\u043e\u043b\u043d\u044f\u0435\u0442 \u0441\u0438\u043b\u0443 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438");
					break;
				case 3:
					messageBox.showMessage("\u0422\u043e\u043b\u044c\u043a\u043e \u043e\u0434\u043d\u0430\u0436\u0434\u044b \u0432 \u0441\u0443\u0442\u043a\u0438 \u0442\u044b \u043c\u043e\u0436\u0435\u0448\u044c \u0432\u043e\u0439\u0442\u0438 \u0441\u044e\u0434\u0430 \u0438 \u0432\u0441\u0442\u0440\u0435\u0442\u0438\u0442\u044c \u0441\u0438\u043b\u044c\u043d\u0435\u0439\u0448\u0438\u0445 \u0441\u043e\u043f\u0435\u0440\u043d\u0438\u043a\u043e\u0432 \u0437\u0430 \u043f\u043e\u0431\u0435\u0434\u0443 \u043d\u0430\u0434 \u043a\u043e\u0442\u043e\u0440\u044b\u043c\u0438 \u043f\u043e\u043b\u0443\u0447\u0438\u0448\u044c \u0434\u0432\u043e\u0439\u043d\u043e\u0439 \u043e\u043f\u044b\u0442");
					break;
				default:
					break;
			}
		} else {
			// Screen ids with no case, and 25, show nothing.
			switch (hintPanel.screenId) {
				case 1:
					messageBox.showMessage("\u0412 \u043b\u044e\u0431\u043e\u0439 \u043c\u043e\u043c\u0435\u043d\u0442 \u0442\u044b \u043c\u043e\u0436\u0435\u0448\u044c \u043d\u0430\u0436\u0430\u0442\u044c \u043d\u0430 \u043a\u043d\u043e\u043f\u043a\u0443 5 \u0438 \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u043f\u043e\u0434\u0441\u043a\u0430\u0437\u043a\u0443\n");
					break;
				case 2:
					messageBox.showMessage("\u041f\u0430\u0440\u043e\u043b\u044c - \u0432\u0432\u0435\u0434\u0438 \u0438\u043c\u044f \u0438\u0433\u0440\u043e\u043a\u0430.\n\u0422\u0432\u043e\u0439 \u043f\u0430\u0440\u043e\u043b\u044c \u043f\u0440\u0438\u0434\u0435\u0442 \u0442\u0435\u0431\u0435 \u0432 \u0441\u043c\u0441 \u043d\u0430 \u043d\u043e\u043c\u0435\u0440 \u0443\u043a\u0430\u0437\u0430\u043d\u044b\u0439 \u043f\u0440\u0438 \u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u0438.");
					break;
				case 3:
					messageBox.showMessage("\u0421\u043a\u0430\u043d\u0438\u0440\u043e\u0432\u0430\u0442\u044c - \u0441\u043a\u0430\u043d\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0441\u0443\u043c\u0440\u0430\u043a \u0432\u043e\u043a\u0440\u0443\u0433 c\u0435\u0431\u044f.\n\u041a\u0430\u0431\u0438\u043d\u0435\u0442 - \u0442\u0432\u043e\u0439 \u043b\u0438\u0447\u043d\u044b\u0439 \u043a\u0430\u0431\u0438\u043d\u0435\u0442.\n\u0423\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435 - \u0434\u043e\u0441\u0442\u0443\u043f \u043a \u0438\u0433\u0440\u043e\u0432\u044b\u043c \u0444\u0443\u043d\u043a\u0446\u0438\u044f\u043c.\n\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f - \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u043d\u044b\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f.");
					break;
				case 4:
					messageBox.showMessage("\u0422\u0432\u043e\u0439 \u043b\u0438\u0447\u043d\u044b\u0439 \u043a\u0430\u0431\u0438\u043d\u0435\u0442.\n\u0421\u0442\u0430\u0442\u0438\u0441\u0442\u0438\u043a\u0430 - \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f \u043e\u0431 \u0438\u0433\u0440\u043e\u043a\u0435 (\u0438\u043c\u044f \u0443\u0440\u043e\u0432\u0435\u043d\u044c \u0438 \u0442.\u0434.)\n\u0418\u043d\u0432\u0435\u043d\u0442\u0430\u0440\u044c - \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f \u043e \u043f\u0440\u0438\u043e\u0431\u0440\u0435\u0442\u0435\u043d\u043d\u044b\u0445 \u0430\u0440\u0442\u0435\u0444\u0430\u043a\u0442\u0430\u0445\n\u0421\u0438\u043b\u0430 - \u043f\u043e\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u0435 \u0441\u0438\u043b\u044b");
					break;
				case 5:
					messageBox.showMessage("\u0423\u0434\u0430\u043b\u0438\u0442\u044c - \u0443\u0434\u0430\u043b\u0438\u0442\u044c \u0438\u0433\u0440\u043e\u043a\u0430. \u041f\u0440\u0438 \u0443\u0434\u0430\u043b\u0435\u043d\u0438\u0438 \u043b\u043e\u0433\u0438\u043d \u0438 \u043f\u0430\u0440\u043e\u043b\u044c \u0441\u043e\u0445\u0440\u0430\u043d\u044f\u044e\u0442\u0441\u044f \u0438 \u0442\u044b \u043c\u043e\u0436\u0435\u0448\u044c \u0437\u0430\u043d\u043e\u0432\u043e \u043f\u0440\u043e\u0439\u0442\u0438 \u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044e \u0447\u0442\u043e\u0431\u044b \u0441\u0442\u0430\u0442\u044c \u0438\u043d\u044b\u043c.");
					break;
				case 6:
					messageBox.showMessage("\u0410\u0440\u0442\u0435\u0444\u0430\u043a\u0442\u044b \u0443\u043b\u0443\u0447\u0448\u0430\u044e\u0442 \u0442\u0432\u043e\u0438 \u0431\u043e\u0435\u0432\u044b\u0435 \u043d\u0430\u0432\u044b\u043a\u0438\n\u041e\u0431\u043c\u0435\u043d\u044f\u0439 \u0438\u0445 \u043d\u0430 \u0436\u0435\u0442\u043e\u043d\u044b \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u043d\u044b\u0435 \u0432 \u0431\u043e\u044e");
					break;
				case 7:
				case 8:
					// Screens 7 and 8 share texts chosen by the panel's subMode, 0 to 5.
					switch (hintPanel.subMode) {
						case 0:
							messageBox.showMessage("\u0423\u043b\u0443\u0447\u0448\u0430\u0435\u0442 \u043d\u0430\u0432\u044b\u043a\u0438 \u0432\u043b\u0430\u0434\u0435\u043d\u0438\u044f \u041c\u0430\u0433\u0438\u0435\u0439 \u0438 \u041e\u0440\u0443\u0436\u0438\u0435\u043c");
							break;
						case 1:
							messageBox.showMessage("\u0417\u0430\u0449\u0438\u0449\u0430\u0435\u0442 \u043e\u0442 \u0430\u0442\u0430\u043a\u0438 \u043e\u043f\u0440\u0435\u0434\u0435\u043b\u0435\u043d\u043d\u043e\u0433\u043e \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0430 \u0438\u043b\u0438 \u0443\u0432\u0435\u043b\u0438\u0447\u0438\u0432\u0430\u0435\u0442 \u0421\u0438\u043b\u0443");
							break;
						case 2:
							messageBox.showPaged("\u041f\u0440\u0438\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u0443\u043d\u0438\u043a\u0430\u043b\u044c\u043d\u044b\u0445 \u0441\u043f\u043e\u0441\u043e\u0431\u043d\u043e\u0441\u0442\u0435\u0439 \u0432 \u0431\u043e\u044e\n\u0421\u0432\u0435\u0442\u043b\u044b\u0439 \u041c\u0430\u0433 \u0432\u043e\u0437\u0432\u0440\u0430\u0449\u0430\u0435\u0442 6 \u0435\u0434\u0438\u043d\u0438\u0446 \u0441\u0438\u043b\u044b - \u041b\u0435\u0447\u0435\u043d\u0438\u0435\n\u0422\u0435\u043c\u043d\u044b\u0439 \u041c\u0430\u0433 \u043d\u0430\u043d\u043e\u0441\u0438\u0442 \u0434\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u044b\u0435 6 \u0435\u0434\u0438\u043d\u0438\u0446 \u043f\u043e\u0432\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u044f - \u041f\u0440\u043e\u043a\u043b\u044f\u0442\u044c\u0435\n",
									"\u0412\u043e\u043b\u0448\u0435\u0431\u043d\u0438\u0446\u0430 \u0438\u043b\u0438 \u0412\u0435\u0434\u044c\u043c\u0430 \u0431\u043b\u043e\u043a\u0438\u0440\u0443\u044e\u0442 70 \u043f\u0440\u043e\u0446\u0435\u043d\u0442\u043e\u0432 \u043f\u043e\u0432\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0439 - \u0424\u0440\u0438\u0437 \u0438\u043b\u0438 \u041f\u0430\u0440\u0430\u043b\u0430\u0439\u0437\n\u0410\u043d\u0438\u043c\u0430\u0433 \u043d\u0430\u043d\u043e\u0441\u0438\u0442 \u0432 2 \u0440\u0430\u0437\u0430 \u0431\u043e\u043b\u044c\u0448\u0435 \u0443\u0440\u043e\u043d\u0430 - \u0414\u0432\u043e\u0439\u043d\u043e\u0439 \u0423\u0434\u0430\u0440\n\u0412\u0430\u043c\u043f\u0438\u0440 \u0432\u043e\u0437\u0432\u0440\u0430\u0449\u0430\u0435\u0442 \u0441\u0435\u0431\u0435 \u0441\u0438\u043b\u0443 \u0440\u0430\u0432\u043d\u0443\u044e \u043f\u043e\u0432\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u044e \u0441\u043e\u043f\u0435\u0440\u043d\u0438\u043a\u0430 - \u0412\u0430\u043c\u043f\u0438\u0440\u0438\u0437\u043c");
							break;
						case 3:
							messageBox.showMessage("\u0416\u0435\u0442\u043e\u043d\u044b \u0442\u044b \u043d\u0430\u0431\u0438\u0440\u0430\u0435\u0448\u044c \u0432 \u0431\u043e\u044e \u0438 \u043e\u0431\u043c\u0435\u043d\u0438\u0432\u0430\u0435\u0448\u044c \u0438\u0445 \u0432 \u043c\u0430\u0433\u0430\u0437\u0438\u043d\u0435 \u043d\u0430 \u0430\u0440\u0442\u0435\u0444\u0430\u043a\u0442\u044b");
							break;
						case 4:
							messageBox.showMessage("\u0422\u044b \u043c\u043e\u0436\u0435\u0448\u044c \u043f\u0440\u043e\u0434\u0430\u0442\u044c \u0441\u0442\u0430\u0440\u044b\u0439 \u0430\u0440\u0442\u0435\u0444\u0430\u043a\u0442 \u043f\u043e\u0442\u0435\u0440\u044f\u0432 30% \u0435\u0433\u043e \u043f\u0435\u0440\u0432\u043e\u043d\u0430\u0447\u0430\u043b\u044c\u043d\u043e\u0439 \u0441\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u0438");
							break;
						case 5:
							messageBox.showMessage("\u0422\u044b \u043c\u043e\u0436\u0435\u0448\u044c \u043d\u043e\u0441\u0438\u0442\u044c \u0442\u043e\u043b\u044c\u043a\u043e \u043e\u0434\u0438\u043d \u0430\u0440\u0442\u0435\u0444\u0430\u043a\u0442 \u043a\u0430\u0436\u0434\u043e\u0433\u043e \u0432\u0438\u0434\u0430\n\u0421\u0442\u0430\u0440\u044b\u0439 \u0430\u0440\u0442\u0435\u0444\u0430\u043a\u0442 \u0431\u0443\u0434\u0435\u0442 \u043f\u0440\u043e\u0434\u0430\u043d \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438");
							break;
						default:
							break;
					}
					break;
				case 9:
					messageBox.showMessage("\u0412\u044b\u0431\u0435\u0440\u0438 \u0441\u0432\u043e\u044e \u0441\u0442\u043e\u0440\u043e\u043d\u0443");
					break;
				case 10:
					messageBox.showMessage("\u0421\u0432\u0435\u0442\u043b\u044b\u0439 \u041c\u0430\u0433 - \u0432\u0441\u0435 \u043d\u0430\u0432\u044b\u043a\u0438 \u0441\u0431\u0430\u043b\u0430\u043d\u0441\u0438\u0440\u043e\u0432\u0430\u043d\u044b \u043f\u0440\u0438\u043c\u0435\u043d\u044f\u0435\u0442 \u043b\u0435\u0447\u0435\u043d\u0438\u0435\n\u0412\u043e\u043b\u0448\u0435\u0431\u043d\u0438\u0446\u0430  - \u0443\u043b\u0443\u0447\u0448\u0435\u043d\u043d\u044b\u0439 \u043d\u0430\u0432\u044b\u043a \u0432\u043b\u0430\u0434\u0435\u043d\u0438\u044f \u043c\u0430\u0433\u0438\u0435\u0439 \u043f\u0440\u0438\u043c\u0435\u043d\u044f\u0435\u0442 \u0437\u0430\u043c\u043e\u0440\u043e\u0437\u043a\u0443\n\u0410\u043d\u0438\u043c\u0430\u0433 - \u0443\u043b\u0443\u0447\u0448\u0435\u043d\u043d\u044b\u0439 \u043d\u0430\u0432\u044b\u043a \u0432\u043b\u0430\u0434\u0435\u043d\u0438\u044f \u043e\u0440\u0443\u0436\u0438\u0435\u043c \u043f\u0440\u0438\u043c\u0435\u043d\u044f\u0435\u0442 \u0434\u0432\u043e\u0439\u043d\u043e\u0439 \u0443\u0434\u0430\u0440");
					break;
				case 11:
					messageBox.showMessage("\u0422\u0435\u043c\u043d\u044b\u0439 \u041c\u0430\u0433 - \u0432\u0441\u0435 \u043d\u0430\u0432\u044b\u043a\u0438 \u0441\u0431\u0430\u043b\u0430\u043d\u0441\u0438\u0440\u043e\u0432\u0430\u043d\u044b \u043f\u0440\u0438\u043c\u0435\u043d\u044f\u0435\u0442 \u043f\u0440\u043e\u043a\u043b\u044f\u0442\u044c\u0435\n\u0412\u0435\u0434\u044c\u043c\u0430 - \u0443\u043b\u0443\u0447\u0448\u0435\u043d\u043d\u044b\u0439 \u043d\u0430\u0432\u044b\u043a \u0432\u043b\u0430\u0434\u0435\u043d\u0438\u044f \u043c\u0430\u0433\u0438\u0435\u0439 \u043f\u0440\u0438\u043c\u0435\u043d\u044f\u0435\u0442 \u043f\u0430\u0440\u0430\u043b\u0430\u0439\u0437\n\u0412\u0430\u043c\u043f\u0438\u0440 - \u0443\u043b\u0443\u0447\u0448\u0435\u043d\u043d\u044b\u0439 \u043d\u0430\u0432\u044b\u043a \u0432\u043b\u0430\u0434\u0435\u043d\u0438\u044f \u043e\u0440\u0443\u0436\u0438\u0435\u043c \u043f\u0440\u0438\u043c\u0435\u043d\u044f\u0435\u0442 \u0432\u0430\u043c\u043f\u0438\u0440\u0438\u0437\u043c");
					break;
				case 12:
					messageBox.showMessage("\u0410\u0442\u0430\u043a\u0443\u0439 \u0438\u043d\u044b\u0445 \u043f\u0440\u043e\u0442\u0438\u0432\u043e\u043f\u043e\u043b\u043e\u0436\u043d\u043e\u0439 \u0441\u0442\u043e\u0440\u043e\u043d\u044b\n\u041d\u0430\u0431\u0438\u0440\u0430\u0439 \u043e\u043f\u044b\u0442 \u0438 \u0436\u0435\u0442\u043e\u043d\u044b\n\u041f\u0440\u0438 \u0430\u0442\u0430\u043a\u0435 \u0441\u0432\u043e\u0435\u0433\u043e \u0441\u0442\u0430\u043d\u0435\u0448\u044c \u043e\u0442\u0441\u0442\u0443\u043f\u043d\u0438\u043a\u043e\u043c \u043f\u043e\u043a\u0430 \u043d\u0435 \u043e\u0434\u0435\u0440\u0436\u0438\u0448\u044c 3 \u043f\u043e\u0434\u0440\u044f\u0434 \u043f\u043e\u0431\u0435\u0434\u044b \u0438\u043b\u0438 \u0442\u0435\u0431\u044f \u043d\u0435 \u043e\u0431\u0435\u0437\u0432\u0440\u0435\u0434\u044f\u0442 \u0441\u0432\u043e\u0438");
					break;
				case 15:
					messageBox.showMessage("\u041f\u043e\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u0435 \u0441\u0438\u043b\u044b\n\u0421\u0440\u0430\u0437\u0443 - \u043c\u043e\u043c\u0435\u043d\u0442\u0430\u043b\u044c\u043d\u043e\u0435 \u043f\u043e\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u0435 (0.25 \u0443.\u0435. \u0431\u0435\u0437 \u041d\u0414\u0421)\n\u041f\u043e\u0441\u0442\u0435\u043f\u0435\u043d\u043d\u043e - \u043f\u043e\u043b\u043d\u044b\u0439 \u043d\u0430\u0431\u043e\u0440 \u0441\u0438\u043b\u044b \u0441 \u043d\u0443\u043b\u044f \u0434\u043e \u043c\u0430\u043a\u0441\u0438\u043c\u0443\u043c\u0430 \u0437\u0430 10 \u043c\u0438\u043d\u0443\u0442");
					break;
				case 17:
					messageBox.showMessage("\u0422\u044b \u043c\u043e\u0436\u0435\u0448\u044c \u0432\u0441\u0442\u0443\u043f\u0438\u0442\u044c \u0432 \u043a\u043b\u0430\u043d \u043f\u043e\u043b\u0443\u0447\u0438\u0432 \u043f\u0440\u0438\u0433\u043b\u0430\u0448\u0435\u043d\u0438\u0435 \u043e\u0442 \u043c\u0430\u0441\u0442\u0435\u0440\u0430. \u041b\u0438\u0431\u043e \u0441\u043e\u0437\u0434\u0430\u0439 \u0441\u0432\u043e\u0439 \u043a\u043b\u0430\u043d. \u0421\u043e\u0437\u0434\u0430\u043d\u0438\u0435 \u043a\u043b\u0430\u043d\u0430 \u0441\u0442\u043e\u0438\u0442 10 \u0436\u0435\u0442\u043e\u043d\u043e\u0432");
					break;
				case 19:
					messageBox.showMessage("\u041c\u0430\u0441\u0442\u0435\u0440 \u043a\u043b\u0430\u043d\u0430 \u0441\u0430\u043c \u043f\u0440\u0438\u043d\u0438\u043c\u0430\u0435\u0442 \u0440\u0435\u0448\u0435\u043d\u0438\u0435 \u043a\u043e\u0433\u043e \u043f\u0440\u0438\u0433\u043b\u0430\u0448\u0430\u0442\u044c \u0432 \u043a\u043b\u0430\u043d \u0438 \u043a\u043e\u0433\u043e \u0438\u0437 \u043d\u0435\u0433\u043e \u0438\u0441\u043a\u043b\u044e\u0447\u0430\u0442\u044c.");
					break;
				case 20:
					messageBox.showMessage("\u0422\u044b \u043c\u043e\u0436\u0435\u0448\u044c \u0434\u043e\u0431\u0440\u043e\u0432\u043e\u043b\u044c\u043d\u043e \u043f\u043e\u043a\u0438\u043d\u0443\u0442\u044c \u043a\u043b\u0430\u043d \u0432 \u043b\u044e\u0431\u043e\u0439 \u043c\u043e\u043c\u0435\u043d\u0442");
					break;
				case 22:
					messageBox.showMessage("\u0421\u0435\u0439\u0447\u0430\u0441 \u0442\u044b \u043d\u0435 \u0432 \u0441\u0443\u043c\u0440\u0430\u043a\u0435. \u0412\u043d\u0435 \u0441\u0443\u043c\u0440\u0430\u043a\u0430 \u0442\u044b \u043c\u043e\u0436\u0435\u0448\u044c \u043e\u0431\u0449\u0430\u0442\u044c\u0441\u044f \u0441 \u0434\u0440\u0443\u0433\u0438\u043c\u0438 \u0438\u043d\u044b\u043c\u0438.\n\u0412\u043e\u0439\u0434\u0438 \u0432 \u0441\u0443\u043c\u0440\u0430\u043a \u0447\u0442\u043e\u0431\u044b \u0441\u0440\u0430\u0436\u0430\u0442\u044c\u0441\u044f \u0438 \u043d\u0430\u0431\u0438\u0440\u0430\u0442\u044c \u043e\u043f\u044b\u0442\n");
					break;
				case 23:
					messageBox.showMessage("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f \u043e\u0431 \u043e\u043f\u043b\u0430\u0447\u0435\u043d\u043d\u043e\u043c \u043f\u0435\u0440\u0438\u043e\u0434\u0435 \u0438\u0433\u0440\u044b. \u041e\u043f\u043b\u0430\u0442\u0438\u0442\u044c - \u043e\u0442\u0440\u0430\u0432\u043a\u0430 \u0441\u043c\u0441 \u0434\u043b\u044f \u043e\u043f\u043b\u0430\u0442\u044b 30 \u0434\u043d\u0435\u0439 \u0438\u0433\u0440\u044b. \u0421\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c - 4 \u0443.\u0435. \u0431\u0435\u0437 \u041d\u0414\u0421");
					break;
				case 25:
					break;
				default:
					break;
			}
		}
	}

	// ------------------------------------------------------------------
	// Platform key detection
	// ------------------------------------------------------------------

	private void detectKeys() {
		final String SOFT = "SOFT";

		// Defaults used when no probe below succeeds or overrides them.
		softKeyLeft = -6;
		softKeyRight = -7;
		menuKey = -5;

		// Try Siemens detection first
		try {
			// A null platform property throws here and is caught, so the Siemens branch is skipped
			// and the Motorola probe runs.
			String platform = System.getProperty("microedition.platform").toUpperCase();
			// A platform name containing BENQ keeps the defaults, and the return below skips all
			// further probing.
			if (platform.indexOf("BENQ") == -1) {
				Class.forName("com.siemens.mp.game.Light");
				softKeyLeft = -1;
				softKeyRight = -4;
				menuKey = -26;
			}
			// Also reached after a successful Siemens class lookup; a failed lookup throws first
			// and falls through to the Motorola probe.
			return;
		} catch (Throwable ignore) {}

		// Try Motorola detection
		try {
			// A missing class throws and moves on to the generic probe; once found, Motorola codes
			// are chosen with either sign.
			Class.forName("com.motorola.phonebook.PhoneBookRecord");
			// getKeyName can throw for a code the platform does not know; that is caught and also
			// leads to the generic probe.
			String name = getKeyName(-21).toUpperCase();
			if (name.indexOf(SOFT) >= 0) {
				softKeyLeft = -21;
				softKeyRight = -22;
				menuKey = -20;
			} else {
				softKeyLeft = 21;
				softKeyRight = 22;
				menuKey = 20;
			}
			return;
		} catch (Throwable ignore) {}

		// Generic J2ME: probe key names
		boolean found = false;
		try {
			// Each probe has its own try, so an unknown code in one does not skip the other.
			if (getKeyName(21).toUpperCase().indexOf(SOFT) >= 0) {
				softKeyLeft = 21;
				softKeyRight = 22;
				menuKey = 20;
				found = true;
			}
		} catch (Exception ignore) {
		}

		try {
			String name = getKeyName(-6).toUpperCase();
			if (name.indexOf(SOFT) >= 0) {
				softKeyLeft = -6;
				softKeyRight = -7;
				menuKey = -5;
				found = true;
			} else if (getKeyName(-20).toUpperCase().indexOf("SELECT") >= 0) {
				// Reached only when -6 is not named as a soft key; the -20 to -22 codes are then
				// used together with the SELECT mapping table.
				softKeyLeft = -21;
				softKeyRight = -22;
				menuKey = -20;
				useSelectLayout = true;
				found = true;
			}
		} catch (Exception ignore) {
		}

		// Without any match the defaults are set again, in case a probe changed them before
		// failing.
		if (!found) {
			softKeyLeft = -6;
			softKeyRight = -7;
			menuKey = -5;
		}
	}
}
