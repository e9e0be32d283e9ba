/*
 * Starts with no server on the port. The connection error form appears, and its exit command ends
 * the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class NoServerTest {
	@Test
	public void withNoServerTheErrorFormsOnlyCommandExits() throws Exception {
		Game.start(false, null, null);
		assertTrue(VersionTest.errorText().startsWith("Не удалось установить соединение с сервером"));
		Game.command("exitCommand");
		Game.until("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Game.midlet);
	}
}
