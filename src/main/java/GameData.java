import java.io.IOException;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Shared images, sprites and the map, loaded once by init. The instance in data holds the
 * player's session: the twilight level, a pending clan invitation and the account id.
 */
public final class GameData {
	public static Image alertImage;
	public static Image waitImage;
	public static Image effectImage;
	public static Image ballImage;
	public static Image hudImage;
	public static Image buttonSheet;
	public static Image digitSheet;
	public static Image[] selectionImages;
	public static Image background;
	public static Image barImage;
	public static Image healthIcon;
	public static Image lowHealthIcon;

	public static CharacterSprite player;
	public static CharacterSprite target;
	public static CharacterSprite enemySprite;
	/** The guardian of the current location, null when it has none. */
	public static CharacterSprite mainTarget;
	/** The others found by the last scan. */
	public static CharacterSprite[] sprites;
	public static TiledLayer map;

	public static GameData data;

	/** 0 outside the twilight, 1 main map, 2 location, 3 third level. */
	public int mode = 0;
	/** The clan of a pending invitation. */
	public String invitedClan = "";
	public int playerId = 0;

	public static void init(Form progress) throws IOException {
		progress.setTitle("Загрузка");
		alertImage = Image.createImage("/alert.png");
		waitImage = Image.createImage("/wait.png");
		effectImage = Image.createImage("/effect.png");
		ballImage = Image.createImage("/ball.png");
		hudImage = Image.createImage("/hud.png");
		buttonSheet = Image.createImage("/buttons.png");
		digitSheet = Image.createImage("/digits.png");
		selectionImages = new Image[3];
		for (int i = 0; i < selectionImages.length; i++) {
			selectionImages[i] = Image.createImage("/select" + i + ".png");
		}
		background = Image.createImage("/panel.png");
		barImage = Image.createImage("/bar.png");
		healthIcon = Image.createImage("/health.png");
		lowHealthIcon = Image.createImage("/health_low.png");

		player = new CharacterSprite(1, true);
		target = new CharacterSprite(1, false);
		enemySprite = new CharacterSprite(1, true);
		sprites = new CharacterSprite[0];
		map = MapLoader.load(0);
		data = new GameData();
	}
}
