import javax.microedition.lcdui.Graphics;

/**
 * A panel over the screen with a question or a message. Showing and hiding it set the soft keys.
 */
public final class MessageBox {
	/** What command 6 (Да) does with the shown question. */
	public int action = 0;
	/** The name action 15 writes to. */
	public String recipient = "";
	/** New messages waiting, announced by the server. */
	public int pendingCount = 0;
	private String text = "";
	private String nextPage;
	private boolean shown = false;

	public void show(String text, int action) {
		open(text, null, action, 3);
	}

	public void showMessage(String text) {
		open(text, null, 0, 4);
	}

	/**
	 * Closing the first page shows the second.
	 */
	public void showPaged(String first, String second) {
		open(first, second, 0, 4);
	}

	private void open(String text, String nextPage, int action, int keys) {
		this.text = text;
		this.nextPage = nextPage;
		this.action = action;
		this.shown = true;
		GameScreen.getInstance().game.setMode(keys);
	}

	/**
	 * The soft keys go back to what is under the box: menu, arena, twilight map or nothing.
	 */
	public void hide() {
		if (shown && nextPage != null) {
			showMessage(nextPage);
			return;
		}
		shown = false;
		action = 0;
		GameScreen screen = GameScreen.getInstance();
		if (screen.game != null) {
			screen.game.setMode(screen.hintPanel.isActive() ? 5 : screen.inArena ? 4 : screen.inGame ? 2 : 7);
		}
	}

	public boolean isShown() {
		return shown;
	}

	public void paint(Graphics g) {
		GameScreen screen = GameScreen.getInstance();
		int px = screen.getWidth() / 2 - 72;
		int py = screen.getHeight() / 2 - 84;
		g.drawImage(GameData.background, px, py, Graphics.TOP | Graphics.LEFT);
		TextRenderer.getInstance().drawText(g, text, px + 6, py + 8, 132, 12, 0, true);
	}
}
