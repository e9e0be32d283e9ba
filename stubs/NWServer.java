// NWServer: stand-in for the NWGame online game server. A plain in-memory server for running and
// testing the client; it is not the real game server, and all state lives in memory only.
//
// Protocol summary. TCP; every frame in both directions is DataOutputStream.writeShort(type) +
// writeUTF(data). Data fields are separated by '&', list fields hold entries separated by '*'
// (parallel lists describe the same thing at the same index). One reply per request.
// Every reply except 4 starts with f0 = count of unannounced received messages (then marked
// announced) and f1 = clan of an unannounced invitation ("" none; announced once); p0.. follow.
// Requests: 1 login&password[&1 after a reconnect: keeps the mode], 2 login&password&side&class&name&inviter&phone (type=(side-1)*3+class),
// 3 delete character, 4 vv version check, 5 phone, 6 enter main map, 7 "0" stats / "1" paid period,
// 8 message list, 9 id read message, 10 to&text send, 11 start strength refill, 12 ping,
// 13 col&row scan, 14 name target, 15 name attack, 16 cmd&super ("L<n>" enter location n, 6 = third
// level; else a move "AM"/"AO"+"ZM"/"ZO", super "S"), 17 "0" refuse / "1" flee, 18 become guardian,
// 19 refresh, 20 leave, 21 balance, 22 owned items, 23 id buy, 24 id sell, 25 clans, 26 clan info,
// 27 create clan (10 tokens), 28 motto, 29 invite name, 30 kick name, 31 leave clan, 32 join clan.
// Replies: 4 newest&status (0 below minimum, 1 below newest, 2 current; no prefix); 2 registration
// needed; 3 STATE mode&playerId&class&name&level&strength&max&magic&weapon&super&tokens&clan&
// clanMaster&zone&talisman&amulets&shields&guardian&refillMinutes&text [replies to 1, 2: &ids*&kinds*&
// minLevels*&labels*&prices*]; 5 registration refused reason; 6 deleted text; 7 name&class&level&side&
// strength&max&tokens&clan&role(0,1 guardian,4 master); 8 paid&days; 9 text; 11 ids*&senders*;
// 12 sender&text; 13 names*&classes*&levels*&cols*&rows*; 14 name&class&level&side&clan;
// 15 name&class&level&strength&max&magic&weapon; 16 enemyAttack&enemyDefence&enemySuper&strength&
// enemyStrength&superLeft; 17 STATE p0-p19 &winner&tokensWon&experienceWon; 18 location&guardian&
// class&level; 21 five balances; 22 item ids*; 24 clans*; 25 clan&master&motto&members*;
// 26 clan&master&text&tokens.
// Run: java NWServer [port=7077] [newest=1.05] [minimum=1.05]

import java.io.*;
import java.net.*;
import java.time.LocalDate;
import java.util.*;

/**
 * Serves the client from in-memory maps. start binds the port and runs a daemon accept thread that
 * registers one Conn per socket and gives it its own daemon thread; that thread reads a frame,
 * passes it to handle and writes the reply, repeating until the stream fails. handle is
 * synchronized on the server, so each request runs alone against the shared accounts, characters,
 * clans and id counters, and it wraps dispatch. A Conn holds the logged-in account and the current
 * battle, so login or register must come before character requests, and attack must come before
 * move or flee. stop closes the listening socket and every open connection, and the accept thread
 * closes any socket it accepts once its server socket is no longer the current one.
 */
public final class NWServer {
	static final String NEED_LOGIN = "НЕОБХОДИМО ВОЙТИ В ИГРУ";
	static final String BAD_PASSWORD = "НЕВЕРНЫЙ ПАРОЛЬ";
	static final long REFILL_MILLIS = 600000L;

	static final class Account {
		String login, password, phone = "";
		int id;
		Chr chr;
	}

	static final class Msg {
		int id;
		String from, text;
		boolean announced;
	}

