import javax.microedition.lcdui.Image;

/**
 * A row of a list: a shop item (kind 1 amulet, 2 shield, 3 talisman) or a message.
 */
public final class MenuItem {
	public int id;
	public int kind;
	public int minLevel;
	public String label;
	public String detail;
	public Image icon;

	public MenuItem(int id, int kind, int minLevel, String label, String detail) {
		this.id = id;
		this.kind = kind;
		this.minLevel = minLevel;
		this.label = label;
		this.detail = detail;
	}
}
