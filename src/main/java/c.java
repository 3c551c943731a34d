import java.io.ByteArrayInputStream;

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
public class c extends Canvas {
  // the header's two text lines take rows 0 to 15; pages and the playfield start below
  static final int PAGE_TOP = 16;
  // the bitmap font's 6x6 cells stand in one row of the sheet, below the hoppers' 36 pixel rows
  static final int FONT_TOP = 36;

  Frog frog;
  Display display;
  Image buffer;
  Graphics an; // draws into the buffer
  Image as; // the sheet g.png, or the splash during state 11
  Font E = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE); // page titles
  Font ao = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL); // page text
  int af = 4; // playfield left: its 168 pixels are centred in the 176
  int ac = PAGE_TOP; // playfield top
  int ay = 0; // the hoppers' cells start at the sheet's left edge
  int g = 9; // and are 9 pixels wide
  int i = 73; // the header's high score stands under "high"
  // the 40 characters of the bitmap font, in the order of its cells; name entry starts at 'a'
  String long_ = "0123456789abcdefghijklmnopqrstuvwxyz .!,";

  // keys: up, down, left, right, fire, and the last key code
  boolean J;
  boolean ag;
  boolean aJ;
  boolean aF;
  boolean ar;
  int aL;

  boolean o; // sound on
  boolean j; // a menu page covers the playfield
  boolean z; // a fresh page or game: the header's numbers are written again
  boolean do_; // play runs on each paint
  boolean M; // the lady frog rides with the frog
  boolean t; // the fly sits in a home
  boolean R; // a crocodile lurks in a home

  public c(Display display, Frog frog) {
    this.display = display;
    this.frog = frog;
    setFullScreenMode(true);
    buffer = Image.createImage(176, 208);
    an = buffer.getGraphics();
    an.setColor(0);
    an.fillRect(0, 0, 176, 208);
  }

  protected void paint(Graphics screen) {
    if (frog.state == 11 && as != null) {
      screen.drawImage(as, 0, 0, 20);
      return;
    }

    if (z) {
      z = false;
      goto_();
    }

    // the screen may be taller than the buffer
    screen.setColor(0);
    screen.fillRect(0, 0, getWidth(), getHeight());
    screen.drawImage(buffer, 0, 0, 20);
  }

  protected void keyPressed(int keyCode) {
    aL = keyCode;
    int action = 0;

    try {
      action = getGameAction(keyCode);
    } catch (Exception e) {
      // the soft keys have no game action
    }

    J |= action == UP;
    ag |= action == DOWN;
    aJ |= action == LEFT;
    aF |= action == RIGHT;
    ar |= action == FIRE;
  }

  /**
   * Shows the buffer at once and forgets the keys pressed, so that each press acts once.
   */
  public void byte_() {
    repaint();
    serviceRepaints();
    J = ag = aJ = aF = ar = false;
    aL = 0;
  }

  /**
   * Writes text with the sheet's bitmap font: 6 pixels a character, 3 for a space.
   */
  public void a(int x, int y, String text) {
    for (int n = 0; n < text.length(); ++n) {
      int cell = long_.indexOf(text.charAt(n));

      if (text.charAt(n) == ' ') {
        x += 3;
        continue;
      }

      an.setClip(x, y, 6, 6);

      if (as != null && cell >= 0) {
        an.drawImage(as, x - cell * 6, y - FONT_TOP, 20);
      }

      x += 6;
    }

    an.setClip(0, 0, 176, 208);
  }

  /**
   * Writes value zero-padded to digits characters over a cleared background.
   */
  public void a(int x, int y, int digits, int value) {
    String text = "" + value;

    while (text.length() < digits) {
      text = "0" + text;
    }

    an.setColor(0);
    an.fillRect(x, y, digits * 6, 6);
    a(x, y, text);
  }

  /**
   * Writes the header's numbers: the score, the best score (the game's own once it is beaten) and
   * the lives left.
   */
  public void goto_() {
    a(4, 8, 6, frog.score);
    a(i, 8, 6, Math.max(frog.score, frog.scores.try_[0]));
    a(130, 8, 1, Math.max(frog.lives, 0));
  }

  /**
   * Clears the page area below the header.
   */
  public void if__2() {
    an.setClip(0, 0, 176, 208);
    an.setColor(0);
    an.fillRect(0, PAGE_TOP, 176, 208 - PAGE_TOP);
  }

  /**
   * Step n of the wipe between pages: clears the page area's band n of 7 rows, top down. Its 192
   * rows are gone after step 27; later steps fall below the screen.
   */
  public void for_(int n) {
    an.setClip(0, 0, 176, 208);
    an.setColor(0);
    an.fillRect(0, PAGE_TOP + n * 7, 176, 7);
  }

  /**
   * Plays sound n, the numbered resource n, while sound is on.
   */
  public void if_(int n) {
    if (o && frog.loadResource(n)) {
      try {
        Manager.createPlayer(new ByteArrayInputStream(frog.resourceData), "audio/x-wav").start();
      } catch (Exception e) {
        // no sound device: play goes on silently
      }
    }
  }

  public void a() {
  }

  public void a(String text) {
  }

  public void a(Graphics g, int row, int rowUnits, int lastRiverRow, int bankRow) {
  }

  public void try_() {
  }

  public void for__2() {
  }
}
