import static org.junit.Assert.*;

import org.junit.Test;

public class ReconnectTest {
	static void loseTheConnectionAndReconnect() throws Exception {
		Game.server.stop();
		Game.until("the question", () -> Game.screen.messageBox.isShown());
		assertEquals("ПОТЕРЯНО СОЕДИНЕНИЕ С СЕРВЕРОМ\nВОССТАНОВИТЬ?", Game.message());
		Game.server.start(Game.port);
		Game.answer(true);
		Game.settle();
		assertFalse(Game.screen.messageBox.isShown());
	}

	@Test
	public void aLostConnectionAsksToReconnectAndTheGameGoesOn() throws Exception {
		Game.start();
		loseTheConnectionAndReconnect();
		Game.newPlayer("NEWBIE", "HERO");
		loseTheConnectionAndReconnect();
		assertEquals("the menu outside the twilight stays", 22, Game.screen.hintPanel.screenId);
		Game.choose(2);
		Game.choose(0);
		assertEquals("logged in again", "ПЕРИОД ИГРЫ НЕ ОПЛАЧЕН", Game.message());
	}
}