	static final class Chr {
		Account acc; // null for bots
		String name, clan = "", inviter = "", invite = "";
		boolean inviteAnnounced, scanned, refilling;
		int type, level = 7, exp, strength, tokens = 20, mode, location, col, row, map;
		int amulet, shield, talisman, superLeft, guardOf, refillFrom;
		long refillStart;
		LocalDate thirdDate;
		final List<Msg> msgs = new ArrayList<>();

		int max() { return 12 + (7 - level) * 4 + (shield != 0 ? 5 : 0); }
		int magic() { return 3 + (7 - level) + (type == 2 || type == 5 ? 2 : 0) + (amulet != 0 ? 1 : 0); }
		int weapon() { return 3 + (7 - level) + (type == 3 || type == 6 ? 2 : 0) + (amulet != 0 ? 1 : 0); }
		int side() { return type >= 4 ? 1 : 0; }
		int zone() { return Math.max(1, Math.min(7, level)); }
		boolean bot() { return acc == null; }
	}

	static final class Item {
		final int id, kind, minLevel, price;
		final String label;
		Item(int id, int kind, int minLevel, int price, String label) {
			this.id = id; this.kind = kind; this.minLevel = minLevel; this.price = price; this.label = label;
		}
	}

	static final class Clan {
		String name, master, motto = "";
		final List<String> members = new ArrayList<>();
	}

	static final class Battle {
		String name, prevAttack = "M";
		int type, level, max, magic, weapon, strength, round;
	}

	static final class Reply {
		final int type;
		final String data;
		Reply(int type, String data) { this.type = type; this.data = data; }
	}

