package game;

public class Renderer {

	/**
	 * init and flush have no work on this canvas: the platform shows each frame when paint
	 * returns and keeps it between paints.
	 */
	public static void init() {
	}

	public static void flush() {
	}
}
