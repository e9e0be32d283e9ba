import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Maps are text resources, one character a 32x32 cell: '#' wall, '1' to '7' floor of that level,
 * '.' floor, 'P' floor where a location map starts the player, 'S' shop, 'R' refresh, 'X' exit,
 * 'a' to 'f' the entrance (on a location map: the zone symbol) of locations 1 to 6.
 */
public final class MapLoader {
	private static final int WALL = 1, SHOP = 9, REFRESH = 10, EXIT = 11, UNLIT = 12, LIT = 18;

	/** The level of each cell of map 0. */
	public static final short[][] tiles = new short[32][32];
	private static Image tileSet;

	public static TiledLayer load(int id) {
		try {
			if (tileSet == null) {
				tileSet = Image.createImage("/tiles.png");
			}
			String text = read("/map" + id + ".txt");
			int size = text.indexOf('\n');
			TiledLayer layer = new TiledLayer(size, size, tileSet, 32, 32);
			for (int row = 0; row < size; row++) {
				for (int col = 0; col < size; col++) {
					char ch = text.charAt(row * (size + 1) + col);
					int tile;
					if (ch == '#') tile = WALL;
					else if (ch >= '1' && ch <= '7') tile = ch - '0' + 1;
					else if (ch == 'S') tile = SHOP;
					else if (ch == 'R') tile = REFRESH;
					else if (ch == 'X') tile = EXIT;
					else if (ch >= 'a' && ch <= 'f') tile = UNLIT + ch - 'a';
					else tile = 8;
					if (ch == 'P') {
						Tables.startPosition[0] = col * 32;
						Tables.startPosition[1] = row * 32;
					}
					if (id == 0) {
						tiles[row][col] = (short) (tile > 1 && tile < 9 ? tile - 1 : 7);
					}
					layer.setCell(col, row, tile);
				}
			}
			return layer;
		} catch (IOException e) {
			Util.printError(e);
			return null;
		}
	}

	private static String read(String name) throws IOException {
		InputStream in = MapLoader.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException(name);
		}
		StringBuffer sb = new StringBuffer();
		int ch;
		while ((ch = in.read()) != -1) {
			sb.append((char) ch);
		}
		in.close();
		return sb.toString();
	}

	/**
	 * -1 none, 0 shop, 1 to 6 location entrance or zone symbol, 7 refresh, 8 exit.
	 */
	public static int getTileAction(int row, int col, int mapId) {
		if (!inside(row, col, mapId)) return -1;
		int tile = GameData.map.getCell(col, row);
		if (tile == SHOP) return 0;
		if (tile == REFRESH) return 7;
		if (tile == EXIT) return 8;
		if (tile >= UNLIT) return (tile - UNLIT) % 6 + 1;
		return -1;
	}

	public static boolean isPassable(int row, int col, int mapId) {
		return inside(row, col, mapId) && GameData.map.getCell(col, row) != WALL;
	}

	private static boolean inside(int row, int col, int mapId) {
		int size = mapId == 0 ? 32 : 14;
		return row >= 0 && col >= 0 && row < size && col < size;
	}

	public static String getMapAction(int id) {
		return "L" + id;
	}

	public static void setActive(int id, boolean lit) {
		TiledLayer layer = GameData.map;
		for (int row = 0; row < layer.getRows(); row++) {
			for (int col = 0; col < layer.getColumns(); col++) {
				int tile = layer.getCell(col, row);
				if (tile == UNLIT + id - 1 || tile == LIT + id - 1) {
					layer.setCell(col, row, (lit ? LIT : UNLIT) + id - 1);
				}
			}
		}
	}
}
