import static org.junit.Assert.*;

import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Messages between the player and FRIEND. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessageTest {
	static Game.Peer friend;

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
		friend = new Game.Peer("FRIEND", "FRIEND");
		Game.newPlayer("WRITER", "HERO");
	}

	/** Fills the Сказать form's fields and sends it. */
	static void say(String reply, String... fields) {
		Game.type(fields);
		Game.command("okCommand");
		assertEquals(reply, Game.message());
		Game.answer(true);
	}

	static String lastReceived(String name) {
		NWServer.Chr character = Game.character(name);
		// With no stored message, the index is -1 and get throws.
		return character.msgs.get(character.msgs.size() - 1).text;
	}

	@Test
	public void a_speakToATypedName() {
		Game.choose(4);
		Game.type("FRIEND", "");
		Game.command("okCommand");
		// With an empty text the form stays open, so the next say() fills the same form without
		// choosing row 4 again.
		assertTrue("an empty text is not sent", Game.current() instanceof PromptForm);
		say("НЕТ ИНОГО С ИМЕНЕМ NOBODY", "NOBODY", "Привет");
		Game.choose(4);
		say("СООБЩЕНИЕ ОТПРАВЛЕНО", "FRIEND", "Привет, друг");
		// The text reaches the server transliterated: "Привет, друг" arrives as "privet, drug".
		assertEquals("privet, drug", lastReceived("FRIEND"));
	}

	@Test
	public void b_listReadAndReply() throws Exception {
		Game.choose(3);
		assertEquals("НЕТ СООБЩЕНИЙ", Game.message());
		Game.answer(true);
		// FRIEND's request names HERO and carries "hello", which the list then shows under FRIEND.
		friend.request(10, "HERO&hello");
		Game.choose(3);
		assertEquals(25, Game.screen.hintPanel.screenId);
		Game.choose(0);
		assertEquals("FRIEND:\nhello", Game.message());
		assertEquals("left soft key Ответить", 8, Game.midlet.leftCommand);
		Game.press(Game.LEFT_SOFT);
		// Replying fills in the recipient, so say() only types the text.
		assertEquals("FRIEND", ((StringItem) Game.form().get(1)).getText());
		say("СООБЩЕНИЕ ОТПРАВЛЕНО", "spasibo");
		assertEquals("spasibo", lastReceived("FRIEND"));
		Game.choose(1);
	}

	@Test
	public void c_newMessagesAskToLoadTheList() throws Exception {
		friend.request(10, "HERO&one");
		friend.request(10, "HERO&two");
		Game.choose(2);
		Game.choose(0);
		Game.answer(true);
		Game.until("the prompt", () -> Game.screen.messageBox.isShown());
		// Both unread messages are counted before the list is loaded.
		assertEquals("2 НОВЫХ СООБЩЕНИЙ\nЗАГРУЗИТЬ?", Game.message());
		Game.answer(true);
		assertEquals(25, Game.screen.hintPanel.screenId);
		assertEquals(4, ((java.util.Vector<?>) Game.field(Game.screen.hintPanel, "items")).size());
		Game.choose(3);
	}

	@Test
	public void d_othersByNameOpenTheirTargetMenu() {
		Game.enterTwilight();
		// In the twilight, '#' finds another by name and opens its target menu, where row 1 sends
		// a message.
		Game.press('#');
		Game.type("FRIEND");
		Game.command("okCommand");
		assertEquals(12, Game.screen.hintPanel.screenId);
		Game.choose(1);
		say("СООБЩЕНИЕ ОТПРАВЛЕНО", "v sumrake");
		assertEquals("v sumrake", lastReceived("FRIEND"));
		Game.choose(3);
		Game.press(Game.LEFT_SOFT);
		Game.choose(2);
		Game.choose(0);
		assertEquals("Иной", Game.form().getTitle());
		Game.type("FRIEND");
		Game.command("okCommand");
		assertEquals(12, Game.screen.hintPanel.screenId);
		assertEquals("FRIEND", GameData.target.label);
	}
}