	final class Conn implements Runnable {
		final Socket socket;
		Account acc;
		Battle battle;
		Conn(Socket socket) { this.socket = socket; }

		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				while (true) {
					int type = in.readShort();
					String data = in.readUTF();
					Reply r = handle(this, type, data);
					out.writeShort(r.type);
					out.writeUTF(r.data);
					out.flush();
				}
			} catch (IOException e) {
				// end of stream or closed socket: drop the connection
			} finally {
				closeQuietly(socket);
				synchronized (NWServer.this) { conns.remove(this); }
			}
		}
	}

	final String newest, minimum;
	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<String, Chr> chars = new LinkedHashMap<>(); // key: upper-case name
	final Map<String, Clan> clans = new LinkedHashMap<>(); // key: upper-case name
	final List<Item> catalogue = new ArrayList<>();
	final Set<Conn> conns = new HashSet<>();
	int nextAccountId = 1, nextMessageId = 1;
	ServerSocket server;

	public NWServer(String newest, String minimum) {
		this.newest = newest;
		this.minimum = minimum;
		addBot("STRAZH", 4, 7, 18, 3);
		addBot("VEDMAK", 1, 7, 13, 5);
		addBot("TEMNY", 6, 6, 20, 8);
		catalogue.add(new Item(101, 1, 7, 5, "АМУЛЕТ УДАЧИ"));
		catalogue.add(new Item(102, 1, 5, 15, "АМУЛЕТ СИЛЫ"));
		catalogue.add(new Item(201, 2, 7, 6, "ОБЕРЕГ"));
		catalogue.add(new Item(202, 2, 4, 20, "ЩИТ ДОЗОРА"));
		catalogue.add(new Item(301, 3, 7, 8, "ТАЛИСМАН 7"));
		catalogue.add(new Item(311, 3, 6, 10, "ТАЛИСМАН 6"));
		catalogue.add(new Item(361, 3, 1, 30, "ТАЛИСМАН 1"));
	}

	private void addBot(String name, int type, int level, int col, int row) {
		Chr b = new Chr();
		b.name = name; b.type = type; b.level = level; b.strength = b.max();
		b.mode = 1; b.map = 0; b.col = col; b.row = row; b.scanned = true;
		chars.put(key(name), b);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7077;
		String newest = args.length > 1 ? args[1] : "1.05";
		String minimum = args.length > 2 ? args[2] : "1.05";
		new NWServer(newest, minimum).start(port);
		System.out.println("NWServer stand-in listening on port " + port + " (newest " + newest + ", minimum " + minimum + ")");
		Thread.currentThread().join();
	}

	public void start(int port) throws IOException {
		final ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(port));
		synchronized (this) { server = ss; }
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = ss.accept();
					Conn cn = new Conn(s);
					synchronized (this) {
						if (server != ss) { closeQuietly(s); return; }
						conns.add(cn);
					}
					Thread th = new Thread(cn, "NWServer-client");
					th.setDaemon(true);
					th.start();
				}
			} catch (IOException e) {
				// server socket closed
			}
		}, "NWServer-accept");
		t.setDaemon(true);
		t.start();
	}

	public synchronized void stop() {
		if (server != null) {
			try { server.close(); } catch (IOException e) { /* ignore */ }
			server = null;
		}
		for (Conn c : conns) closeQuietly(c.socket);
		conns.clear();
	}

	static void closeQuietly(Socket s) {
		try { s.close(); } catch (IOException e) { /* ignore */ }
	}

	// ---- helpers ----

	static String key(String name) { return name.toUpperCase(Locale.ROOT); }

	static List<String> split(String s) {
		List<String> r = new ArrayList<>();
		int from = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '&') { r.add(s.substring(from, i)); from = i + 1; }
		}
		r.add(s.substring(from));
		return r;
	}

	static String field(List<String> fields, int i) { return i < fields.size() ? fields.get(i) : ""; }

	static int num(String s) {
		try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
	}

	/** Joins fields with '&'. */
	static String join(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) sb.append('&');
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	/** Joins list entries with '*'. */
	static String list(Collection<?> items) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object o : items) {
			if (!first) sb.append('*');
			sb.append(o);
			first = false;
		}
		return sb.toString();
	}

	static Reply reply(int type, String data) { return new Reply(type, data); }
	static Reply msg(String text) { return new Reply(9, text); }

	Chr chr(String name) { return name.isEmpty() ? null : chars.get(key(name)); }
	Clan clan(String name) { return name.isEmpty() ? null : clans.get(key(name)); }

	Item item(int id) {
		for (Item it : catalogue) if (it.id == id) return it;
		return null;
	}

	static int owned(Chr c, int kind) { return kind == 1 ? c.amulet : kind == 2 ? c.shield : c.talisman; }

	static void setOwned(Chr c, int kind, int id) {
		if (kind == 1) c.amulet = id; else if (kind == 2) c.shield = id; else c.talisman = id;
	}

	Chr guardian(int location) {
		for (Chr c : chars.values()) if (c.guardOf == location) return c;
		return null;
	}

	static int versionNumber(String v) {
		return v.length() >= 3 ? num(v.substring(2, Math.min(4, v.length()))) : 0;
	}

	/** Applies the gradual strength refill; also keeps strength within 0..max. */
	static void refill(Chr c) {
		int max = c.max();
		if (c.refilling) {
			long elapsed = Math.max(0, System.currentTimeMillis() - c.refillStart);
			long s = c.refillFrom + elapsed * max / REFILL_MILLIS;
			c.strength = (int) Math.min(max, s);
			if (c.strength >= max) c.refilling = false;
		}
		if (c.strength > max) c.strength = max;
		if (c.strength < 0) c.strength = 0;
	}

	static int refillMinutes(Chr c) {
		if (!c.refilling) return 0;
		int max = c.max();
		return Math.max(1, ((max - c.strength) * 10 + max - 1) / max);
	}

	String state(Chr c, String text) {
		refill(c);
		Clan cl = clan(c.clan);
		return join(c.mode, c.acc == null ? 0 : c.acc.id, c.type, c.name, c.level, c.strength, c.max(), c.magic(),
				c.weapon(), c.superLeft, c.tokens, c.clan, cl == null ? "" : cl.master, c.zone(), c.talisman,
				c.amulet != 0 ? 1 : 0, c.shield != 0 ? 1 : 0, c.guardOf != 0 ? 1 : 0, refillMinutes(c), text);
	}

	String catalogueFields() {
		List<Object> ids = new ArrayList<>(), kinds = new ArrayList<>(), mins = new ArrayList<>(),
				labels = new ArrayList<>(), prices = new ArrayList<>();
		for (Item it : catalogue) {
			ids.add(it.id); kinds.add(it.kind); mins.add(it.minLevel); labels.add(it.label); prices.add(it.price);
		}
		return join(list(ids), list(kinds), list(mins), list(labels), list(prices));
	}

	void dissolve(Clan cl) {
		for (String m : cl.members) {
			Chr c = chr(m);
			if (c != null) c.clan = "";
		}
		for (Chr c : chars.values()) if (c.invite.equalsIgnoreCase(cl.name)) c.invite = "";
		clans.remove(key(cl.name));
	}

	// ---- request handling ----

	synchronized Reply handle(Conn cn, int type, String data) {
		Reply r = dispatch(cn, type, split(data));
		if (type == 4) return r;
		Chr c = cn.acc == null ? null : cn.acc.chr;
		int unread = 0;
		String invite = "";
		if (c != null) {
			for (Msg m : c.msgs) if (!m.announced) { unread++; m.announced = true; }
			if (!c.invite.isEmpty() && !c.inviteAnnounced) { invite = c.invite; c.inviteAnnounced = true; }
		}
		return reply(r.type, r.data == null ? join(unread, invite) : join(unread, invite, r.data));
	}

	Reply dispatch(Conn cn, int type, List<String> fields) {
		switch (type) {
		case 4: {
			int v = num(field(fields, 0));
			return reply(4, join(newest, v < versionNumber(minimum) ? 0 : v < versionNumber(newest) ? 1 : 2));
		}
		case 1: return login(cn, fields);
		case 2: return register(cn, fields);
		case 5: {
			if (cn.acc == null) return msg(NEED_LOGIN);
			String phone = field(fields, 0).trim();
			if (phone.isEmpty()) return msg("НЕ УКАЗАН НОМЕР ТЕЛЕФОНА");
			cn.acc.phone = phone;
			return msg("ТЕЛЕФОН " + phone + " СОХРАНЕН");
		}
		default: break;
		}
		Chr c = cn.acc == null ? null : cn.acc.chr;
		if (c == null) return msg(NEED_LOGIN);
		refill(c);
		String arg = field(fields, 0);
		switch (type) {
		case 3: return delete(cn, c);
		case 6:
			if (c.strength <= 0) return msg("НЕОБХОДИМО ПОПОЛНИТЬ СИЛУ");
			c.mode = 1;
			c.location = 0;
			return reply(3, state(c, ""));
		case 7: {
			if (arg.equals("1")) return reply(8, join(0, 0));
			Clan cl = clan(c.clan);
			int role = c.guardOf != 0 ? 1 : cl != null && cl.master.equals(c.name) ? 4 : 0;
			return reply(7, join(c.name, c.type, c.level, c.side(), c.strength, c.max(), c.tokens, c.clan, role));
		}
		case 8: {
			List<Object> ids = new ArrayList<>(), from = new ArrayList<>();
			for (Msg m : c.msgs) { ids.add(m.id); from.add(m.from); m.announced = true; }
			return reply(11, join(list(ids), list(from)));
		}
		case 9: {
			int id = num(arg);
			for (Msg m : c.msgs) if (m.id == id) { m.announced = true; return reply(12, join(m.from, m.text)); }
			return msg("НЕТ СООБЩЕНИЯ " + arg);
		}
		case 10: {
			String text = String.join("&", fields.subList(Math.min(1, fields.size()), fields.size())).trim();
			Chr to = chr(arg);
			if (to == null) return msg("НЕТ ИНОГО С ИМЕНЕМ " + arg);
			if (text.isEmpty()) return msg("ПУСТОЕ СООБЩЕНИЕ НЕ ОТПРАВЛЕНО");
			Msg m = new Msg();
			m.id = nextMessageId++; m.from = c.name; m.text = text;
			to.msgs.add(m);
			return msg("СООБЩЕНИЕ ОТПРАВЛЕНО");
		}
		case 11:
			if (c.strength >= c.max()) return msg("СИЛА НАБРАНА ДО МАКСИМУМА");
			if (!c.refilling) {
				c.refilling = true;
				c.refillStart = System.currentTimeMillis();
				c.refillFrom = c.strength;
			}
			return reply(3, state(c, "СИЛА НАБИРАЕТСЯ"));
		case 12:
		case 19: return reply(3, state(c, ""));
		case 13: return scan(c, num(arg), num(field(fields, 1)));
		case 14: {
			Chr t = chr(arg);
			if (t == null) return msg("НЕТ ИНОГО С ИМЕНЕМ " + arg);
			return reply(14, join(t.name, t.type, t.level, t.side(), t.clan));
		}
		case 15: return attack(cn, c, arg);
		case 16:
			if (arg.startsWith("L")) return enterLocation(c, num(arg.substring(1)));
			return move(cn, c, arg, field(fields, 1));
		case 17: {
			Battle b = cn.battle;
			if (b == null) return msg("БОЙ НЕ ИДЕТ");
			if (arg.equals("1")) {
				c.strength -= c.strength / 2;
				c.refilling = false;
			}
			cn.battle = null;
			return reply(17, join(state(c, ""), b.name, 0, 0));
		}
		case 18: {
			if (c.mode != 2) return msg("СТРАЖЕМ МОЖНО СТАТЬ ТОЛЬКО В ЗОНЕ");
			Chr g = guardian(c.location);
			if (g != null) return msg("У ЗОНЫ УЖЕ ЕСТЬ СТРАЖ " + g.name);
			if (c.guardOf != 0) return msg("ТЫ УЖЕ СТРАЖ ЗОНЫ " + c.guardOf);
			c.guardOf = c.location;
			return reply(3, state(c, "ТЫ СТАЛ СТРАЖЕМ ЗОНЫ"));
		}
		case 20:
			if (c.mode >= 2) { c.mode = 1; c.location = 0; }
			else c.mode = 0;
			return reply(3, state(c, ""));
		case 21: {
			Object[] bal = new Object[5];
			for (int i = 1; i <= 5; i++) {
				Chr g = guardian(i);
				bal[i - 1] = g == null ? 0 : g.side() == 0 ? 1 : -1;
			}
			return reply(21, join(bal));
		}
		case 22: {
			List<Object> ids = new ArrayList<>();
			for (int id : new int[] { c.amulet, c.shield, c.talisman }) if (id != 0) ids.add(id);
			return reply(22, list(ids));
		}
		case 23: return buy(c, num(arg));
		case 24: {
			Item it = item(num(arg));
			if (it == null || owned(c, it.kind) != it.id) return msg("У ТЕБЯ НЕТ ТАКОГО ПРЕДМЕТА");
			c.tokens += it.price * 70 / 100;
			setOwned(c, it.kind, 0);
			if (it.kind == 3) c.superLeft = 0;
			return reply(3, state(c, "ПРОДАН " + it.label));
		}
		case 25: {
			List<String> names = new ArrayList<>();
			for (Clan cl : clans.values()) names.add(cl.name);
			return reply(24, list(names));
		}
		case 26: {
			Clan cl = clan(arg);
			if (cl == null) return msg("НЕТ КЛАНА " + arg);
			return reply(25, join(cl.name, cl.master, cl.motto, list(cl.members)));
		}
		case 27: return createClan(c, arg.trim());
		case 28: {
			Clan cl = clan(c.clan);
			if (cl == null || !cl.master.equals(c.name)) return msg("ДЕВИЗ МОЖЕТ МЕНЯТЬ ТОЛЬКО ГЛАВА КЛАНА");
			cl.motto = String.join("", fields).replace("*", "").trim();
			return msg("ДЕВИЗ СОХРАНЕН");
		}
		case 29: {
			Clan cl = clan(c.clan);
			if (cl == null || !cl.master.equals(c.name)) return msg("ПРИГЛАШАТЬ МОЖЕТ ТОЛЬКО ГЛАВА КЛАНА");
			Chr t = chr(arg);
			if (t == null || t.bot()) return msg("НЕТ ИНОГО С ИМЕНЕМ " + arg);
			if (!t.clan.isEmpty()) return msg(t.name + " УЖЕ В КЛАНЕ " + t.clan);
			t.invite = cl.name;
			t.inviteAnnounced = false;
			return msg("ПРИГЛАШЕНИЕ ОТПРАВЛЕНО");
		}
		case 30: {
			Clan cl = clan(c.clan);
			if (cl == null || !cl.master.equals(c.name)) return msg("ИСКЛЮЧАТЬ МОЖЕТ ТОЛЬКО ГЛАВА КЛАНА");
			Chr t = chr(arg);
			if (t == null || t == c || !cl.members.contains(t.name)) return msg(arg + " НЕ СОСТОИТ В КЛАНЕ");
			cl.members.remove(t.name);
			t.clan = "";
			return msg(t.name + " ИСКЛЮЧЕН ИЗ КЛАНА");
		}
		case 31: {
			Clan cl = clan(c.clan);
			if (cl == null || !cl.name.equalsIgnoreCase(arg.trim())) return clanReply(c, "ТЫ НЕ СОСТОИШЬ В КЛАНЕ " + arg);
			if (cl.master.equals(c.name)) dissolve(cl);
			else { cl.members.remove(c.name); c.clan = ""; }
			return clanReply(c, "ТЫ ПОКИНУЛ КЛАН");
		}
		case 32: {
			Clan cl = clan(arg.trim());
			if (!c.clan.isEmpty()) return msg("ТЫ УЖЕ В КЛАНЕ " + c.clan);
			if (cl == null || !c.invite.equalsIgnoreCase(cl.name)) return msg("НЕТ ПРИГЛАШЕНИЯ В КЛАН " + arg);
			cl.members.add(c.name);
			c.clan = cl.name;
			c.invite = "";
			return clanReply(c, "ТЫ ВСТУПИЛ В КЛАН " + cl.name);
		}
		default: return msg("НЕИЗВЕСТНЫЙ ЗАПРОС " + type);
		}
	}

	Reply login(Conn cn, List<String> fields) {
		Account acc = accounts.get(field(fields, 0));
		if (acc == null) return reply(2, null);
		if (!acc.password.equals(field(fields, 1))) return msg(BAD_PASSWORD);
		cn.acc = acc;
		cn.battle = null;
		if (acc.chr == null) return reply(2, null);
		// A new session starts outside the twilight; a login after a reconnect ("1") keeps it.
		if (!field(fields, 2).equals("1")) { acc.chr.mode = 0; acc.chr.location = 0; }
		return reply(3, join(state(acc.chr, ""), catalogueFields()));
	}

	Reply register(Conn cn, List<String> fields) {
		String login = field(fields, 0), password = field(fields, 1), name = field(fields, 4).trim();
		if (login.isEmpty()) return reply(5, "НЕ УКАЗАН ЛОГИН");
		Account acc = accounts.get(login);
		if (acc == null) {
			acc = new Account();
			acc.login = login; acc.password = password; acc.id = nextAccountId++;
			accounts.put(login, acc);
		} else if (!acc.password.equals(password)) {
			return msg(BAD_PASSWORD);
		}
		if (acc.chr != null) return reply(5, "ПЕРСОНАЖ УЖЕ СОЗДАН");
		if (name.isEmpty()) return reply(5, "НЕ УКАЗАНО ИМЯ ПЕРСОНАЖА");
		if (name.indexOf('*') >= 0) return reply(5, "НЕДОПУСТИМОЕ ИМЯ " + name);
		if (chr(name) != null) return reply(5, "ИМЯ " + name + " УЖЕ ЗАНЯТО");
		int side = num(field(fields, 2)), cls = num(field(fields, 3));
		if (side < 1 || side > 2 || cls < 1 || cls > 3) return reply(5, "НЕВЕРНЫЙ ВЫБОР ГЕРОЯ");
		Chr c = new Chr();
		c.acc = acc; c.name = name; c.type = (side - 1) * 3 + cls; c.strength = c.max();
		c.inviter = field(fields, 5).trim();
		String phone = field(fields, 6).trim();
		if (!phone.isEmpty()) acc.phone = phone;
		acc.chr = c;
		chars.put(key(name), c);
		cn.acc = acc;
		cn.battle = null;
		return reply(3, join(state(c, ""), catalogueFields()));
	}

	Reply delete(Conn cn, Chr c) {
		Clan cl = clan(c.clan);
		if (cl != null) {
			if (cl.master.equals(c.name)) dissolve(cl);
			else cl.members.remove(c.name);
		}
		c.guardOf = 0;
		chars.remove(key(c.name));
		c.acc.chr = null;
		cn.battle = null;
		return reply(6, "ПЕРСОНАЖ УДАЛЕН");
	}

	Reply scan(Chr c, int col, int row) {
		c.col = col; c.row = row; c.scanned = true;
		c.map = c.mode >= 2 ? c.location : 0;
		List<Object> names = new ArrayList<>(), types = new ArrayList<>(), levels = new ArrayList<>(),
				cols = new ArrayList<>(), rows = new ArrayList<>();
		for (Chr o : chars.values()) {
			if (o == c || !o.scanned || o.mode != c.mode || o.map != c.map) continue;
			if (Math.max(Math.abs(o.col - col), Math.abs(o.row - row)) > 8) continue;
			names.add(o.name); types.add(o.type); levels.add(o.level); cols.add(o.col); rows.add(o.row);
		}
		return reply(13, join(list(names), list(types), list(levels), list(cols), list(rows)));
	}

	Reply attack(Conn cn, Chr c, String name) {
		Chr t = chr(name);
		if (t == null) return msg("НЕТ ИНОГО С ИМЕНЕМ " + name);
		if (t == c) return msg("НЕЛЬЗЯ НАПАСТЬ НА СЕБЯ");
		if (c.mode < 1) return msg("НАПАДАТЬ МОЖНО ТОЛЬКО В СУМРАКЕ");
		if (c.strength <= 0) return msg("НЕОБХОДИМО ПОПОЛНИТЬ СИЛУ");
		Battle b = new Battle();
		b.name = t.name; b.type = t.type; b.level = t.level; b.max = t.max(); b.strength = b.max;
		b.magic = t.magic(); b.weapon = t.weapon();
		c.refilling = false;
		cn.battle = b;
		return reply(15, join(b.name, b.type, b.level, b.strength, b.max, b.magic, b.weapon));
	}

	Reply enterLocation(Chr c, int n) {
		if (c.mode != 1) return msg("ВХОД В ЗОНУ ВОЗМОЖЕН ТОЛЬКО С КАРТЫ СУМРАКА");
		if (n >= 1 && n <= 5) {
			c.mode = 2;
			c.location = n;
			Chr g = guardian(n);
			return reply(18, g == null ? join(n, "", "", "") : join(n, g.name, g.type, g.level));
		}
		if (n == 6) {
			LocalDate today = LocalDate.now();
			if (today.equals(c.thirdDate)) return msg("ВХОД НА 3 УРОВЕНЬ СУМРАКА ВОЗМОЖЕН ТОЛЬКО ОДИН РАЗ В СУТКИ");
			c.thirdDate = today;
			c.mode = 3;
			c.location = 6;
			return reply(18, join(6, "", "", ""));
		}
		return msg("НЕТ ЗОНЫ " + n);
	}

	static int damage(int skill, boolean defended) {
		return defended ? Math.max(1, skill / 2) : skill;
	}

	Reply move(Conn cn, Chr c, String cmd, String sup) {
		Battle b = cn.battle;
		if (b == null) return msg("БОЙ НЕ ИДЕТ");
		b.round++;
		String pa = cmd.contains("AM") ? "M" : "O", pd = cmd.contains("ZM") ? "M" : "O";
		boolean superStrike = sup.equals("S") && c.superLeft > 0;
		if (superStrike) c.superLeft--;
		String ea = b.magic >= b.weapon ? "M" : "O";
		if (b.round % 3 == 0) ea = ea.equals("M") ? "O" : "M";
		String ed = b.prevAttack;
		b.prevAttack = pa;
		int toEnemy = damage(pa.equals("M") ? c.magic() : c.weapon(), pa.equals(ed)) + (superStrike ? 6 : 0);
		int toPlayer = damage(ea.equals("M") ? b.magic : b.weapon, ea.equals(pd));
		c.refilling = false;
		c.strength = Math.max(0, c.strength - toPlayer);
		b.strength = Math.max(0, b.strength - toEnemy);
		if (c.strength > 0 && b.strength > 0) return reply(16, join(ea, ed, 0, c.strength, b.strength, c.superLeft));
		cn.battle = null;
		boolean won = b.strength == 0 && c.strength > 0;
		int tokens = 0, exp = 0;
		if (won) {
			tokens = 2 + Math.max(0, 7 - b.level);
			exp = c.mode == 3 ? 20 : 10;
			c.tokens += tokens;
			c.exp += exp;
			c.level = Math.max(-2, 7 - c.exp / 50);
		}
		return reply(17, join(state(c, ""), won ? c.name : b.name, tokens, exp));
	}

	Reply buy(Chr c, int id) {
		Item it = item(id);
		if (it == null) return msg("НЕТ ТАКОГО ПРЕДМЕТА");
		if (c.level > it.minLevel) return msg("НЕДОСТАТОЧНЫЙ УРОВЕНЬ");
		int oldId = owned(c, it.kind);
		if (oldId == it.id) return msg("У ТЕБЯ УЖЕ ЕСТЬ " + it.label);
		Item old = item(oldId);
		int refund = old == null ? 0 : old.price * 80 / 100;
		if (it.price - refund > c.tokens) return msg("НЕДОСТАТОЧНО ЖЕТОНОВ");
		c.tokens += refund - it.price;
		setOwned(c, it.kind, it.id);
		if (it.kind == 3) c.superLeft = 3;
		return reply(3, state(c, "КУПЛЕН " + it.label));
	}

	Reply createClan(Chr c, String name) {
		if (name.isEmpty()) return msg("НЕ УКАЗАНО НАЗВАНИЕ КЛАНА");
		if (name.indexOf('*') >= 0) return msg("НЕДОПУСТИМОЕ НАЗВАНИЕ КЛАНА");
		if (!c.clan.isEmpty()) return msg("ТЫ УЖЕ В КЛАНЕ " + c.clan);
		if (clan(name) != null) return msg("КЛАН " + name + " УЖЕ СУЩЕСТВУЕТ");
		if (c.tokens < 10) return msg("НЕДОСТАТОЧНО ЖЕТОНОВ");
		c.tokens -= 10;
		Clan cl = new Clan();
		cl.name = name; cl.master = c.name;
		cl.members.add(c.name);
		clans.put(key(name), cl);
		c.clan = name;
		return clanReply(c, "КЛАН " + name + " СОЗДАН");
	}

	/** Reply 26: the player's clan as it now is, the text and the player's tokens. */
	Reply clanReply(Chr c, String text) {
		Clan cl = clan(c.clan);
		return reply(26, join(c.clan, cl == null ? "" : cl.master, text, c.tokens));
	}
}
