/*
 * Helpers for big-endian packing of ints and shorts into byte arrays, Cyrillic-to-Latin
 * transliteration, Russian number-and-word phrases, fixed status texts and sending an SMS with the
 * player id.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class Util {
	public static void writeInt(byte[] data, int offset, int value) {
		data[offset + 0] = (byte) (value >> 24);
		data[offset + 1] = (byte) (value >> 16);
		data[offset + 2] = (byte) (value >> 8);
		data[offset + 3] = (byte) (value);
	}
	/**
	 * The first byte is not masked because shifting it by 24 drops any sign extension anyway;
	 * bytes FF FF FF FE give -2.
	 */
	public static int readInt(byte[] data, int offset) {
		return ((data[offset + 0]) << 24)
		| ((data[offset + 1] & 0xff) << 16)
		| ((data[offset + 2] & 0xff) << 8)
		| ((data[offset + 3] & 0xff));
	}
	/**
	 * Only the low 16 bits of the value are written.
	 */
	public static void writeShort(byte[] data, int offset, int value) {
		data[offset + 0] = (byte) (value >> 8);
		data[offset + 1] = (byte) (value);
	}
	/**
	 * Masking before the cast means bytes FF FE read back as -2.
	 */
	public static short readShort(byte[] data, int offset) {
		return (short) (((data[offset + 0] & 0xff) << 8)
		| ((data[offset + 1] & 0xff)));
	}
	
	/**
	 * Both cases of each Cyrillic letter map to lowercase Latin, some to two or three letters, and
	 * hard and soft signs become an apostrophe. Newlines turn into spaces, '&' and '*' are dropped
	 * and all other characters are copied, so "Привет\n" gives "privet ". A null string throws.
	 */
	public static String transliterate(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0, size = s.length(); i < size; i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case 'А':
			case 'а':
				sb.append('a');				break;
			case 'Б':
			case 'б':
				sb.append('b');				break;
			case 'В':
			case 'в':
				sb.append('v');				break;
			case 'Г':
			case 'г':
				sb.append('g');				break;
			case 'Д':
			case 'д':
				sb.append('d');				break;
			case 'Ё':
			case 'ё':
			case 'Е':
			case 'е':
				sb.append('e');				break;
			case 'Ж':
			case 'ж':
				sb.append('j');				break;
			case 'З':
			case 'з':
				sb.append('z');				break;
			case 'И':
			case 'и':
				sb.append('i');				break;
			case 'Й':
			case 'й':
				sb.append('y');				break;
			case 'К':
			case 'к':
				sb.append('k');				break;
			case 'Л':
			case 'л':
				sb.append('l');				break;
			case 'М':
			case 'м':
				sb.append('m');				break;
			case 'Н':
			case 'н':
				sb.append('n');				break;
			case 'О':
			case 'о':
				sb.append('o');				break;
			case 'П':
			case 'п':
				sb.append('p');				break;
			case 'Р':
			case 'р':
				sb.append('r');				break;
			case 'С':
			case 'с':
				sb.append('s');				break;
			case 'Т':
			case 'т':
				sb.append('t');				break;
			case 'У':
			case 'у':
				sb.append('u');				break;
			case 'Ф':
			case 'ф':
				sb.append('f');				break;
			case 'Х':
			case 'х':
				sb.append('h');				break;
			case 'Ц':
			case 'ц':
				sb.append('c');				break;
			case 'Ч':
			case 'ч':
				sb.append('c');
				sb.append('h');				break;
			case 'Ш':
			case 'ш':
				sb.append('s');
				sb.append('h');				break;
			case 'Щ':
			case 'щ':
				sb.append('s');
				sb.append('c');
				sb.append('h');				break;
			case 'Ы':
			case 'ы':
				sb.append('y');				break;
			case 'Ъ':
			case 'ъ':
			case 'Ь':
			case 'ь':
				sb.append('\'');			break;
			case 'Э':
			case 'э':
				sb.append('e');				break;
			case 'Ю':
			case 'ю':
				sb.append('y');
				sb.append('u');				break;
			case 'Я':
			case 'я':
				sb.append('y');
				sb.append('a');				break;			case '\n':
				sb.append(' ');				break;			case '&':
			case '*':
				break;			default:
				sb.append(ch);
			}
		}
		return sb.toString();
	}

  public static String tokenCountText(int count) {
    StringBuffer sb = new StringBuffer();
    appendNumber(sb, "ЖЕТОН", count);
    // Counts 11 to 19 become 15 so they take the plural ending; 12 gives " 12 ЖЕТОНОВ", 3 gives "
    // 3 ЖЕТОНА" and 21 keeps the bare word.
    count = count > 10 && count < 20 ? 15 : count % 10;
    switch (count % 10) {
    case 0:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
      sb.append('О');
      sb.append('В');
      break;
    case 2:
    case 3:
    case 4:
      sb.append('А');
      break;
    }
    return sb.toString();
  }
  
  public static String minutesText(int count) {
    StringBuffer sb = new StringBuffer();
    appendNumber(sb, "МИНУТ", count);
    // Uses the same teen rule, so 1 and 21 add "А", 2 to 4 add "Ы", and 11 to 19 or negative
    // counts add nothing.
    count = count > 10 && count < 20 ? 15 : count % 10;
    switch (count) {
    case 1:
      sb.append('А');
      break;
    case 2:
    case 3:
    case 4:
      sb.append('Ы');
      break;
    }
    return sb.toString();
  }
  
  /**
   * Always puts a leading space before the number, e.g. " 5 МИНУТ".
   */
  private static void appendNumber(StringBuffer sb, String text, int count) {
    sb.append(' ');
    sb.append(count);
    sb.append(' ');
    sb.append(text);
  }
  
	public static boolean parseBoolean(String s) {
		// Only the exact strings "1" and "TRUE" are true; lowercase "true" and null are false.
		return s != null && (s.equals("1") || s.equals("TRUE"));
	}
	
	/**
	 * Zero reports the zone as neutral, any positive value as held by light and any negative value
	 * as held by dark.
	 */
	public static String balanceText(int location, int value) {
		if (value == 0) {
			return "ЗОНА " + CharacterSprite.getLocationName(location) + " НЕЙТРАЛЬНА";
		} else {
			return "ЗОНУ " + CharacterSprite.getLocationName(location) + " КОНТРОЛИРУЕТ " + (value > 0 ? "СВЕТ" : "ТЬМА");
		}
	}
	
	public static String stateText(int value) {
		switch (value) {
		case 0:
			return "СВЕТ";
		case 1:
			return "ТЬМА";
		default:
			return "НЕЙТР";
		}
	}
	
	public static void printError(Throwable e) {
		e.printStackTrace();
	}

  /**
   * The connection is closed in the finally block even if send fails. Success shows a confirmation
   * and returns true; any exception is printed and false is returned.
   */
  public static boolean sendSms(String recipient) {
    boolean result = false;
    try {
      String url = "sms://" + recipient;
      MessageConnection mc = (MessageConnection) Connector.open(url);
      try {
        TextMessage tm = (TextMessage) mc.newMessage(MessageConnection.TEXT_MESSAGE);
        // The message body is a fixed prefix followed by the player id from GameData.
        tm.setPayloadText("mobinfo01 " + GameData.data.playerId);
        mc.send(tm);
      } finally {
        mc.close();
      }
      GameScreen.getInstance().messageBox.showMessage("СМС-СООБЩЕНИЕ ОТПРАВЛЕНО");
      result = true;
    } catch (Exception e) {
      printError(e);
    }
    return result;
  }

}
