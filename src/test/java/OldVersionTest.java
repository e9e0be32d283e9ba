/*
 * Runs against a server whose minimum version is 1.06 and expects the version error.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class OldVersionTest {
	@Test
	public void aVersionBelowTheMinimumIsRefused() throws Exception {
		Game.start(true, "1.07", "1.06");
		assertEquals("Недопустимая версия игры", VersionTest.errorText());
	}
}
