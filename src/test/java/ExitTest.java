/*
 * Starts the game, picks main-menu row 3 and waits for the MIDlet to be replaced.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitEndsTheMidlet() throws Exception {
		Game.start();
		Game.choose(3);
		Game.until("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Game.midlet);
	}
}
