/*
 * Keeps an image sequence and a cursor into it. draw renders the current frame with its top-left
 * at the point, flipped when mirrored, and advances the cursor when looping is set, so playback
 * speed follows how often draw runs.
 */
package game;

import javax.microedition.lcdui.Image;

public class Animation {
	public Image[] frames;
	public int frameIndex;
	public int unusedCount;
	public int unusedFlag;
	public int frameTick;
	public int frameDelay = 1;
	public int frameTotal;
	public boolean mirrored = false;
	public boolean visible = true;
	public boolean looping = true;

	public void draw(int x, int y) {
		if (mirrored) {
			// 8192 mirrors the frame horizontally
			PlatformGame.directGraphics.drawImage(frames[frameIndex], x, y,
				20, 8192);
		} else {
			PlatformGame.directGraphics.drawImage(frames[frameIndex], x, y,
				20, 0);
		}
		if (looping) {
			advanceFrame();
		}
	}

	public void setFrame(int value) {
		frameTick = 0;
		frameIndex = value;
	}

	public final int getFrameHeight() {
		return frames[frameIndex].getHeight();
	}

	public final int getFrameWidth() {
		return frames[frameIndex].getWidth();
	}

	/**
	 * The copy shares the same frames array, starts at frame 0, and keeps looping and visible at
	 * their defaults.
	 */
	public Animation copy() {
		Animation result = new Animation(frames);
		result.mirrored = mirrored;
		result.frameDelay = frameDelay;
		return result;
	}

	/**
	 * With frameDelay 2 and three frames, successive calls show frames 0,0,1,1,2,2,0, so each
	 * frame lasts frameDelay calls and the last one wraps to 0.
	 */
	public void advanceFrame() {
		frameTick++;
		if ((frameTick == frameDelay)) {
			if ((frameIndex != frameTotal - 1)) {
				frameIndex++;
			} else {
				frameIndex = 0;
			}
			frameTick = 0;
		}
	}

	public Animation(Image[] images) {
		frameTotal = images.length;
		frames = images;
	}

	public Animation(int size) {
		frameTotal = size;
		frames = new Image[frameTotal];
	}
}
