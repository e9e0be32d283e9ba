import static org.junit.Assert.*;

import org.junit.Test;

public class ReconnectTest {
	@Test
	public void aLostConnectionAsksToReconnectAndTheGameGoesOn() throws Exception {
		Game.start();
		Game.server.stop();
		Game.until("the question", () -> Game.screen.messageBox.isShown());
		assertEquals("ПОТЕРЯНО СОЕДИНЕНИЕ С СЕРВЕРОМ\nВОССТАНОВИТЬ?", Game.message());
		Game.server.start(Game.port);
		Game.answer(true);
		assertFalse(Game.screen.messageBox.isShown());
		Game.choose(0);
		Game.choose(0);
		Game.type("NEWBIE", "PW");
		Game.command("okCommand");
		assertEquals("the server answers: registration", 9, Game.screen.hintPanel.screenId);
	}
}
