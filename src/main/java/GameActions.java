/*
 * Actions become typed request strings whose fields are joined with '&', and each reply's fields
 * are read back by index through Request.getString and getInt. List fields are further split on
 * '*' by list, and their parallel lists are matched up by position. Replies write straight into
 * shared singletons: GameData's static sprites and caches, GameData.data's session mode, and
 * GameScreen's flags and panels. applyState is shared by the state reply (type 3) and the
 * battle-end reply (type 17), and only type 3 also rebuilds the shop caches.
 */
import java.util.Hashtable;
import java.util.Vector;

/**
 * Requests to the server and what their replies do. Each request is queued and the game screen
 * waits; the game loop sends it with trySend, which queues the reply, and then runs execute.
 * Every reply but the version's starts with the number of new messages and the clan of a new
 * invitation; its own fields follow from index 2.
 */
public final class GameActions {
	private static GameActions instance;

	/**
	 * Lazily creates the one shared instance on the first call.
	 */
	public static GameActions getInstance() {
		if (instance == null) {
			instance = new GameActions();
		}
		return instance;
	}

	/**
	 * Every action goes through here. The type is narrowed to a short for the frame header, and
	 * the screen stays waiting until trySend gets a reply and clears it.
	 */
	private void request(int type, String data) {
		RequestQueue.getInstance().add(new Request((short) type, data));
		GameScreen.getInstance().setWaiting(true);
	}

	public void login(String login, String password) {
		// Fields are '&'-joined to match how Request.getString splits them, e.g. HERO with
		// password pw sends "HERO&pw".
		request(1, login + "&" + password);
	}

	/**
	 * Logs in again after a reconnect, keeping the player where the server has it.
	 */
	public void connect(String login, String password) {
		// The extra third field 1 is what sets this apart from a plain login, which uses the same
		// type 1.
		request(1, login + "&" + password + "&1");
	}

	public void register(int side, int kind, String name, String inviter, String phone) {
		// The credentials come from NWGame rather than from parameters, so they must be set before
		// this is called.
		request(2, NWGame.login + "&" + NWGame.password + "&" + side + "&" + kind + "&" + name + "&" + inviter + "&" + phone);
	}

	/** Deletes the character; the login stays. */
	public void deleteCharacter() {
		request(3, "");
	}

	public void restorePassword(String phone) {
		request(5, phone);
	}

	public void enterTwilight() {
		request(6, "");
	}

	/** The player's statistics, or with period true the paid period. */
	public void showStats(boolean period) {
		request(7, period ? "1" : "0");
	}

	public void showMessages(boolean load) {
		request(8, "");
	}

	public void openMessage(int id) {
		request(9, String.valueOf(id));
	}

	public void speak(String to, String text) {
		request(10, to + "&" + text);
	}

	/** Starts the gradual refill; the instant one is paid by SMS. */
	public void gainStrength(boolean instantly) {
		request(11, "");
	}

	public void ping(boolean keepAlive) {
		// Skipped while another request is still waiting, so a ping never stacks on top of a
		// pending action.
		if (!GameScreen.getInstance().waiting) {
			request(12, "");
		}
	}

	/** Sends the player's cell; the others near it come back. */
	public void scan() {
		// Pixels become 32-pixel cells, rounded to the nearest cell by first adding half a cell: x
		// 48 gives (48 + 16) / 32 = 2.
		request(13, (Tables.startPosition[0] + 16) / 32 + "&" + (Tables.startPosition[1] + 16) / 32);
	}

	public void scanTarget(String name) {
		request(14, name);
	}

	public void attack(String name) {
		request(15, name);
	}

	public void sendCommand(String command) {
		sendCommand(command, null);
	}

	/** A location's command, or a battle move with "S" for a super strike. */
	public void sendCommand(String command, String extra) {
		// A null extra becomes an empty second field, so the data always has two fields, e.g.
		// "L6&" from enterThirdLevel.
		request(16, command + "&" + (extra == null ? "" : extra));
	}

	public void refuseBattle() {
		// Refusing and fleeing share type 17, and the single field 0 or 1 tells them apart.
		request(17, "0");
	}

	public void flee() {
		request(17, "1");
	}

	/** Becomes the guardian of the location's zone. */
	public void becomeGuardian() {
		request(18, "");
	}

