import static org.junit.Assert.assertTrue;

import java.io.File;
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
		until("the server's reply", () -> !screen.waiting && RequestQueue.getInstance().next() == null);
		sleep(100);
	}

	/** Picks row index of the open menu with the centre key. */
	static void choose(int index) {
		int row;
		while ((row = (Integer) field(screen.hintPanel, "cursor") + (Integer) field(screen.hintPanel, "scrollTop")) != index) {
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
