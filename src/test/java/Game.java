import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts NWGame in MicroEmulator's headless mode against the server stand-in on a free local port,
 * and plays it the way a player does: keys on the game screen, commands on forms.
 */
final class Game {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	static NWServer server;
	static int port;
	static NWGame midlet;
	static GameScreen screen;

	static void start(boolean withServer, String newest, String minimum) throws Exception {
		System.setProperty("java.awt.headless", "true");
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		if (withServer) {
			server = new NWServer(newest, minimum);
			server.start(port);
		}
		File jad = File.createTempFile("nwgame", ".jad");
		jad.deleteOnExit();
		String text = new String(Files.readAllBytes(Paths.get("nwgame.jad")), StandardCharsets.UTF_8);
		Files.write(jad.toPath(), text.replace("localhost:7077", "localhost:" + port).getBytes(StandardCharsets.UTF_8));
		Headless.main(new String[] { "--rms", "memory", "--propertiesjad", jad.getPath(), "--appclassloader", "system", "NWGame" });
		until("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() instanceof NWGame && GameData.data != null);
		midlet = (NWGame) MIDletBridge.getCurrentMIDlet();
		screen = GameScreen.getInstance();
	}

	static void start() throws Exception {
		start(true, "1.05", "1.05");
		until("the main menu", () -> current() == screen && screen.hintPanel.screenId == 1 && !screen.messageBox.isShown());
	}

	static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Presses and releases a key once the game loop has taken it, then waits for any reply. */
	static void press(int key) {
		screen.keyPressed(key);
		until("key " + key + " to be handled", () -> screen.lastKey == 0);
		screen.keyReleased(key);
		settle();
	}

	/** Holds a key until the condition holds. */
	static void hold(int key, String what, BooleanSupplier condition) {
		screen.keyPressed(key);
		try {
			until(what, condition);
		} finally {
			screen.keyReleased(key);
		}
		settle();
	}

	/** Waits until no request is waiting for its reply and every reply has been executed. */
	static void settle() {
		until("the server's reply", () -> !screen.waiting && RequestQueue.getInstance().next() == null
				&& (idle() || MIDletBridge.getCurrentMIDlet() != midlet));
	}

	/** True while the game loop sleeps between passes. */
	static boolean idle() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = thread.getValue();
			for (int i = 0; i < stack.length; i++) {
				if (stack[i].getClassName().equals("GameScreen") && stack[i].getMethodName().equals("run")) {
					return i == 2 && stack[1].getMethodName().equals("sleep");
				}
			}
		}
		return false;
	}

	/** Picks row index of the open menu with the centre key. */
	static void choose(int index) {
		int row;
		for (int i = 0; (row = (Integer) field(screen.hintPanel, "cursor") + (Integer) field(screen.hintPanel, "scrollTop")) != index; i++) {
			assertTrue("menu " + screen.hintPanel.screenId + " has row " + index, i < 10);
			press(row < index ? DOWN : UP);
		}
		press(FIRE);
	}

	static String message() {
		assertTrue("a message is shown", screen.messageBox.isShown());
		return (String) field(screen.messageBox, "text");
	}

	/** Closes the shown message with the key its soft-key labels put on OK or Да. */
	static void answer(boolean yes) {
		press(yes ? LEFT_SOFT : RIGHT_SOFT);
	}

	static PromptForm form() {
		until("a form", () -> current() instanceof PromptForm);
		return (PromptForm) current();
	}

	/** Types into the form's text fields, in order. */
	static void type(String... values) {
		PromptForm form = form();
		for (int i = 0, field = 0; i < form.size() && field < values.length; i++) {
			if (form.get(i) instanceof TextField) {
				((TextField) form.get(i)).setString(values[field++]);
			}
		}
	}

	static void command(String name) {
		PromptForm form = form();
		form.commandAction((Command) field(null, name), form);
		settle();
	}

	/** Goes from the main menu through Игра -> Войти and sends the login. */
	static void login(String login, String password) {
		choose(0);
		choose(0);
		type(login, password);
		command("okCommand");
	}

	/** From the side menu: picks side and class, fills the registration form and sends it. */
	static void register(int side, int kind, String name) {
		choose(side);
		choose(kind);
		type(name, "", "89990001122");
		command("okCommand");
	}

	/** Registers login and name with side 1 and class 1 from the start, ending outside the twilight. */
	static void newPlayer(String login, String name) {
		login(login, "PW");
		register(0, 2, name);
		until("menu 22", () -> screen.hintPanel.screenId == 22);
	}

	/** From outside the twilight, with full strength: Войти. */
	static void enterTwilight() {
		choose(0);
		until("the twilight", () -> GameData.data.mode > 0 && !screen.hintPanel.isActive());
	}

	/** Cuts the link to the server stand-in, which keeps its state, and answers Да to the question. */
	static void loseTheConnectionAndReconnect() throws Exception {
		server.stop();
		until("the question", () -> screen.messageBox.isShown());
		assertEquals("ПОТЕРЯНО СОЕДИНЕНИЕ С СЕРВЕРОМ\nВОССТАНОВИТЬ?", message());
		server.start(port);
		answer(true);
		settle();
		assertFalse(screen.messageBox.isShown());
	}

	/** The server stand-in's record of the character named name. */
	static NWServer.Chr character(String name) {
		return server.chars.get(name);
	}

	/** Runs the game loop's keep-alive ping on its next pass instead of within 30 s. */
	static void pingNow() throws Exception {
		Field next = GameScreen.class.getDeclaredField("nextPingTime");
		next.setAccessible(true);
		next.setLong(screen, 0L);
	}

	/** Another player, talking to the server stand-in directly. */
	static final class Peer {
		private final Socket socket;
		private final DataInputStream in;
		private final DataOutputStream out;

		Peer(String login, String name) throws IOException {
			socket = new Socket("localhost", port);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			request(2, login + "&PW&2&1&" + name + "&&");
		}

		/** The reply's type, '|', and its data. */
		String request(int type, String data) throws IOException {
			out.writeShort(type);
			out.writeUTF(data);
			out.flush();
			return in.readShort() + "|" + in.readUTF();
		}
	}

	static Object field(Object target, String name) {
		try {
			Class<?> type = target == null ? PromptForm.class : target.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
