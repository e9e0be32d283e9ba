/*
 * Buys and sells in the shop and checks the inventory, reading each menu's labels from the hint
 * panel's item list. The setup holds LEFT until the shop tile opens menu 6, and the tests run in
 * name order on the same session. The token count in the status line follows each trade: 20, minus
 * 5 and then 6, then 1 set directly on the server.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The shop tile, four cells left of the start, with 20 tokens at level 7 in zone 7. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
	@BeforeClass
	public static void start() throws Exception {
		Game.start();
		Game.newPlayer("BUYER", "HERO");
		Game.enterTwilight();
		Game.hold(Game.LEFT, "the shop", () -> Game.screen.hintPanel.isActive());
	}

	static String labels() {
		String labels = "";
		for (Object item : (Vector<?>) Game.field(Game.screen.hintPanel, "items")) {
			// MenuItem rows give their label and other rows their own text. Each label ends with
			// ';', so two rows read "A;Назад;".
			labels += (item instanceof MenuItem ? ((MenuItem) item).label : item) + ";";
		}
		return labels;
	}

	/**
	 * Also used for selling: it picks the row, accepts the question, checks the reply and
	 * dismisses it.
	 */
	static void buy(int row, String question, String reply) {
		Game.choose(row);
		assertEquals(question, Game.message());
		Game.answer(true);
		assertEquals(reply, Game.message());
		Game.answer(true);
	}

	@Test
	public void a_buyByCategory() {
		assertEquals(6, Game.screen.hintPanel.screenId);
		Game.choose(0);
		Game.choose(0);
		assertEquals("only what level 7 may buy", "АМУЛЕТ УДАЧИ;Назад;", labels());
		buy(0, "КУПИТЬ?", "КУПЛЕН АМУЛЕТ УДАЧИ");
		assertEquals("15", GameData.player.statusLine);
		assertEquals(1, GameData.player.amulets);
		Game.choose(0);
		assertTrue(Game.message().startsWith("ИМЕЮЩИЙСЯ АМУЛЕТ БУДЕТ АВТОМАТИЧЕСКИ ПРОДАН"));
		// Declining keeps the first amulet.
		Game.answer(false);
		Game.choose(1);
		Game.choose(1);
		buy(0, "КУПИТЬ?", "КУПЛЕН ОБЕРЕГ");
		assertEquals("9", GameData.player.statusLine);
		Game.choose(1);
		Game.choose(2);
		assertEquals("only zone 7's talisman", "ТАЛИСМАН 7;Назад;", labels());
		Game.character("HERO").tokens = 1;
		buy(0, "КУПИТЬ?", "НЕДОСТАТОЧНО ЖЕТОНОВ");
		Game.choose(1);
		Game.choose(3);
	}

	@Test
	public void b_sellOwnedItems() {
		Game.choose(1);
		assertEquals("АМУЛЕТ УДАЧИ;ОБЕРЕГ;Назад;", labels());
		buy(0, "ПРОДАТЬ?", "ПРОДАН АМУЛЕТ УДАЧИ");
		// Selling returns 70% of 5, which is 3.5. This shows as 3 added to the 1 token set on the
		// server, giving 4.
		assertEquals("70% of 5 back", "4", GameData.player.statusLine);
		assertEquals("what is still owned", "ОБЕРЕГ;Назад;", labels());
		Game.choose(1);
		Game.choose(2);
		assertFalse(Game.screen.hintPanel.isActive());
	}

	@Test
	public void c_inventoryShowsOwnedItemsAndTokens() {
		Game.press(Game.RIGHT_SOFT);
		assertEquals(7, Game.screen.hintPanel.mode);
		assertEquals("ОБЕРЕГ;Назад;", labels());
		Game.choose(1);
		assertEquals("Кабинет", 4, Game.screen.hintPanel.screenId);
		Game.choose(1);
		assertEquals(7, Game.screen.hintPanel.mode);
		assertEquals("ОБЕРЕГ;Назад;", labels());
		assertEquals("4", GameData.player.statusLine);
	}

	@Test
	public void d_sellingTheLastItemKeepsItsMessage() {
		Game.choose(1);
		Game.choose(3);
		Game.choose(4);
		// One step right and then back onto the tile reopens the shop.
		Game.press(Game.RIGHT);
		Game.hold(Game.LEFT, "the shop", () -> Game.screen.hintPanel.isActive());
		Game.choose(1);
		buy(0, "ПРОДАТЬ?", "ПРОДАН ОБЕРЕГ");
		assertEquals("the shop's menu", 6, Game.screen.hintPanel.screenId);
	}
}
