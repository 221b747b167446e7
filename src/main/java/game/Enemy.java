/*
 * Moves and draws one level object whose behaviour per frame depends on state: 3 sinks while the
 * player touches it and rises back to minY otherwise, 4 walks between range[0] and range[1], 5
 * does nothing, and 6 swaps an overlay among three shared sprites after random waits. update moves
 * x, y and bounds and then sets screenX and screenY from the camera, which the tiled branch of
 * draw reads, so update goes before draw each frame.
 */
package game;

import java.util.Random;

public class Enemy {

    public int x;
    public int y;
    public int minY;
    public int screenX;
    public int screenY;
    public int width;
    public int height;
    public int columns;
    public int rows;
    public int kind;
    public Rect bounds;
    public boolean sinking = false, reversed = false;
    public int[] range;
    public static Animation spriteStart, spriteMid, spriteEnd;
    public int state;
    public Animation sprite;
    public int stateTimer;
    /**
     * Frames to wait before the first state 6 sprite change; later waits are random, from 0 to 99.
     */
    public int stateDuration = 60;
    public Animation currentSprite = spriteStart;

    public Enemy() {
    }

    public void update() {

        if (state == 3) {
            if (sinking) {
                // Sinking stops once y reaches levelHeight + height, fully below the level; after
                // that the platform climbs back one pixel per frame.
                if (y < ViewManager.levelHeight + height) {
                    y++;
                    bounds.set(x, y, width, height);
                } else {
                    sinking = false;
                }
            } else if (y != minY) {
                y--;
                bounds.set(x, y, width, height);
            }

            if (GameLevel.state != 0) {
                // The test box is stretched 2 pixels upward, so a player standing exactly on top
                // still counts as touching.
                if (Collision.intersects(new Rect(x, y - 2, width, height + 2), GameLevel.playerBox)) {
                    // For playerY 100 and height 20 the feet are at 120; a platform top at y 118
                    // exceeds 116, so the player is set to 98 and rides the platform down.
                    if (y > GameLevel.playerY + GameLevel.playerHeight - 4) {
                        GameLevel.playerY = y - GameLevel.playerHeight;
                    }
                    sinking = true;
                }
            }

        } else if (state == 4) {

            // patrol back and forth between range[0] and range[1]
            if (reversed) {
                // Post-increment compares the old x, so with range[1] at 50 the turn happens when
                // x was 51 and is now 52.
                if (this.x++ > this.range[1]) {
                    reversed = !reversed;
                }
            } else if (this.x-- < this.range[0]) {
                reversed = !reversed;
            }

            bounds.set(x, y, width, height);

        } else if (state == 5) {
        } else if (state == 6) {

            // cycle through the three sprites after a random delay
            if (stateTimer++ > stateDuration) {
                if (currentSprite == spriteStart) {
                    currentSprite = spriteMid;
                } else if (currentSprite == spriteMid) {
                    currentSprite = spriteEnd;
                } else if (currentSprite == spriteEnd) {
                    currentSprite = spriteStart;
                }
                stateTimer = 0;
                stateDuration = Math.abs(new Random().nextInt() % 100);
            }

        }

        screenX = x - ViewManager.cameraOffsetX;
        screenY = y - ViewManager.cameraY;
    }

    public void draw() {

        if (state == 4) {
            sprite.draw(x - ViewManager.cameraOffsetX, y - ViewManager.cameraY);
        } else if (state == 6) {
            sprite.draw(x - ViewManager.cameraOffsetX, y - ViewManager.cameraY);
            currentSprite.draw(x - ViewManager.cameraOffsetX + 29, y - ViewManager.cameraY + 3);
        } else {
            // Each tile is height/rows by width/columns, rounded down; rows or columns of 0 throws
            // on the division.
            int h_inc = height / rows;
            int w_inc = width / columns;

            for (int i = 0; i < columns; i++) {
                int new_x = screenX + (i * w_inc);

                for (int j = 0; j < rows; j++) {
                    int new_y = screenY + (j * h_inc);
                    if (Collision.intersects(new Rect(new_x, new_y, width, height), ViewManager.viewRect)) {
                        sprite.draw(new_x, new_y);
                    }
                }
            }
        }
    }
}
