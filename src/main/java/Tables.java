/*
 * Static tables and mutable buffers shared across the game: item and level lookup arrays,
 * animation frame sequences, the saved start position and caches for images, sounds and text.
 */
import java.util.Hashtable;

public final class Tables {
	public static final byte[] groupTypes = { 1, 4, 5, 6 };
	public static final byte[] tileTypes =
		new byte[] {
			1, 2, 4, 5, 8, 10, 14, 70, 71, 82, 83, 84, 95,
			108, 110, 111, 112, 113, 114, 116, 117, 118, 119, 123, 124 };
	public static final short[] levelOffsets =
		new short[] {
			0, 40, 70, 92, 106, 138, 154, 185, 224 };
	/**
	 * Shared scratch space; callers must not expect its contents to survive another user.
	 */
	public static final int[] buffer = new int[1024];
	/**
	 * Read and written by NWGame.loadPosition and savePosition, which store both ints in a record
	 * store.
	 */
	public static final int[] startPosition = { 512, 24 };

	public static final int[] effectFrames = new int[] { 0, 1, 2, 3, 4, 5, 6, 3, 2 };
	public static final int[] ballFrames = new int[] { 0, 1, 2, 2, 2, 2, 2, 2, 2 };

	public static final int[] splashFrames = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Each walk cycle is four frame indices that go back to the middle frame every other step.
	 */
	public static final int[] walkRightFrames = new int[] { 3, 4, 3, 5 };
	public static final int[] walkUpFrames = new int[] { 12, 11, 12, 10 };
	public static final int[] walkLeftFrames = new int[] { 0, 1, 0, 2 };
	public static final int[] walkDownFrames = new int[] { 6, 7, 6, 8 };

	public static final int[] indexZero = new int[] { 0 };
	public static final int[] indexOne = new int[] { 1 };
	public static final int[] indexNine = new int[] { 9 };

	public static final Hashtable imageCache = new Hashtable();
	public static final Hashtable soundCache = new Hashtable();
	public static final Hashtable textCache = new Hashtable();
}
