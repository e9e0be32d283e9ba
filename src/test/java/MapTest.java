/*
 * Walks the player over the main map and into its locations by holding arrow keys until a pixel or
 * cell condition holds. The tests run in name order on one session, so each starts at the cell and
 * screen the previous one left. Changing one walk's key or stop condition shifts every later test.
 * col() and row() turn the player's start position in pixels into 32-pixel cells.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The twilight's main map and its locations, walked with the keys from the start cell (16,1). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {
	static Game.Peer guardian;

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
		guardian = new Game.Peer("WATCHER", "WATCH");
		// Sent before HERO exists; test e expects WATCH as the main target of location 2.
		guardian.request(6, "");
		guardian.request(16, "L2&");
		guardian.request(18, "");
		Game.newPlayer("MAPPER", "HERO");
		Game.enterTwilight();
	}

	static int col() {
		// Adding 16 rounds to the nearest cell: {192, 320} gives column (192+16)/32 = 6 and row
		// (320+16)/32 = 10.
		return (Tables.startPosition[0] + 16) / 32;
	}

	static int row() {
		return (Tables.startPosition[1] + 16) / 32;
	}

	static void walk(int key, BooleanSupplier until) {
		Game.hold(key, "walking to a cell", until);
	}

	static void exitQuestion(int key) {
		walk(key, () -> Game.screen.messageBox.isShown());
		assertEquals("ВЫЙТИ ИЗ СУМРАКА?", Game.message());
		Game.answer(true);
	}

	@Test
	public void a_walkingScrollsAndWallsStop() {
		int mapX = GameData.map.getX();
		walk(Game.RIGHT, () -> GameData.map.getX() <= mapX - 10);
		assertEquals("the player stays centred", Game.screen.getWidth() / 2, GameData.player.getX());
		walk(Game.UP, () -> GameData.player.getY() == 8);
		// A condition that is already true presses UP only once. The pause gives the game loop
		// time to move the player if the wall did not stop it.
		Game.hold(Game.UP, "more steps", () -> true);
		Game.sleep(300);
		assertEquals("the wall above stops the player", 8, GameData.player.getY());
		walk(Game.DOWN, () -> GameData.player.getY() >= 24);
		// Both keys set the up bit, and releasing both must leave keyState at 0.
		Game.screen.keyPressed('1');
		Game.screen.keyPressed('2');
		Game.screen.keyReleased('2');
		Game.screen.keyReleased('1');
		assertEquals("two keys sharing the up bit, both released", 0, Game.screen.keyState);
	}

	@Test
	public void b_shopTileOpensTheShop() {
		walk(Game.LEFT, () -> Game.screen.hintPanel.isActive());
		assertEquals(6, Game.screen.hintPanel.screenId);
		Game.choose(2);
	}

	@Test
	public void c_aLowerLevelZoneBlocks() {
		walk(Game.DOWN, () -> Game.screen.messageBox.isShown());
		assertEquals("ЗОНА НЕ ПУСКАЕТ ТЕБЯ\nНУЖЕН 5 УРОВЕНЬ", Game.message());
		// The player stops on row 9, before the zone it may not enter.
		assertEquals(9, row());
		Game.answer(true);
	}

	@Test
	public void d_anEntranceLoadsTheLocation() {
		walk(Game.UP, () -> row() == 4);
		// Crossing the entrance on row 4 loads location 1, in mode 2, with a 14-column map.
		walk(Game.RIGHT, () -> Game.screen.mapId == 1);
		assertEquals(2, GameData.data.mode);
		assertEquals(14, GameData.map.getColumns());
		assertArrayEquals("the location's start", new int[] { 192, 320 }, Tables.startPosition);
		Game.press('5');
		assertTrue(Game.message().startsWith("Найди символ зоны"));
		Game.answer(true);
		Game.answer(true);
		walk(Game.DOWN, () -> row() == 11);
		// Reaching the zone's symbol makes the player its guardian.
		walk(Game.LEFT, () -> GameData.player.isTarget);
		assertEquals("ТЫ СТАЛ СТРАЖЕМ ЗОНЫ", Game.message());
		Game.answer(true);
		walk(Game.RIGHT, () -> col() == 6);
		exitQuestion(Game.DOWN);
		assertEquals(0, Game.screen.mapId);
		assertEquals(1, GameData.data.mode);
		assertEquals("back beside the entrance", 15, col());
		assertEquals(4, row());
	}

	@Test
	public void e_aGuardianOpensItsTargetMenu() {
		walk(Game.DOWN, () -> row() == 6);
		walk(Game.LEFT, () -> Game.screen.mapId == 2);
		assertEquals("WATCH", GameData.mainTarget.label);
		walk(Game.UP, () -> row() == 5);
		walk(Game.RIGHT, () -> Game.screen.hintPanel.isActive());
		assertEquals(12, Game.screen.hintPanel.screenId);
		// Walking into the guardian also makes it the current target and opens its menu 12.
		assertSame(GameData.mainTarget, GameData.target);
		Game.choose(3);
		exitQuestion(Game.DOWN);
	}

	@Test
	public void f_thirdLevelOnceADay() {
		walk(Game.UP, () -> row() == 3);
		walk(Game.RIGHT, () -> Game.screen.messageBox.isShown());
		assertTrue(Game.message().endsWith("ВОЙТИ НА 3 УРОВЕНЬ СУМРАКА?"));
		Game.answer(true);
		assertEquals(3, GameData.data.mode);
		assertEquals(6, Game.screen.mapId);
		exitQuestion(Game.DOWN);
		walk(Game.RIGHT, () -> Game.screen.messageBox.isShown());
		// The question comes again and is answered yes. Only then does the refusal arrive, and the
		// map stays 0.
		Game.answer(true);
		assertEquals("ВХОД НА 3 УРОВЕНЬ СУМРАКА ВОЗМОЖЕН ТОЛЬКО ОДИН РАЗ В СУТКИ", Game.message());
		Game.answer(true);
		assertEquals(0, Game.screen.mapId);
	}

	@Test
	public void g_refreshTileFetchesTheState() {
		Game.character("HERO").strength = 7;
		walk(Game.LEFT, () -> GameData.player.currentValue == 7);
		assertEquals("beside the refresh tile", 9, col());
	}

	@Test
	public void h_scanShowsOthersAndWalkingIntoOneTargetsIt() {
		Game.press(Game.LEFT_SOFT);
		Game.choose(0);
		// The scan finds exactly one other, VEDMAK, which the next walk runs into.
		assertEquals(1, GameData.sprites.length);
		assertEquals("VEDMAK", GameData.sprites[0].label);
		walk(Game.DOWN, () -> row() == 5);
		walk(Game.RIGHT, () -> Game.screen.hintPanel.isActive());
		assertEquals(12, Game.screen.hintPanel.screenId);
		Game.choose(2);
		assertEquals("VEDMAK\nМаг света\nУРОВЕНЬ 7\nСВЕТ\nКЛАН ", Game.message());
		Game.answer(true);
		Game.choose(3);
	}

	@Test
	public void i_statisticsBalanceAndOthersKeys() {
		// The '*' key and the menu path must give the same statistics text.
		Game.press('*');
		String statistics = Game.message();
		assertTrue(statistics, statistics.startsWith("HERO\nАнимаг\nУРОВЕНЬ 7\nСВЕТ\nСИЛА 7 ИЗ 12\n20 ЖЕТОНОВ"));
		Game.answer(true);
		Game.press(Game.LEFT_SOFT);
		Game.choose(1);
		Game.choose(0);
		assertEquals(statistics, Game.message());
		Game.answer(true);
		Game.choose(3);
		Game.choose(4);
		Game.press('0');
		String balance = Game.message();
		assertTrue(balance, balance.startsWith("ЗОНУ ВДНХ КОНТРОЛИРУЕТ СВЕТ\nЗОНУ Парк КОНТРОЛИРУЕТ ТЬМА\nЗОНА МГУ НЕЙТРАЛЬНА"));
		Game.answer(true);
		Game.press(Game.LEFT_SOFT);
		Game.choose(2);
		Game.choose(1);
		assertEquals(balance, Game.message());
		Game.answer(true);
		Game.choose(6);
		Game.choose(4);
		// '#' opens the Иной form, which asks for another's name.
		Game.press('#');
		assertEquals("Иной", Game.form().getTitle());
		Game.command("cancelCommand");
	}
}