	public void refresh() {
		request(19, "");
	}

	/** Leaves a location for the main map, or the main map for outside the twilight. */
	public void leave() {
		request(20, "");
	}

	/** Leaves when the strength has run out. */
	public void abandon() {
		request(20, "");
	}

	public void enterThirdLevel() {
		sendCommand(MapLoader.getMapAction(6));
	}

	public void showBalance(String zone) {
		request(21, "");
	}

	public void showInventory() {
		request(22, "");
	}

	public void sell() {
		request(22, "");
	}

	public void trade(int id, boolean sell) {
		// Buying and selling differ only in type (23 to buy, 24 to sell), with the item id as the
		// one field.
		request(sell ? 24 : 23, String.valueOf(id));
	}

	public void showClanList() {
		request(25, "");
	}

	public void showInfo(String clan) {
		request(26, clan);
	}

	public void createClan(String clan) {
		request(27, clan);
	}

	public void setMotto(String motto) {
		request(28, motto);
	}

	public void inviteToClan(String name) {
		request(29, name);
	}

	public void kick(String name) {
		request(30, name);
	}

	public void leaveClan(String clan) {
		request(31, clan);
	}

	public void joinClan(String clan) {
		request(32, clan);
	}

	/**
	 * Sends the request and waits for its one reply, which is queued for execute.
	 */
	public boolean trySend(Request request) {
		RequestQueue queue = RequestQueue.getInstance();
		GameScreen screen = GameScreen.getInstance();
		// A failed send clears queue.ready, which ends the wait loop below on its first check.
		queue.send(request);
		// A battle gets 320 seconds for its reply and anything else 180, counted from just after
		// the send.
		long end = System.currentTimeMillis() + (screen.inArena ? 320000L : 180000L);
		Request reply;
		// Polls every 50 ms. If the reader thread or a send marks the connection not ready, or
		// time runs out, it returns false with the screen still waiting.
		while ((reply = queue.poll()) == null) {
			if (!queue.ready || System.currentTimeMillis() > end) {
				return false;
			}
			NWGame.sleep(50L);
		}
		// The reply is not run here but queued behind the pending requests, where the game loop
		// finds it for execute.
		queue.add(reply);
		screen.setWaiting(false);
		return true;
	}

