import java.io.ByteArrayInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * The game's screen: a 176x208 off-screen buffer with the header (score, high, lives) at the top
 * and the menu pages or the playfield below it.
 */
public class GameView extends Canvas {
  // the header's two text lines take rows 0 to 15; pages and the playfield start below
  static final int PAGE_TOP = 16;
  // the bitmap font's 6x6 cells stand in one row of the sheet, below the hoppers' 36 pixel rows
  static final int FONT_TOP = 36;

  Frog frog;
  Image buffer;
  Graphics offscreen; // draws into the buffer
  Image sheet; // the sheet g.png, or the splash during STATE_SPLASH
  Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE); // page titles
  Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL); // page text
  int playfieldLeft = 4; // its 168 pixels are centred in the 176
  int playfieldTop = PAGE_TOP;
  int cellLeft = 0; // the hoppers' cells start at the sheet's left edge
  int cellWidth = 9; // and are 9 pixels wide
  int highScoreX = 73; // the header's high score stands under "high"
  // the 40 characters of the bitmap font, in the order of its cells; name entry starts at 'a'
  String fontCharacters = "0123456789abcdefghijklmnopqrstuvwxyz .!,";

  // keys: up, down, left, right, fire, and the last key code
  boolean upPressed;
  boolean downPressed;
  boolean leftPressed;
  boolean rightPressed;
  boolean firePressed;
  int lastKey;

  boolean soundOn;
  boolean pageShown; // a menu page covers the playfield
  boolean headerStale; // a fresh page or game: the header's numbers are written again
  boolean playing; // play runs on each paint
  boolean ladyRiding; // the lady frog rides with the frog
  boolean flyShown; // the fly sits in a home
  boolean crocShown; // a crocodile lurks in a home

  // the playfield's rows: 0 the homes, 1 to 6 the river, 7 the middle bank, 8 to 13 the road,
  // 14 the start bank; a row is 8 posY units and 12 pixels high
  static final int BANK_ROW = 7;
  static final int START_ROW = 14;
  static final int MESSAGE_Y = PAGE_TOP + BANK_ROW * 12 + 3;
  static final int TIMER_Y = PAGE_TOP + 15 * 12 + 2;
  // the homes' left edges, in position units (posX >> 8) that hops from the start reach
  static final int[] HOME_X = {8, 32, 56, 80, 104};
  // each row's things: speed in posX units a tick (negative leftwards), length in position
  // units and how many wrap around the lane
  static final int[] LANE_SPEED = {0, 96, -128, 160, 112, -96, 128, 64, -160, 128, -96, 192, -128, 96, 0};
  static final int[] LANE_LENGTH = {0, 32, 18, 48, 24, 18, 32, 12, 9, 12, 9, 18, 9, 12, 0};
  static final int[] LANE_COUNT = {0, 2, 3, 2, 3, 3, 2, 1, 3, 2, 3, 2, 3, 2, 0};

  int[] laneOffset = new int[15]; // how far each lane has moved, with 8 fraction bits
  boolean[] homeFilled = new boolean[5];
  int flyHome;
  int crocHome;
  int timeLeft; // runs down 5 a tick; a timer beat is 100
  int playTicks;
  int shownScore;
  boolean showOnly; // paint shows the buffer with no play tick
  Random random = new Random();

  public GameView(Display display, Frog frog) {
    this.frog = frog;
    setFullScreenMode(true);
    buffer = Image.createImage(176, 208);
    offscreen = buffer.getGraphics();
    offscreen.setColor(0);
    offscreen.fillRect(0, 0, 176, 208);
  }

  protected synchronized void paint(Graphics screen) {
    if (frog.state == Frog.STATE_SPLASH && sheet != null) {
      screen.drawImage(sheet, 0, 0, 20);
      return;
    }

    if (headerStale) {
      headerStale = false;
      drawHeader();
    }

    if (playing && !pageShown && !showOnly && frog.state == Frog.STATE_PLAYING) {
      play();
    }

    // the screen may be taller than the buffer
    screen.setColor(0);
    screen.fillRect(0, 0, getWidth(), getHeight());
    screen.drawImage(buffer, 0, 0, 20);
  }

  protected void keyPressed(int keyCode) {
    lastKey = keyCode;
    int action = 0;

    try {
      action = getGameAction(keyCode);
    } catch (Exception e) {
      // the soft keys have no game action
    }

    upPressed |= action == UP;
    downPressed |= action == DOWN;
    leftPressed |= action == LEFT;
    rightPressed |= action == RIGHT;
    firePressed |= action == FIRE;
  }

  /**
   * Shows the buffer at once and forgets the keys pressed, so that each press acts once.
   */
  public void showBuffer() {
    // forgotten before the paint, so that a key pressed while it paints counts on the next tick
    upPressed = downPressed = leftPressed = rightPressed = firePressed = false;
    lastKey = 0;
    // the loop's own repaint runs this tick's play
    showOnly = true;
    repaint();
    serviceRepaints();
    showOnly = false;
  }

  /**
   * Writes text with the sheet's bitmap font: 6 pixels a character, 3 for a space.
   */
  public void drawText(int x, int y, String text) {
    for (int n = 0; n < text.length(); ++n) {
      int cell = fontCharacters.indexOf(text.charAt(n));

      if (text.charAt(n) == ' ') {
        x += 3;
        continue;
      }

      offscreen.setClip(x, y, 6, 6);

      if (sheet != null && cell >= 0) {
        offscreen.drawImage(sheet, x - cell * 6, y - FONT_TOP, 20);
      }

      x += 6;
    }

    offscreen.setClip(0, 0, 176, 208);
  }

  /**
   * Writes value zero-padded to digits characters over a cleared background.
   */
  public void drawNumber(int x, int y, int digits, int value) {
    String text = "" + value;

    while (text.length() < digits) {
      text = "0" + text;
    }

    offscreen.setColor(0);
    offscreen.fillRect(x, y, digits * 6, 6);
    drawText(x, y, text);
  }

  /**
   * Writes the header's numbers: the score, the best score (the game's own once it is beaten) and
   * the lives left.
   */
  public void drawHeader() {
    drawNumber(4, 8, 6, frog.score);
    drawNumber(highScoreX, 8, 6, Math.max(frog.score, frog.scores.points[0]));
    drawNumber(130, 8, 1, Math.max(frog.lives, 0));
  }

  /**
   * Clears the page area below the header.
   */
  public void clearPage() {
    offscreen.setClip(0, 0, 176, 208);
    offscreen.setColor(0);
    offscreen.fillRect(0, PAGE_TOP, 176, 208 - PAGE_TOP);
  }

  /**
   * Step n of the wipe between pages: clears the page area's band n of 7 rows, top down. Its 192
   * rows are gone after step 27; later steps fall below the screen.
   */
  public void wipe(int n) {
    offscreen.setClip(0, 0, 176, 208);
    offscreen.setColor(0);
    offscreen.fillRect(0, PAGE_TOP + n * 7, 176, 7);
  }

  /**
   * Plays sound n, the numbered resource n, while sound is on.
   */
  public void playSound(int n) {
    if (soundOn && frog.loadResource(n)) {
      try {
        Manager.createPlayer(new ByteArrayInputStream(frog.resourceData), "audio/x-wav").start();
      } catch (Exception e) {
        // no sound device: play goes on silently
      }
    }
  }

  /**
   * Level start and each new frog: draws the playfield afresh and puts the frog on the start bank
   * with a full timer.
   */
  public void startFrog() {
    pageShown = false;
    timeLeft = frog.timeLimit;
    frog.hopper.reset();
    frog.hopper.active = true;
    frog.hopper.setPosition(48, 112);
    frog.topPosY = 112;
    drawPlayfield();
    drawHeader();
  }

  /**
   * Writes a message centred over the playfield, on the middle bank.
   */
  public void showMessage(String text) {
    int width = 0;

    for (int n = 0; n < text.length(); ++n) {
      width += text.charAt(n) == ' ' ? 3 : 6;
    }

    int x = playfieldLeft + (168 - width) / 2;
    drawRow(offscreen, BANK_ROW, 8, 6, BANK_ROW);
    offscreen.setColor(0);
    offscreen.fillRect(x - 2, MESSAGE_Y - 2, width + 4, 10);
    drawText(x, MESSAGE_Y, text);
  }

  /**
   * Redraws playfield row row into g: its ground and the things on it. A row is rowUnits posY
   * units high (12 pixels for 8); rows up to lastRiverRow are water, bankRow is the middle bank.
   */
  public void drawRow(Graphics g, int row, int rowUnits, int lastRiverRow, int bankRow) {
    int height = rowUnits * 3 / 2;
    int y = playfieldTop + row * height;
    g.setClip(playfieldLeft, y, 168, height);
    // the homes' bank is green, water blue, the banks purple, the road grey
    g.setColor(row == 0 ? 0x006000 : row <= lastRiverRow ? 0x000080 : row == bankRow || row == START_ROW ? 0x600060 : 0x303030);
    g.fillRect(playfieldLeft, y, 168, height);

    for (int home = 0; row == 0 && home < 5; ++home) {
      int x = playfieldLeft + HOME_X[home] * 3 / 2 - 3;
      g.setColor(homeFilled[home] ? 0x00ff00 : crocShown && crocHome == home ? 0x808000 : 0x000080);
      g.fillRect(x, y + 1, 15, height - 1);

      if (flyShown && flyHome == home) {
        g.setColor(0xffffff);
        g.fillRect(x + 5, y + 4, 4, 4);
      }
    }

    for (int k = 0; k < LANE_COUNT[row]; ++k) {
      if (!dived(row)) {
        // logs brown, turtles red, the snake yellow, cars white
        g.setColor(row == 2 || row == 5 ? 0xc00000 : row <= lastRiverRow ? 0x804000 : row == bankRow ? 0xffff00 : 0xe0e0e0);
        g.fillRect(playfieldLeft + objectX(row, k) * 3 / 2, y + 2, LANE_LENGTH[row] * 3 / 2, height - 4);
      }
    }

    g.setClip(0, 0, 176, 208);
  }

  /**
   * Next level: the homes are emptied; the lanes run faster with frog.level.
   */
  public void emptyHomes() {
    for (int home = 0; home < 5; ++home) {
      homeFilled[home] = false;
    }
  }

  /**
   * New game: the first level, with its homes empty and nothing in them.
   */
  public void resetGame() {
    emptyHomes();
    flyShown = crocShown = ladyRiding = false;
    frog.otherHopper.active = false;
  }

  // this lane's speed in posX units a tick
  int speed(int row) {
    return LANE_SPEED[row] * (4 + frog.level) / 4;
  }

  // the left edge of the lane's thing k: the things wrap around a span of 144 position units
  int objectX(int row, int k) {
    return ((laneOffset[row] >> 8) + k * 144 / LANE_COUNT[row]) % 144 - 16;
  }

  // the turtles of rows 2 and 5 are under water for 50 ticks in every 200
  boolean dived(int row) {
    return (row == 2 || row == 5) && (playTicks / 50 + row) % 4 == 3;
  }

  // whether a thing of the lane covers position x
  boolean objectAt(int row, int x) {
    for (int k = 0; k < LANE_COUNT[row] && !dived(row); ++k) {
      if (x >= objectX(row, k) && x < objectX(row, k) + LANE_LENGTH[row]) {
        return true;
      }
    }

    return false;
  }

  void drawPlayfield() {
    for (int row = 0; row <= START_ROW; ++row) {
      drawRow(offscreen, row, 8, 6, BANK_ROW);
    }

    if (frog.otherHopper.active) {
      frog.otherHopper.paint(offscreen);
    }

    frog.hopper.paint(offscreen);
    offscreen.setClip(0, 0, 176, 208);
    // the timer below the playfield
    offscreen.setColor(0);
    offscreen.fillRect(0, TIMER_Y, 176, 6);
    offscreen.setColor(timeLeft > frog.timeLimit / 4 ? 0x00ff00 : 0xff0000);
    offscreen.fillRect(playfieldLeft, TIMER_Y, Math.max(timeLeft, 0) * 168 / frog.timeLimit, 6);
  }

  void die() {
    playSound(1);
    playing = ladyRiding = false;
    frog.otherHopper.active = false;
    frog.nextState = Frog.STATE_DIED;
  }

  // a frog that reaches home: 50 points, 10 for each timer beat left, and the fly's and the lady
  // frog's points; the last home ends the level
  void reachHome(int x) {
    int home = 0;

    while (home < 4 && Math.abs(x - HOME_X[home]) > 5) {
      ++home;
    }

    if (Math.abs(x - HOME_X[home]) > 5 || homeFilled[home] || crocShown && crocHome == home) {
      die();
      return;
    }

    homeFilled[home] = true;
    frog.score += 50 + 10 * (timeLeft / 100);

    if (flyShown && flyHome == home) {
      flyShown = false;
      frog.score += 100;
    }

    if (ladyRiding) {
      ladyRiding = frog.otherHopper.active = false;
      frog.score += 200;
    }

    playSound(2);
    int filled = 0;

    for (int n = 0; n < 5; ++n) {
      filled += homeFilled[n] ? 1 : 0;
    }

    if (filled == 5) {
      frog.score += 1000;
      playing = false;
      frog.nextState = Frog.STATE_LEVEL_DONE;
    } else {
      startFrog();
    }
  }

  /**
   * One tick of play: the lanes move, the frog is carried or hit, the timer runs down.
   */
  void play() {
    Hopper hopper = frog.hopper;
    Hopper lady = frog.otherHopper;
    ++playTicks;
    timeLeft -= 5;

    for (int row = 1; row < START_ROW; ++row) {
      laneOffset[row] = (laneOffset[row] + speed(row) + (144 << 8)) % (144 << 8);
    }

    // now and then the fly or a crocodile shows in an empty home, for 5 s
    if (playTicks % 100 == 0) {
      int home = random.nextInt(5);
      flyShown = !homeFilled[home] && random.nextInt(2) == 0;
      flyHome = home;
      home = random.nextInt(5);
      crocShown = !homeFilled[home] && home != flyHome && random.nextInt(3) == 0;
      crocHome = home;
    }

    // now and then the lady frog sits on a log of row 3, one posY unit above the frog's row
    if (!lady.active && random.nextInt(300) == 0) {
      lady.reset();
      lady.setPosition(Math.max(objectX(3, 0) + 9, 0), 23);
      lady.active = true;
    }

    if (ladyRiding) {
      lady.posX = hopper.posX;
      lady.posY = hopper.posY - 1;
    } else if (lady.active) {
      lady.posX += speed((lady.posY + 1) / 8);
      lady.active = lady.posX > -1536 && lady.posX < 28672;
    }

    int row = (hopper.posY + 4) / 8;
    int x = (hopper.posX >> 8) + 3;

    // the timer runs out, or traffic or the snake touches the frog; the river drowns a frog that
    // lands off the logs and turtles, or carries it
    if (timeLeft <= 0 || row >= BANK_ROW && row < START_ROW && objectAt(row, x)) {
      die();
    } else if (hopper.hopTicks == 0 && row > 0 && row < BANK_ROW) {
      if (!objectAt(row, x)) {
        die();
      } else {
        hopper.posX += speed(row);

        if (hopper.posX < 0 || hopper.posX > 27136) {
          die();
        }
      }
    } else if (hopper.hopTicks == 0 && row == 0) {
      reachHome(x - 3);
    }

    if (frog.score != shownScore) {
      shownScore = frog.score;
      drawHeader();
    }

    drawPlayfield();
  }
}
