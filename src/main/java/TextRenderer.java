import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in the system font: single lines, soft-key labels and wrapped paragraphs.
 */
public final class TextRenderer {
	private static final String[] LABELS = { "", "Назад", "Инвентарь", "Нет", "OK", "Меню", "Да", "Вступить", "Ответить" };
	/** Colours of styles 0 to 4: item, selected item, title, item, selected item. */
	private static final int[] COLORS = { 0xFFFFFF, 0xFFFF00, 0xFFA000, 0xFFFFFF, 0xFFFF00 };
	private static TextRenderer instance;
	private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static TextRenderer getInstance() {
		if (instance == null) {
			instance = new TextRenderer();
		}
		return instance;
	}

	/**
	 * One line in the current colour.
	 */
	public void draw(Graphics g, String text, int x, int y) {
		if (text != null) {
			g.setFont(font);
			g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * The soft-key label of command code.
	 */
	public void drawSoftKey(Graphics g, int code, int x, int y) {
		g.setColor(0xFFFFFF);
		draw(g, LABELS[code], x, y);
	}

	/**
	 * Wraps text at spaces to fit width; a newline starts a new line.
	 */
	public void drawText(Graphics g, String text, int x, int y, int width, int lineHeight, int style, boolean center) {
		if (text == null) {
			return;
		}
		g.setColor(COLORS[style]);
		int start = 0;
		while (true) {
			int end = text.indexOf('\n', start);
			if (end < 0) end = text.length();
			// Shortens the line to its last space that fits, or to what fits when it has none.
			while (end > start + 1 && font.substringWidth(text, start, end - start) > width) {
				int space = text.lastIndexOf(' ', end - 1);
				end = space > start ? space : end - 1;
			}
			String line = text.substring(start, end);
			draw(g, line, center ? x + (width - font.stringWidth(line)) / 2 : x, y);
			if (end >= text.length()) {
				return;
			}
			y += lineHeight;
			start = text.charAt(end) == ' ' || text.charAt(end) == '\n' ? end + 1 : end;
		}
	}
}
