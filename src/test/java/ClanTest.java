import static org.junit.Assert.*;

import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Clans, with ELDER, master of ELDERS, and NOVICE playing beside the player. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClanTest {
	/**
	 * Static, so both peers stay connected across all the tests.
	 */
	static Game.Peer elder, novice;

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
		elder = new Game.Peer("ELDER", "ELDER");
		// Sent before HERO exists, so ELDERS is already taken in test b and is listed in test a.
		elder.request(27, "ELDERS");
		novice = new Game.Peer("NOVICE", "NOVICE");
		Game.newPlayer("CLANNER", "HERO");
		Game.enterTwilight();
		Game.press(Game.LEFT_SOFT);
		Game.choose(2);
	}

	/** Управление -> Кланы. */
	static void clans() {
		Game.choose(2);
	}

	@Test
	public void a_withoutAClanListInfoAndAskTheMaster() {
		clans();
		assertEquals(17, Game.screen.hintPanel.screenId);
		Game.choose(0);
		assertEquals(21, Game.screen.hintPanel.screenId);
		Game.choose(0);
		// The motto is unset, so the line reads "ДЕВИЗ " with a trailing space.
		assertEquals("КЛАН ELDERS\nМАСТЕР ELDER\nДЕВИЗ \nИНЫЕ: ELDER", Game.message());
		assertEquals("right soft key Вступить", 7, Game.midlet.rightCommand);
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.message().startsWith("ЧТОБЫ ВСТУПИТЬ В КЛАН"));
		Game.answer(true);
		assertEquals("Сказать", Game.form().getTitle());
		assertEquals("ELDER", ((StringItem) Game.form().get(1)).getText());
		Game.command("cancelCommand");
		Game.choose(1);
	}

	@Test
	public void b_createAClan() {
		clans();
		Game.choose(1);
		Game.type("ELDERS");
		Game.command("okCommand");
		assertEquals("КЛАН ELDERS УЖЕ СУЩЕСТВУЕТ", Game.message());
		Game.answer(true);
		Game.choose(1);
		Game.type("YOUNG");
		Game.command("okCommand");
		assertEquals("КЛАН YOUNG СОЗДАН", Game.message());
		Game.answer(true);
		assertEquals("the master's menu", 19, Game.screen.hintPanel.screenId);
		// The new clan cost 10 of the 20 tokens a new player starts with, which leaves 10 in the
		// status line.
		assertEquals("the clan's price paid", "10", GameData.player.statusLine);
	}

	@Test
	public void c_masterSetsMottoInvitesKicksAndLeaves() throws Exception {
		Game.choose(3);
		Game.type("");
		// No message is answered after the empty motto, unlike after the one below.
		Game.command("okCommand");
		Game.choose(3);
		// The '&' does not survive, and the info below shows the motto as VPERED.
		Game.type("VPE&RED");
		Game.command("okCommand");
		assertEquals("ДЕВИЗ СОХРАНЕН", Game.message());
		Game.answer(true);
		Game.choose(4);
		Game.type("NOVICE");
		Game.command("okCommand");
		assertEquals("ПРИГЛАШЕНИЕ ОТПРАВЛЕНО", Game.message());
		Game.answer(true);
		// NOVICE accepts through its own request, and the reply's text confirms that it joined
		// YOUNG.
		assertTrue(novice.request(32, "YOUNG").contains("ТЫ ВСТУПИЛ В КЛАН YOUNG"));
		Game.choose(1);
		assertEquals("КЛАН YOUNG\nМАСТЕР HERO\nДЕВИЗ VPERED\nИНЫЕ: HERO NOVICE", Game.message());
		Game.answer(true);
		Game.choose(5);
		Game.type("NOVICE");
		Game.command("okCommand");
		assertEquals("NOVICE ИСКЛЮЧЕН ИЗ КЛАНА", Game.message());
		Game.answer(true);
		// After the kick, the master leaves through row 2. With no clan left, the screen falls
		// back to menu 17.
		Game.choose(2);
		assertEquals("ТЫ ПОКИНУЛ КЛАН", Game.message());
		Game.answer(true);
		assertEquals(17, Game.screen.hintPanel.screenId);
	}

	@Test
	public void d_anInvitationAsksToJoin() throws Exception {
		// ELDER's request naming HERO brings the invitation that row 0 then shows.
		elder.request(29, "HERO");
		Game.choose(0);
		assertTrue(Game.message().contains("ELDERS"));
		Game.answer(false);
		// Declining leaves the owner empty, and the second invitation below is accepted.
		assertEquals("", GameData.player.owner);
		elder.request(29, "HERO");
		Game.choose(0);
		Game.answer(true);
		assertEquals("ТЫ ВСТУПИЛ В КЛАН ELDERS", Game.message());
		Game.answer(true);
		assertEquals("ELDERS", GameData.player.owner);
	}

	@Test
	public void e_memberListsInfoAndIsKicked() throws Exception {
		assertEquals("the member's menu", 20, Game.screen.hintPanel.screenId);
		Game.choose(1);
		assertEquals("КЛАН ELDERS\nМАСТЕР ELDER\nДЕВИЗ \nИНЫЕ: ELDER HERO", Game.message());
		Game.answer(true);
		Game.choose(0);
		assertEquals("ELDERS", ((java.util.Vector<?>) Game.field(Game.screen.hintPanel, "items")).elementAt(0));
		Game.choose(1);
		clans();
		// ELDER removes HERO while the client still shows the member's menu. Leaving then finds
		// HERO no longer in ELDERS and returns to menu 17.
		elder.request(30, "HERO");
		Game.choose(2);
		assertEquals("kicked meanwhile", "ТЫ НЕ СОСТОИШЬ В КЛАНЕ ELDERS", Game.message());
		Game.answer(true);
		assertEquals(17, Game.screen.hintPanel.screenId);
	}
}
