/*
 * Plays battles against VEDMAK in method-name order, each test continuing from the state the last
 * one left. The steps are opening the arena, choosing moves with keys, one full round, refusing
 * and fleeing, and a win. HERO gets talisman 301 and three super strikes before entering the
 * twilight. attack resets HERO's strength to 12 before each fight, so every battle starts from a
 * known strength.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Battles against the stand-in's bot VEDMAK (Маг света), with three super strikes to use. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
	@BeforeClass
	public static void start() throws Exception {
		Game.start();
		Game.newPlayer("FIGHTER", "HERO");
		Game.character("HERO").talisman = 301;
		Game.character("HERO").superLeft = 3;
		Game.enterTwilight();
	}

	/**
	 * Starts a fight by typing the opponent's name into the form opened with '#', then taking the
	 * first menu choice.
	 */
	static void attack() {
		Game.character("HERO").strength = 12;
		Game.press('#');
		Game.type("VEDMAK");
		Game.command("okCommand");
		Game.choose(0);
		assertTrue(Game.screen.inArena);
	}

	static int selected() {
		// The hud's selectedIndex; 0 is the button whose fire asks about refusing the battle.
		return (Integer) Game.field(Game.screen.arena, "selectedIndex");
	}

	@Test
	public void a_attackOpensTheArena() {
		attack();
		assertEquals("VEDMAK", GameData.enemySprite.label);
		assertEquals(1, GameData.enemySprite.type);
		assertEquals("12", GameData.enemySprite.healthText);
		assertEquals(12, GameData.enemySprite.maxValue);
		assertEquals(12, GameData.player.currentValue);
		assertNotNull("the opponent's spell", Game.field(Game.screen.arena, "rightShot"));
		// Left soft-key mode 4 is the one MessageBox.hide picks while inArena.
		assertEquals(4, Game.midlet.leftCommand);
	}

	@Test
	public void b_keysChooseTheMoveAndTheButton() {
		BattleHud hud = Game.screen.arena;
		// '1' picks a magic attack with no defence chosen, so fire must send nothing and the
		// opponent stays at 12.
		Game.press('1');
		Game.press(Game.FIRE);
		assertFalse("a column left empty sends nothing", Game.screen.messageBox.isShown());
		assertEquals(12, GameData.enemySprite.currentValue);
		assertTrue(hud.leftMagicAttack);
		Game.press('7');
		assertTrue(hud.leftWeaponAttack);
		assertFalse(hud.leftMagicAttack);
		Game.press('3');
		assertTrue(hud.leftMagicDefence);
		Game.press('9');
		assertTrue(hud.leftWeaponDefence);
		assertFalse(hud.leftMagicDefence);
		Game.press('8');
		assertTrue(hud.leftBottom);
		Game.press('8');
		assertFalse(hud.leftBottom);
		Game.press(Game.LEFT);
		assertEquals(0, selected());
		Game.press(Game.FIRE);
		assertEquals("ОТКАЗАТЬСЯ ОТ БОЯ?", Game.message());
		Game.answer(false);
		Game.press(Game.RIGHT);
		Game.press(Game.RIGHT);
		Game.press(Game.RIGHT);
		assertEquals(2, selected());
		Game.press(Game.LEFT_SOFT);
		assertEquals("СБЕЖАТЬ С ПОЛЯ БОЯ?", Game.message());
		Game.answer(false);
		Game.press(Game.LEFT);
		assertTrue(Game.screen.inArena);
	}

	@Test
	public void c_aRoundPlaysBothMoves() {
		BattleHud hud = Game.screen.arena;
		Game.press('8');
		Game.press(Game.FIRE);
		assertFalse(Game.screen.messageBox.isShown());
		assertTrue("the opponent attacks with magic", hud.rightMagicAttack);
		assertTrue("and defends from magic", hud.rightMagicDefence);
		// The player's weapon attack 5 plus the super strike's 6 takes VEDMAK from 12 to 1, and
		// its undefended magic 3 takes the player from 12 to 9.
		assertEquals("weapon 5 plus the super strike's 6", 1, GameData.enemySprite.currentValue);
		assertEquals("magic 3 not defended", 9, GameData.player.currentValue);
		assertEquals("one super strike used", 2, GameData.player.amount);
		assertFalse(hud.leftBottom);
	}

	@Test
	public void d_refuseAndFleeAskAndEndTheBattle() {
		Game.press(Game.LEFT);
		Game.press(Game.FIRE);
		Game.answer(true);
		assertFalse(Game.screen.inArena);
		// Refusing gives the win to the opponent with 0 tokens and 0 experience, read from fields
		// 22 to 24 of the type 17 reply.
		assertEquals("ПОБЕДИТЕЛЬ VEDMAK\nПОЛУЧЕНО 0 ЖЕТОНОВ\nОПЫТ +0", Game.message());
		Game.answer(true);
		attack();
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		Game.answer(true);
		assertFalse(Game.screen.inArena);
		assertTrue(Game.message().startsWith("ПОБЕДИТЕЛЬ VEDMAK"));
		// Fleeing at strength 12 leaves 6.
		assertEquals("fleeing costs half the strength", 6, GameData.player.currentValue);
		Game.answer(true);
	}

	@Test
	public void e_theBattleEndsWhenAStrengthReachesZero() {
		// Saved so the test can check that the player is back on the same spot after the win.
		int x = GameData.player.getX(), y = GameData.player.getY();
		attack();
		// Round one is a weapon attack, magic defence and the super strike; round two is a magic
		// attack with the super strike, which ends the fight.
		Game.press('7');
		Game.press('3');
		Game.press('8');
		Game.press(Game.FIRE);
		Game.press('1');
		Game.press('8');
		Game.press(Game.FIRE);
		assertFalse(Game.screen.inArena);
		assertEquals("ПОБЕДИТЕЛЬ HERO\nПОЛУЧЕНО 2 ЖЕТОНА\nОПЫТ +10", Game.message());
		// statusLine comes from field 12 of the state reply.
		assertEquals("22", GameData.player.statusLine);
		Game.answer(true);
		assertEquals("the map at the player's position", x, GameData.player.getX());
		assertEquals(y, GameData.player.getY());
		// Mode 1 means the main map after the battle.
		assertEquals(1, GameData.data.mode);
	}
}
