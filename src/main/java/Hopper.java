/*
 * Holds one frog's position and hop animation and draws it from the shared sheet image. hop sets a
 * direction and a count of four steps, step advances one step per game tick and clamps x, and
 * paint maps the position to the screen at 1.5 times scale and clips a 9 by 9 cell out of the
 * sheet. The static fields are shared by all instances and must be set before step or paint runs.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Hopper extends Canvas {
  public static int originX = 0;
  public static int originY = 1;
  public static int resourceLeft = 0;
  public static int cellWidth = 0;
  public static int count = 0;
  public static final int UP = 0;
  public static final int DOWN = 1;
  public static final int LEFT = 2;
  public static final int RIGHT = 3;
  public static GameView game;
  int posX = 0; // x, with 8 fraction bits
  int posY = 0; // y
  int facing;
  int hopFrame;
  int laneIndex;
  int sheetIndex;
  int hopTicks;
  int dx;
  int dy;
  int lastScreenX;
  int lastScreenY;

  boolean active = false;

  Hopper() {
    laneIndex = -1;
    hopFrame = 0;
    facing = 0;
    hopTicks = 0;
    // count is shared by all instances, so each new Hopper gets the next sheetIndex and its own
    // 36-pixel-wide block of the sheet.
    sheetIndex = count++;
  }

  public void reset() {
    active = false;
    posX = -6;
    posY = -6;
    dx = 0;
    dy = -1;
    laneIndex = -1;
    hopFrame = 0;
    facing = 0;
    hopTicks = 0;
  }

  public void hop(int dir) {
    facing = dir;
    dx = 0;
    dy = 0;
    hopTicks = 4;

    switch(dir) {
      case UP:
        dy = -2;
        break;
      case DOWN:
        dy = 2;
        break;
      case LEFT:
        dx = -2;
        break;
      case RIGHT:
        dx = 2;
        break;
      default:
        break;
    }
  }

  public void setPosition(int pixelX, int pixelY) {
    posX = pixelX << 8;
    posY = pixelY;
  }

  public void step() {
    // The sound plays on the second of the four steps; after all four, posY has moved 8 and posX
    // 2048, which is 8 whole units.
    if (hopTicks == 3) {
      game.playSound(0);
    }
    --hopTicks;
    posX += dx << 8;
    posY += dy;

    // keep the hopper inside the playfield horizontally
    if (posX < 0) {
      posX = 0;
    } else if (posX > 27136) {
      posX = 27136;
    }
    hopFrame = 3 - hopTicks;

    if (hopTicks == 0) {
      game.showBuffer();
    }
  }

  protected void paint(Graphics g) {
    // Screen position is 1.5 times the unit position, so posX 2048 gives 8 + 4 = 12 pixels right
    // of originX.
    int screenX = (posX >> 8) + (posX >> 9) +
            originX;
    int screenY = posY + (posY >> 1) +
            originY;

    // clip the sprite at the left and right edges of the playfield
    if (posX < 0) {
      if (posX < -1536) {
        return;
      }

      g.setClip(screenX - ((posX >> 8) + (posX >> 9)),
              screenY, 9 - (game.playfieldLeft - screenX), 9);
    } else if (posX > 27136) {
      if (posX > 28672) {
        return;
      }

      g.setClip(screenX, screenY, 9 -
              ((posX >> 8) + (posX >> 9) - 159), 9);
    } else {
      g.setClip(screenX, screenY, 9, 9);
    }

    // The 9 by 9 clip selects sheet column facing + 4 * sheetIndex and row hopFrame; a finished
    // hop leaves hopFrame at 3.
    g.drawImage(game.sheet,
            screenX - facing * 9 - sheetIndex *
            36, screenY -
            hopFrame * 9, 20);
    lastScreenX = screenX;
    lastScreenY = screenY;
  }
}
