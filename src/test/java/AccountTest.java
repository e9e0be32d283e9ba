/*
 * Takes one account through the menus in method-name order, so each test starts from the screen
 * the previous one left. The steps are the password reminder notice, the login form, registration,
 * storing a phone number, a reconnect and deleting the character. The saved login outlives the
 * deletion, as the last test shows by finding it filled in.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One account through its life, in the order a player goes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {
	/**
	 * Runs once for the whole class, so state carries over between tests.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Game.start();
	}

	@Test
	public void a_passwordNotice() {
		Game.choose(0);
		Game.choose(1);
		assertEquals("ФУНКЦИЯ НАПОМИНАНИЯ ПАРОЛЯ ПОКА НЕ ДОСТУПНА", Game.message());
		Game.answer(true);
	}

	@Test
	public void b_loginFormRefusesEmptyFieldsAndSavesTheLogin() throws Exception {
		Game.choose(0);
		// A blank password must keep the form open. The lowercase login typed next is stored in
		// uppercase, as the record check shows.
		Game.type("NEWBIE", "");
		Game.command("okCommand");
		assertTrue("still the form", Game.current() instanceof PromptForm);
		Game.type("newbie", "pw");
		Game.command("okCommand");
		// Record 1 of NWAStore holds the login and the password on two lines.
		RecordStore store = RecordStore.openRecordStore("NWAStore", false);
		assertEquals("NEWBIE\nPW", new String(store.getRecord(1)));
		assertEquals("the side menu", 9, Game.screen.hintPanel.screenId);
	}

	@Test
	public void c_registrationAsksSideClassAndName() {
		Game.choose(1);
		assertEquals("dark classes", 11, Game.screen.hintPanel.screenId);
		Game.choose(2);
		// An empty name must not be sent, so the form stays on screen.
		Game.type("", "", "8");
		Game.command("okCommand");
		assertTrue("an empty name is not sent", Game.current() instanceof PromptForm);
		// STRAZH is refused as taken, and the form returns with the refusal as its first item.
		Game.type("STRAZH", "", "8");
		Game.command("okCommand");
		Game.until("the form again", () -> Game.current() instanceof PromptForm);
		assertEquals("ИМЯ STRAZH УЖЕ ЗАНЯТО", ((StringItem) Game.form().get(0)).getText());
		Game.type("HERO", "", "8");
		Game.command("okCommand");
		Game.until("menu 22", () -> Game.screen.hintPanel.screenId == 22);
		assertEquals("HERO", GameData.player.label);
		assertEquals("Вампир", GameData.player.typeName);
		// A new character starts at strength 12 of 12.
		assertEquals(12, GameData.player.currentValue);
		assertEquals(12, GameData.player.maxValue);
	}

	@Test
	public void d_phoneIsStored() {
		Game.enterTwilight();
		Game.press(Game.LEFT_SOFT);
		Game.choose(2);
		Game.choose(5);
		Game.type("");
		Game.command("okCommand");
		assertTrue("an empty number is not sent", Game.current() instanceof PromptForm);
		Game.type("89161234567");
		Game.command("okCommand");
		assertEquals("ТЕЛЕФОН 89161234567 СОХРАНЕН", Game.message());
		Game.answer(true);
	}

	@Test
	public void e_reconnectInTheTwilightLogsInAgain() throws Exception {
		Game.loseTheConnectionAndReconnect();
		Game.choose(6);
		Game.choose(4);
		Game.press('*');
		// The message starts the way a stats reply does (name, then class), so the character is
		// back after the reconnect.
		assertTrue(Game.message().startsWith("HERO\nВампир"));
		Game.answer(true);
	}

	@Test
	public void f_deleteKeepsTheLogin() {
		Game.press(Game.LEFT_SOFT);
		Game.choose(2);
		Game.choose(4);
		assertTrue(Game.message().startsWith("Внимание!"));
		Game.answer(true);
		assertEquals("ПЕРСОНАЖ УДАЛЕН", Game.message());
		Game.answer(true);
		assertFalse(Game.screen.inGame);
		Game.choose(0);
		Game.choose(0);
		// After deletion, the login field of the form still holds NEWBIE.
		assertEquals("NEWBIE", ((TextField) Game.form().get(1)).getString());
		Game.command("okCommand");
		assertEquals("registration again", 9, Game.screen.hintPanel.screenId);
	}
}