	/**
	 * Each case reads its own fields from index 2 on. After the switch, the shared header at
	 * indexes 0 and 1 is applied, so a type with no case still gets that header unless it is type
	 * 4.
	 */
	public void execute(Request reply) {
		GameScreen screen = GameScreen.getInstance();
		MessageBox box = screen.messageBox;
		CharacterSprite player = GameData.player;
		switch (reply.type) {
		case 2:
			screen.showHint(10);
			break;
		case 3:
			applyState(reply);
			// After a sale the sell list asks again for what the player still owns.
			if (screen.hintPanel.mode == 4 && screen.hintPanel.screenId == 8 && screen.hintPanel.sellMode) {
				sell();
			}
			break;
		case 5:
			// Shows the screen that PromptForm.updateText builds from field 2.
			screen.game.showScreen(PromptForm.updateText(reply.getString(2)));
			break;
		case 6:
			if (screen.mapId != 0) {
				screen.changeMap(screen.mapId, true);
			}
			// Resets the player to outside the twilight: session mode 0, twilight level 0 and no
			// longer a target.
			screen.inGame = false;
			GameData.data.mode = 0;
			player.twilightLevel = 0;
			player.isTarget = false;
			screen.showHint(1);
			box.showMessage(reply.getString(2));
			break;
		case 7:
			// Fields 2 to 10 are the name, class id, level, state, current and maximum strength,
			// token count, clan and role; each id is turned into text by its helper.
			box.showMessage(reply.getString(2) + "\n" + CharacterSprite.getHeroClassName(reply.getInt(3))
					+ "\nУРОВЕНЬ " + reply.getInt(4) + "\n" + Util.stateText(reply.getInt(5))
					+ "\nСИЛА " + reply.getInt(6) + " ИЗ " + reply.getInt(7) + "\n" + Util.tokenCountText(reply.getInt(8)).trim()
					+ "\nКЛАН " + reply.getString(9) + "\n" + CharacterSprite.getRoleName(reply.getInt(10)));
			break;
		case 8:
			// Field 2 is a paid flag, and field 3 (the days paid) is shown only when it is true.
			box.showMessage(Util.parseBoolean(reply.getString(2)) ? "ОПЛАЧЕНО ДНЕЙ: " + reply.getInt(3) : "ПЕРИОД ИГРЫ НЕ ОПЛАЧЕН");
			break;
		case 9:
			box.showMessage(reply.getString(2));
			break;
		case 11: {
			// Fields 2 and 3 are parallel '*'-lists of message ids and senders, so the sender list
			// must be at least as long as the id list. For example, "7*9" with "A*B" gives two
			// rows.
			Vector ids = list(reply, 2), senders = list(reply, 3), items = new Vector();
			for (int i = 0; i < ids.size(); i++) {
				items.addElement(new MenuItem(Integer.parseInt((String) ids.elementAt(i)), 0, 0, (String) senders.elementAt(i), null));
			}
			screen.hintPanel.setObjects(items);
			break;
		}
		case 12:
			// Keeps field 2, the sender, in PromptForm.savedName, then shows the sender and text
			// and switches the soft keys to mode 6.
			PromptForm.savedName = reply.getString(2);
			box.showMessage(reply.getString(2) + ":\n" + reply.getString(3));
			screen.game.setMode(6);
			break;
		case 13: {
			// Five parallel lists give each found character's name, kind, level, column and row,
			// matched by index.
			Vector names = list(reply, 2), kinds = list(reply, 3), levels = list(reply, 4), cols = list(reply, 5), rows = list(reply, 6);
			CharacterSprite[] found = new CharacterSprite[names.size()];
			for (int i = 0; i < found.length; i++) {
				int kind = Integer.parseInt((String) kinds.elementAt(i));
				found[i] = new CharacterSprite(kind, false);
				found[i].configure(false, kind, (String) names.elementAt(i), Integer.parseInt((String) levels.elementAt(i)), 0, 0, 0, 0, null, null, 0, 0);
				found[i].setGridPosition(Integer.parseInt((String) cols.elementAt(i)), Integer.parseInt((String) rows.elementAt(i)));
			}
			// The scan result replaces the previous one; an empty one also clears it and tells the
			// player that nobody is near.
			GameData.sprites = found;
			if (found.length == 0) {
				box.showMessage("РЯДОМ НИКОГО НЕТ");
			}
			break;
		}
		case 14:
			box.showMessage(reply.getString(2) + "\n" + CharacterSprite.getHeroClassName(reply.getInt(3))
					+ "\nУРОВЕНЬ " + reply.getInt(4) + "\n" + Util.stateText(reply.getInt(5)) + "\nКЛАН " + reply.getString(6));
			break;
		case 15:
			// configure takes the kind before the name, so field 3 is passed before field 2.
			GameData.enemySprite.configure(true, reply.getInt(3), reply.getString(2), reply.getInt(4), reply.getInt(5),
					reply.getInt(6), 0, 0, reply.getString(7), reply.getString(8), 0, 0);
			screen.setInArena(true);
			break;
		case 16: {
			BattleHud hud = screen.arena;
			// Fields 2 and 3 are the opponent's attack and defence: "M" means magic and anything
			// else means weapon. Field 4 sets rightBottom.
			boolean magic = reply.getString(2).equals("M");
			boolean magicDefence = reply.getString(3).equals("M");
			hud.setFlags(true, true, !magic, magic);
			hud.setFlags(true, false, !magicDefence, magicDefence);
			hud.rightBottom = Util.parseBoolean(reply.getString(4));
			// The player's shots use the choices already stored in the hud, and the opponent's
			// shots use the reply. leftBottom is then cleared, so the next round starts with it
			// off.
			hud.launchShots(false, hud.leftWeaponAttack, hud.leftMagicAttack, hud.leftBottom);
			hud.launchShots(true, !magic, magic, hud.rightBottom);
			hud.leftBottom = false;
			// Fields 5 to 7 are the player's strength, the opponent's strength and the player's
			// amount.
			player.setCurrentValue(reply.getInt(5));
			GameData.enemySprite.setCurrentValue(reply.getInt(6));
			player.setAmount(reply.getInt(7));
			screen.setReplyPending(false);
			break;
		}
		case 17:
			// applyState consumes fields 2 to 21, and the outcome follows in fields 22 to 24
			// (winner, tokens, experience). Type 17 never reloads the shop catalogue.
			applyState(reply);
			screen.setInArena(false);
			box.showMessage("ПОБЕДИТЕЛЬ " + reply.getString(22) + "\nПОЛУЧЕНО" + Util.tokenCountText(reply.getInt(23))
					+ "\nОПЫТ +" + reply.getInt(24));
			break;
		case 18: {
			int id = reply.getInt(2);
			// Location 6 is the third level and sets mode 3, while any other location sets mode 2;
			// the player's twilight level follows the mode.
			GameData.data.mode = id == 6 ? 3 : 2;
			player.twilightLevel = GameData.data.mode;
			GameData.mainTarget = null;
			// An empty field 3 means no guardian and leaves mainTarget null. Otherwise fields 3 to
			// 5 give its name, kind and level, and its pose is the location id.
			if (reply.getString(3).length() > 0) {
				GameData.mainTarget = new CharacterSprite(reply.getInt(4), false);
				GameData.mainTarget.configure(false, reply.getInt(4), reply.getString(3), reply.getInt(5), 0, 0, 0, 0, null, null, 0, 0);
				GameData.mainTarget.setPose(id);
			}
			// The previous map's scan results are dropped before changeMap loads the new map.
			GameData.sprites = new CharacterSprite[0];
			screen.changeMap(id, true);
			break;
		}
		case 21: {
			String text = "";
			// Zones 1 to 5 read fields 2 to 6, one line each, and trim removes the last newline.
			for (int zone = 1; zone <= 5; zone++) {
				text += Util.balanceText(zone, reply.getInt(zone + 1)) + "\n";
			}
			box.showMessage(text.trim());
			break;
		}
		case 22: {
			// Each owned id is looked up in the image, sound and text caches in that order;
			// applyState filled them by kind 1, 2 and other. Ids found in no cache are dropped
			// from the list.
			Vector ids = list(reply, 2), items = new Vector();
			for (int i = 0; i < ids.size(); i++) {
				Integer id = Integer.valueOf((String) ids.elementAt(i));
				Object item = Tables.imageCache.containsKey(id) ? Tables.imageCache.get(id)
						: Tables.soundCache.containsKey(id) ? Tables.soundCache.get(id) : Tables.textCache.get(id);
				if (item != null) {
					items.addElement(item);
				}
			}
			// Opens hint 7 only when the list panel (mode 4) is not already up.
			if (screen.hintPanel.mode != 4) {
				screen.showHint(7);
			}
			// After the last item is sold, the sale's message stays and the shop's menu follows.
			if (items.size() == 0 && box.isShown()) {
				screen.hintPanel.goBack();
			} else {
				screen.hintPanel.setEntries(items);
			}
			break;
		}
		case 24:
			screen.hintPanel.setStrings(list(reply, 2));
			break;
		case 25: {
			// Fields 2 to 4 are the clan, its master and its motto, and field 5 is the '*'-list of
			// other members, added with spaces.
			Vector members = list(reply, 5);
			String text = "КЛАН " + reply.getString(2) + "\nМАСТЕР " + reply.getString(3) + "\nДЕВИЗ " + reply.getString(4) + "\nИНЫЕ:";
			for (int i = 0; i < members.size(); i++) {
				text += " " + members.elementAt(i);
			}
			box.showMessage(text);
			// A player with an empty owner gets the master as the message recipient and soft-key
			// mode 8.
			if (player.owner.length() == 0) {
				box.recipient = reply.getString(3);
				screen.game.setMode(8);
			}
			break;
		}
		case 26:
			player.setOwner(reply.getString(2), reply.getString(3));
			player.statusLine = reply.getString(5);
			// Hint 13 is reopened only when it is the panel already showing.
			if (screen.hintPanel.mode == 13) {
				screen.showHint(13);
			}
			box.showMessage(reply.getString(4));
			break;
		}
		// Type 4 carries no header. Otherwise field 0 is added to the unread count (a missing or
		// non-numeric value adds 0 through getInt), and a non-empty field 1 stores that clan and
		// asks the invitation question with action 14.
		if (reply.type != 4) {
			box.pendingCount += reply.getInt(0);
			String clan = reply.getString(1);
			if (clan.length() > 0) {
				GameData.data.invitedClan = clan;
				box.show("МАСТЕР КЛАНА " + clan + " ПРИГЛАШАЕТ ТЕБЯ\nВСТУПИТЬ В КЛАН?", 14);
			}
		}
	}

