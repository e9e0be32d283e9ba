/*
 * Checks the main menu of a game that is started once for the whole class. It covers the menu's
 * screen id and soft-key commands, the version message, that a changed sound choice is still
 * selected when settings are reopened, and the help message that key 5 brings up.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start and the main menu, with the stand-in at the JAD's version. */
public class StartTest {
	/**
	 * Runs once before all tests, so every test works on the same running game and sees whatever
	 * earlier tests left behind.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Game.start();
	}

	@Test
	public void startShowsTheMainMenuWithItsSoftKeys() {
		assertEquals(1, Game.screen.hintPanel.screenId);
		assertEquals("left soft key OK", 4, Game.midlet.leftCommand);
		assertEquals("right soft key Назад", 1, Game.midlet.rightCommand);
	}

	@Test
	public void versionShowsTheJadVersion() {
		Game.choose(1);
		assertTrue(Game.message().contains("ВЕРСИЯ 1.05"));
		Game.answer(true);
		assertFalse(Game.screen.messageBox.isShown());
	}

	@Test
	public void settingsKeepTheSoundChoice() {
		Game.choose(2);
		ChoiceGroup sound = (ChoiceGroup) Game.form().get(1);
		assertEquals(0, sound.getSelectedIndex());
		sound.setSelectedIndex(1, true);
		Game.command("okCommand");
		Game.until("the game screen", () -> Game.current() == Game.screen);
		Game.choose(2);
		assertEquals(1, ((ChoiceGroup) Game.form().get(1)).getSelectedIndex());
		Game.command("okCommand");
	}

	@Test
	public void key5ShowsTheHelpOfTheScreen() {
		Game.press('5');
		assertTrue(Game.message().startsWith("В любой момент"));
		Game.answer(true);
	}
}
