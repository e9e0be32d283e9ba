/*
 * Starts the game with true, "1.06" and "1.05" and expects the new-version notice over the main
 * menu. errorText checks that the current form is titled Ошибка and returns the text of its first
 * item.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** The version check against a stand-in with a newer version. */
public class VersionTest {
	@Test
	public void aNewerVersionShowsTheNoticeOverTheMainMenu() throws Exception {
		Game.start(true, "1.06", "1.05");
		Game.until("the notice", () -> Game.current() == Game.screen && Game.screen.messageBox.isShown());
		assertTrue(Game.message().startsWith("Новая версия игры"));
		Game.answer(true);
		assertEquals(1, Game.screen.hintPanel.screenId);
	}

	static String errorText() {
		PromptForm form = Game.form();
		assertEquals("Ошибка", form.getTitle());
		return ((StringItem) form.get(0)).getText();
	}
}