	/**
	 * Takes the player's state from a reply and moves between outside the twilight, the main map
	 * and a location when the server's level differs from the client's.
	 */
	private void applyState(Request reply) {
		GameScreen screen = GameScreen.getInstance();
		CharacterSprite player = GameData.player;
		// Field 2 is the server's twilight mode, which is compared below with GameData.data.mode
		// to pick a transition.
		int mode = reply.getInt(2);
		GameData.data.playerId = reply.getInt(3);
		player.configure(true, reply.getInt(4), reply.getString(5), reply.getInt(6), reply.getInt(7), reply.getInt(8), 0, 0,
				reply.getString(9), reply.getString(10), mode, 0);
		// setStats reuses field 6, the level, together with fields 9, 10, 16 and 11.
		player.setStats(reply.getInt(6), reply.getInt(9), 0, reply.getInt(10), 0, reply.getInt(16), reply.getInt(11));
		player.statusLine = reply.getString(12);
		player.setOwner(reply.getString(13), reply.getString(14));
		player.zone = reply.getInt(15);
		player.amulets = reply.getInt(17);
		player.shields = reply.getInt(18);
		player.isTarget = Util.parseBoolean(reply.getString(19));
		screen.refillMinutes = reply.getInt(20);
		// A positive refill time turns the alert on, and zero hides it.
		screen.alertVisible = screen.refillMinutes > 0;
		// Replies to login and registration carry the shop's catalogue.
		Vector ids = reply.type == 3 ? list(reply, 22) : new Vector();
		if (ids.size() > 0) {
			// Fields 23 to 26 run parallel to the ids. Each item goes to the image cache for kind
			// 1, the sound cache for kind 2 and the text cache otherwise, keyed by id, so a
			// repeated id overwrites the earlier item.
			Vector kinds = list(reply, 23), levels = list(reply, 24), labels = list(reply, 25), prices = list(reply, 26);
			for (int i = 0; i < ids.size(); i++) {
				int kind = Integer.parseInt((String) kinds.elementAt(i));
				MenuItem item = new MenuItem(Integer.parseInt((String) ids.elementAt(i)), kind, Integer.parseInt((String) levels.elementAt(i)),
						(String) labels.elementAt(i), "\nЦЕНА" + Util.tokenCountText(Integer.parseInt((String) prices.elementAt(i))));
				Hashtable cache = kind == 1 ? Tables.imageCache : kind == 2 ? Tables.soundCache : Tables.textCache;
				cache.put(new Integer(item.id), item);
			}
		}
		screen.inGame = true;
		// Server mode 0 with the client in the twilight saves the position and drops to 0. A
		// server in the twilight with the client at 0 enters mode 1 at the saved position. Server
		// mode 1 with a location shown reloads the position and calls changeMap; any other
		// combination changes nothing here.
		if (mode == 0) {
			if (GameData.data.mode > 0) {
				NWGame.savePosition(player.label);
				GameData.data.mode = 0;
			}
			if (screen.hintPanel.mode != 5) {
				screen.showHint(5);
			}
		} else if (GameData.data.mode == 0) {
			GameData.data.mode = 1;
			NWGame.loadPosition(player.label);
			screen.setInArena(false);
		} else if (mode == 1 && screen.mapId != 0) {
			GameData.data.mode = 1;
			NWGame.loadPosition(player.label);
			screen.changeMap(screen.mapId, true);
		}
		// Field 21 is an optional notice, shown after the state is applied.
		if (reply.getString(21).length() > 0) {
			screen.messageBox.showMessage(reply.getString(21));
		}
	}

	/**
	 * The entries of a list field, separated by '*'.
	 */
	private static Vector list(Request reply, int index) {
		Vector entries = new Vector();
		String field = reply.getString(index);
		int start = 0;
		// An empty field gives an empty list rather than one empty entry; "3*5" gives "3" and "5".
		while (field.length() > 0) {
			int end = field.indexOf('*', start);
			entries.addElement(end < 0 ? field.substring(start) : field.substring(start, end));
			if (end < 0) break;
			start = end + 1;
		}
		return entries;
	}
}
