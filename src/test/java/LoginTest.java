/*
 * Registers OLDIE through a peer and then logs in from the game. A wrong password is refused, and
 * the right one loads character OLD outside the twilight, on menu 22.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LoginTest {
	@Test
	public void aKnownLoginNeedsItsPasswordAndGetsItsCharacter() throws Exception {
		Game.start();
		new Game.Peer("OLDIE", "OLD");
		Game.login("OLDIE", "WRONG");
		assertEquals("НЕВЕРНЫЙ ПАРОЛЬ", Game.message());
		Game.answer(true);
		Game.choose(0);
		Game.type("OLDIE", "PW");
		Game.command("okCommand");
		assertEquals(22, Game.screen.hintPanel.screenId);
		assertEquals("OLD", GameData.player.label);
		assertEquals("Маг тьмы", GameData.player.typeName);
		assertEquals(0, GameData.data.mode);
	}
}
