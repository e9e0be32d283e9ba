import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Outside the twilight, menu 22: enter, strength and the paid period. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OutsideTest {
	@BeforeClass
	public static void start() throws Exception {
		Game.start();
		Game.newPlayer("OUTER", "HERO");
	}

	/**
	 * Holds the key until the exit question appears, accepts it and checks that the player is back
	 * outside on menu 22.
	 */
	static void leaveByTheExit(int key) {
		Game.hold(key, "the exit question", () -> Game.screen.messageBox.isShown());
		assertEquals("ВЫЙТИ ИЗ СУМРАКА?", Game.message());
		Game.answer(true);
		assertEquals(0, GameData.data.mode);
		assertEquals(22, Game.screen.hintPanel.screenId);
	}

	static String smsOf(Runnable action) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Output is swapped only while the action runs, and the finally block restores System.out
		// even when an assertion inside it fails.
		System.setOut(new PrintStream(out, true));
		try {
			action.run();
		} finally {
			System.setOut(stdout);
		}
		return out.toString().trim();
	}

	@Test
	public void a_enterWithFullStrengthPartOfItOrNone() {
		Game.enterTwilight();
		assertEquals(1, GameData.data.mode);
		assertArrayEquals(new int[] { 512, 24 }, Tables.startPosition);
		Game.character("HERO").strength = 6;
		leaveByTheExit(Game.RIGHT);
		Game.choose(0);
		assertEquals("СИЛЫ 6 ИЗ 12\nВОЙТИ В СУМРАК?", Game.message());
		Game.answer(true);
		assertEquals(1, GameData.data.mode);
		// The second entry starts where the player left the twilight, four 32-pixel cells right of
		// 512, not at the first start position.
		assertArrayEquals("the position saved at the exit", new int[] { 640, 64 }, Tables.startPosition);
		Game.character("HERO").strength = 0;
		leaveByTheExit(Game.UP);
		Game.choose(0);
		assertEquals("НЕОБХОДИМО ПОПОЛНИТЬ СИЛУ", Game.message());
		Game.answer(true);
	}

	@Test
	public void b_gradualRefillShowsTheAlertAndThePingUpdatesIt() throws Exception {
		Game.choose(1);
		Game.choose(1);
		assertEquals("СИЛА НАБИРАЕТСЯ", Game.message());
		Game.answer(true);
		assertTrue(Game.screen.alertVisible);
		assertEquals(10, Game.screen.refillMinutes);
		Game.choose(0);
		assertEquals("ЖДИ ПОКА ИДЕТ НАБОР СИЛЫ", Game.message());
		Game.answer(true);
		// Moving the refill start back 300000 ms, which is five minutes, halves the 10-minute
		// wait. The ping then shows 5 minutes left and strength 6 of 12, and a second shift of
		// five minutes completes the refill.
		Game.character("HERO").refillStart -= 300000;
		Game.pingNow();
		Game.until("the ping", () -> Game.screen.refillMinutes == 5);
		assertEquals(6, GameData.player.currentValue);
		Game.character("HERO").refillStart -= 300000;
		Game.pingNow();
		Game.until("a full strength", () -> !Game.screen.alertVisible);
		assertEquals(12, GameData.player.currentValue);
	}

	@Test
	public void c_instantRefillSendsAnSmsAndRefillsNothing() throws Exception {
		// The client still holds 12 from the last test, so it reports a full strength while the
		// server has 3.
		Game.character("HERO").strength = 3;
		Game.choose(1);
		assertEquals("СИЛА НАБРАНА ДО МАКСИМУМА", Game.message());
		Game.answer(true);
		Game.choose(0);
		assertTrue(Game.message().startsWith("Будет отправлено смс на номер 1231"));
		String sms = smsOf(() -> Game.answer(true));
		assertEquals("SMS 1231: mobinfo01 " + GameData.data.playerId, sms);
		assertEquals("СМС-СООБЩЕНИЕ ОТПРАВЛЕНО", Game.message());
		assertTrue(Game.screen.alertVisible);
		Game.answer(true);
		Game.pingNow();
		Game.until("the ping", () -> !Game.screen.alertVisible);
		assertEquals("no refill on the server", 3, GameData.player.currentValue);
		Game.choose(2);
	}

	@Test
	public void d_periodStaysUnpaid() {
		Game.choose(2);
		Game.choose(0);
		assertEquals("ПЕРИОД ИГРЫ НЕ ОПЛАЧЕН", Game.message());
		Game.answer(true);
		Game.choose(1);
		assertTrue(Game.message().startsWith("Будет отправлено смс на номер 1230"));
		// The second SMS prompt uses the other number, yet the period stays unpaid on the server.
		assertEquals("SMS 1230: mobinfo01 " + GameData.data.playerId, smsOf(() -> Game.answer(true)));
		Game.answer(true);
		Game.choose(0);
		assertEquals("ПЕРИОД ИГРЫ НЕ ОПЛАЧЕН", Game.message());
		Game.answer(true);
	}

	@Test
	public void e_noStrengthLeftInTheTwilightLeavesIt() {
		Game.choose(2);
		Game.choose(0);
		Game.enterTwilight();
		Game.character("HERO").strength = 1;
		// With strength 1 the fight against VEDMAK is lost, and having no strength left takes the
		// player out of the twilight.
		Game.press('#');
		Game.type("VEDMAK");
		Game.command("okCommand");
		Game.choose(0);
		assertTrue(Game.screen.inArena);
		Game.press('1');
		Game.press('3');
		Game.press(Game.FIRE);
		assertTrue(Game.message().startsWith("ПОБЕДИТЕЛЬ VEDMAK"));
		assertFalse(Game.screen.inArena);
		Game.answer(true);
		// Mode drops to 0 only after the answer, so the test waits for it and then for pending
		// replies before checking menu 22.
		Game.until("outside the twilight", () -> GameData.data.mode == 0);
		Game.settle();
		assertEquals(22, Game.screen.hintPanel.screenId);
	}
}
