/*
 * Drops and restores the server link twice, once at the main menu and once after registration. The
 * game stays on menu 22 and is logged in again.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ReconnectTest {
	@Test
	public void aLostConnectionAsksToReconnectAndTheGameGoesOn() throws Exception {
		Game.start();
		Game.loseTheConnectionAndReconnect();
		Game.newPlayer("NEWBIE", "HERO");
		Game.loseTheConnectionAndReconnect();
		assertEquals("the menu outside the twilight stays", 22, Game.screen.hintPanel.screenId);
		Game.choose(2);
		Game.choose(0);
		assertEquals("logged in again", "ПЕРИОД ИГРЫ НЕ ОПЛАЧЕН", Game.message());
	}
}
