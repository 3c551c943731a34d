/*
 * Runs a frog-hopping game as a MIDlet. startApp prepares the view and starts a GameLoop thread,
 * which runs one tick of at least 50 ms at a time until the state becomes STATE_EXIT, then exits
 * the MIDlet. Each tick runs the case for the current state, which reads the view's key flags,
 * draws through GameView and may set nextState. The loop copies nextState into state only at the
 * end of a tick and resets stateTicks to 0, and most cases time their steps by comparing
 * stateTicks with fixed counts. Score, lives, level and both Hopper objects are fields on Frog
 * that the loop thread reads and writes.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Frog hopping game for a 176x208 display.
 * The game runs as a state machine in GameLoop.
 */

public class Frog extends MIDlet implements CommandListener {
  private final int maxHops = 50;

  // game states
  public static final char STATE_EXIT = 0;
  public static final char STATE_PLAYING = 1;
  public static final char STATE_2 = 2;
  public static final char STATE_LEVEL_DONE = 3;
  public static final char STATE_LEVEL_START = 4;
  public static final char STATE_DIED = 5;
  public static final char STATE_GAME_OVER = 6;
  public static final char STATE_NEW_GAME = 7;
  public static final char STATE_NAME_ENTRY = 8;
  public static final char STATE_MENU = 9;
  public static final char STATE_INIT = 10;
  public static final char STATE_SPLASH = 11;

  boolean newGame;
  boolean started;
  int level;
  int score;
  int selected;
  int topPosY;
  int lives; 
  int lastX;
  /**
   * state picks the case run each tick; nextState is copied into it only at the end of a tick,
   * which also resets stateTicks to 0.
   */
  int state;
  int nextState;
  /**
   * The cases post-increment stateTicks, so the first tick matches == 0 and on the tick with index
   * k the later branches see k + 1; == 50 therefore fires on the fiftieth tick.
   */
  int stateTicks;
  int moveCount;
  int bonus;
  int spareTotal;
  int timeLimit;
  int cursor;
  int highScore;
  int minRow;
  int spareCount;
  int extraValue;
  /**
   * Each entry stays in 0..39 as an index into view.fontCharacters.
   */
  int[] letterIndex; // for highscore name entry
  byte[] resourceData;

  private GameLoop loop;
  private Display display;
  public GameView view;
  Hopper hopper;
  Hopper otherHopper;
  HighScores scores;

  public Frog() {
    state = -1;
    stateTicks = 0;
    timeLimit = 3000;
    letterIndex = new int[6];
    display = Display.getDisplay(this);
    view = new GameView(display, this);
    scores = new HighScores(10, "froghop", "nobody");
    // Hopper's static fields are filled from the view before either Hopper is built; hopper is
    // built before otherHopper, so it takes the lower sheetIndex.
    Hopper.resourceLeft = view.cellLeft;
    Hopper.cellWidth = view.cellWidth;
    Hopper.game = view;
    Hopper.originX = view.playfieldLeft;
    Hopper.originY = view.playfieldTop + 1;
    hopper = new Hopper();
    otherHopper = new Hopper();
  }

  /**
   * /g.png is loaded only for the header drawing below and is dropped again afterwards; a failed
   * load is printed and the header is still drawn.
   */
  public void startApp() {
    // The first tick runs in STATE_INIT. No case handles it and it is not repainted, so at its end
    // the loop moves to STATE_SPLASH.
    state = STATE_INIT;
    nextState = STATE_SPLASH;
    display.setCurrent(view);

    try {
      view.sheet = Image.createImage("/g.png");
    } catch(IOException e) {
      System.out.println("Error:" + e);
    }

    view.drawText(4, 1, "score             high           lives");

    // draw the header with the top score as current score, then with a zero score
    int topScore = scores.score(0);
    scores.points[0] = 0;
    score = topScore;
    view.drawHeader();
    // Both swaps are undone before the second draw, so afterwards score is 0 and points[0] holds
    // the top score again.
    scores.points[0] = topScore;
    score = 0;
    view.drawHeader();
    view.sheet = null;
    // The loop thread starts only after the view is current and state and nextState are set above.
    loop = new GameLoop(this);
    loop.start();
  }

  /**
   * Loads the numbered resource file.
   * @param index resource number
   * @return true on success (resource is in resourceData)
   */
  public boolean loadResource(int index) {
    int length = 0;
    DataInputStream dataInputStream = null;

    try {
      // A missing resource or any read error falls into the catch and returns false, leaving
      // resourceData unchanged; the finally closes the stream and ignores any error from close.
      dataInputStream = new DataInputStream(
              this.getClass().getResourceAsStream("/" + index)
      );

      byte[] temp = new byte[16384];
      // Reads on to the end of the resource, doubling temp whenever it is full.
      // resourceData gets exactly the count read.
      length = dataInputStream.read(temp, 0, temp.length);
      // Example: if the first read fills all 16384 bytes of a 20000-byte resource, temp doubles to
      // 32768, the next read adds 3616 to make 20000, and a read returning -1 adds 0 and ends the
      // loop.
      for (int count = length; count > 0; length += Math.max(count, 0)) {
        if (length == temp.length) {
          byte[] larger = new byte[temp.length * 2];
          System.arraycopy(temp, 0, larger, 0, length);
          temp = larger;
        }
        count = dataInputStream.read(temp, length, temp.length - length);
      }
      resourceData = new byte[length];

      for (int i = 0; i < length; ++i) {
        resourceData[i] = temp[i];
      }
    } catch (Exception e) {
      return false;
    } finally {
      try {
        dataInputStream.close();
      } catch (Exception e) {
      }
    }

    return true;
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
  }

  /**
   * Called by the loop thread once the state becomes STATE_EXIT; notifyDestroyed tells the
   * platform the MIDlet has ended.
   */
  public void exit() {
    destroyApp(false);
    notifyDestroyed();
  }

  public void commandAction(Command command, Displayable displayable) {
  }

  public static class GameLoop extends Thread {
    private final Frog frog;

    public GameLoop(Frog frog) {
      this.frog = frog;
    }

    public void run() {
      // height sizes the name-entry highlight squares and spaces the score-table rows; panelLeft
      // and panelTop place the name-entry panel.
      int height = 8;
      int panelLeft = 31;
      int panelTop = 80;
      long tickStart;

      while (frog.state != STATE_EXIT) {
        tickStart = System.currentTimeMillis();

        // run current state
        switch (frog.state) {
          case STATE_PLAYING:
            // Keys are read only between hops. If several are held, each hop call overwrites the
            // one before, so RIGHT wins over LEFT, LEFT over DOWN and DOWN over UP. DOWN is
            // refused once posY reaches 112.
            if (frog.hopper.hopTicks == 0) {
              if (frog.view.upPressed) {
                frog.hopper.hop(Hopper.UP);
              }

              if (frog.view.downPressed && frog.hopper.posY < 112) {
                frog.hopper.hop(Hopper.DOWN);
              }

              if (frog.view.leftPressed) {
                frog.hopper.hop(Hopper.LEFT);
              }

              if (frog.view.rightPressed) {
                frog.hopper.hop(Hopper.RIGHT);
              }
            }

            // A hop started above takes its first step in this same tick; four steps end it.
            if (frog.hopper.hopTicks > 0) {
              frog.hopper.step();

              if (frog.hopper.hopTicks == 0) {
                // topPosY holds the smallest posY reached, so 20 points are given only for a
                // row not reached before. One hop moves posY by 8.
                if (frog.hopper.posY < frog.topPosY) {
                  frog.topPosY = frog.hopper.posY;
                  frog.score += 20;
                }

                // Checked only when a hop has just ended. otherHopper must be active, within 1280
                // of posX (5 units) and exactly one posY unit above. view.ladyRiding is set once
                // and not cleared here.
                if (frog.otherHopper.active && !frog.view.ladyRiding && Math.abs(frog.otherHopper.posX - frog.hopper.posX) < 1280 &&
                        frog.otherHopper.posY == frog.hopper.posY - 1) {
                  frog.view.ladyRiding = true;
                }
              }
            }

            break;

          case STATE_LEVEL_DONE:
            // level complete
            if (frog.stateTicks++ == 0) {
              ++frog.level;
              frog.view.showMessage("well done!!");
            } else if (frog.stateTicks == 10) {
              frog.view.playSound(3);
            } else if (frog.stateTicks == 50) {
              frog.view.emptyHomes();
              frog.nextState = STATE_LEVEL_START;
            }

            break;

          case STATE_LEVEL_START:
            // An exception thrown here is caught and only printed; it does not change the state.
            try {
              // level counts from 0 and is shown padded to two digits: level 0 shows "level 01",
              // level 9 shows "level 10".
              if (frog.stateTicks++ == 0) {
                frog.view.startFrog();
                frog.view.showMessage("level " +
                        (frog.level < 9 ? "0" : "") + (frog.level + 1)
                );
              } else if (frog.stateTicks == 25) {
                frog.view.showMessage("ready!");
              } else if (frog.stateTicks == 46) {
                for (int row = 1; row < 13; ++row) {
                  frog.view.drawRow(frog.view.offscreen, row, 8, 6, 7);
                }

                frog.view.playing = true;
                frog.view.showBuffer();
                frog.nextState = STATE_PLAYING;
              }
            } catch (Exception exception) {
              System.out.println("ok");
            }
            break;

          case STATE_DIED:
            // player died
            if (frog.stateTicks++ == 0) {
              --frog.lives;
            } else if (frog.stateTicks == 50) {
              if (frog.lives == -1) {
                frog.nextState = STATE_GAME_OVER;
              } else {
                frog.nextState = STATE_LEVEL_START;
              }
            }

            break;

          case STATE_GAME_OVER:
            // game is over state
            if (frog.stateTicks++ == 0) {
              frog.view.showMessage("game over");
              frog.view.playSound(4);
            } else if (frog.stateTicks == 39) {
              if (frog.score > frog.scores.score(9)) {
                frog.nextState = STATE_NAME_ENTRY;
              }

              frog.view.flyShown = false;
              frog.otherHopper.active = false;
              frog.view.crocShown = false;
            } else if (frog.stateTicks < 70) {
              frog.view.wipe(frog.stateTicks - 40);
            } else if (frog.stateTicks == 70) {
              frog.nextState = STATE_MENU;
            }

            break;

          case STATE_NEW_GAME:
            // starting new game
            frog.score = 0;
            frog.selected = -1;
            frog.lives = 2;
            frog.lastX = -1;
            frog.level = 0;
            frog.highScore = frog.scores.score(0);
            frog.started = true;
            frog.view.headerStale = true;
            frog.newGame = true;
            frog.view.resetGame();
            frog.nextState = STATE_LEVEL_START;
            frog.view.drawNumber(frog.view.highScoreX, 8, 6, frog.highScore);
            break;

          case STATE_NAME_ENTRY:
            // new highscore
            if (frog.stateTicks++ == 0) {
              frog.cursor = 0;
              frog.view.showBuffer();
              frog.view.offscreen.setClip(0, 0, 176, 208);
              frog.view.offscreen.setColor(0);
              frog.view.offscreen.fillRect(panelLeft, panelTop, 105, 67);
              frog.view.offscreen.setColor(0xffffff);
              frog.view.offscreen.drawRect(panelLeft, panelTop, 105, 67);
              frog.view.offscreen.drawLine(panelLeft, panelTop + 9, panelLeft + 105, panelTop + 9);
              frog.view.offscreen.setColor(0xffff);

              for (int slot = 0; slot < 6; ++slot) {
                frog.letterIndex[slot] = 10;
                frog.view.offscreen.setClip(0, 0, 176, 208);
                frog.view.offscreen.drawRect(panelLeft + 13 + slot * 14, panelTop + 52, 9, 9);
                frog.view.drawText(panelLeft + 15 + slot * 14, panelTop + 54, "a");
              }

              frog.view.drawText(panelLeft + 10, panelTop + 2, "new high score!");
              frog.view.drawText(panelLeft + 9, panelTop + 13, "use up and down");
              frog.view.drawText(panelLeft + 7, panelTop + 20, "to pick letters,");
              frog.view.drawText(panelLeft + 3, panelTop + 27, "left and right to");
              frog.view.drawText(panelLeft + 13, panelTop + 34, "pick position.");
              frog.view.drawText(panelLeft + 7, panelTop + 41, "hit fire to end.");
              // Setting leftPressed makes the first pass take the cursor branch, which draws the
              // highlight around slot 0; with cursor 0 it cannot move left.
              frog.view.leftPressed = true;
            }

            // Letters change only on ticks when neither left nor right is pressed; if up and down
            // are both pressed, down wins.
            if (!frog.view.leftPressed && !frog.view.rightPressed) {
              if (frog.view.upPressed || frog.view.downPressed) {
                if (frog.view.downPressed && frog.letterIndex[frog.cursor] > -1) {
                  --frog.letterIndex[frog.cursor];
                } else if (frog.view.upPressed && frog.letterIndex[frog.cursor] < 40) {
                  ++frog.letterIndex[frog.cursor];
                }

                // Indices wrap within 0..39: down from 0 gives -1 and then 39, up from 39 gives 40
                // and then 0.
                if (frog.letterIndex[frog.cursor] == -1) {
                  frog.letterIndex[frog.cursor] = 39;
                }

                if (frog.letterIndex[frog.cursor] == 40) {
                  frog.letterIndex[frog.cursor] = 0;
                }

                // The old letter is blacked out with a 6 by 6 fill before the new one is drawn in
                // the same place.
                frog.view.offscreen.setColor(0);
                frog.view.offscreen.fillRect(panelLeft + 15 + frog.cursor * 14, panelTop + 54, 6, 6);
                // fontCharacters must hold at least 40 characters, one per letter index.
                frog.view.drawText(panelLeft + 15 + frog.cursor * 14, panelTop + 54, "" + frog.view.fontCharacters.charAt(frog.letterIndex[frog.cursor]));
                frog.view.showBuffer();
              }
            } else {
              // The highlight is two nested squares around the slot box: 13 by 13 at x 42 + 14 *
              // cursor, y 130, and 11 by 11 one pixel inside it. They are drawn in black at the
              // old cursor to erase them, then the cursor moves within 0..5 with left winning over
              // right, and they are drawn again in white.
              frog.view.offscreen.setClip(0, 0, 176, 208);
              frog.view.offscreen.setColor(0);
              frog.view.offscreen.drawRect(panelLeft + 11 + frog.cursor * 14, panelTop + 50, height + 5, height + 5);
              frog.view.offscreen.drawRect(panelLeft + 12 + frog.cursor * 14, panelTop + 51, height + 3, height + 3);
              if (frog.view.leftPressed && frog.cursor > 0) {
                --frog.cursor;
              } else if (frog.view.rightPressed && frog.cursor < 5) {
                ++frog.cursor;
              }

              frog.view.offscreen.setColor(0xffffff);
              frog.view.offscreen.drawRect(panelLeft + 11 + frog.cursor * 14, panelTop + 50, height + 5, height + 5);
              frog.view.offscreen.drawRect(panelLeft + 12 + frog.cursor * 14, panelTop + 51, height + 3, height + 3);
              frog.view.showBuffer();
            }

            // On fire the six letters form the name. wipe runs for 0..31 within this single tick
            // before the menu.
            if (frog.view.firePressed) {
              // Each slot's index becomes one character, so the name is always six characters
              // long.
              String playerName = "";

              for (int slot = 0; slot < 6; ++slot) {
                playerName = playerName + frog.view.fontCharacters.charAt(frog.letterIndex[slot]);
              }

              frog.scores.add(frog.score, playerName);

              for (int band = 0; band < 32; ++band) {
                frog.view.wipe(band);
              }

              frog.nextState = STATE_MENU;
              frog.view.showBuffer();
            }
            break;

          case STATE_MENU:
            // highscore display
            if (frog.stateTicks++ == 0) {
              frog.view.showBuffer();
            } else if (frog.stateTicks == 150) {
              frog.view.clearPage();
              frog.view.headerStale = true;
              frog.view.offscreen.setColor(0xffffff);
              frog.view.offscreen.setFont(frog.view.titleFont);
              frog.view.offscreen.drawString("Best Players", 88, 20, 17);
              frog.view.offscreen.setFont(frog.view.textFont);

              for (int rank = 0; rank < 10; ++rank) {
                String scoreString;
                // Pads the score with leading zeros to six digits, so 1230 becomes 001230; longer
                // scores are left as they are.
                for (scoreString = frog.scores.score(rank) + ""; scoreString.length() < 6;
                     scoreString = "0" + scoreString) {
                }

                frog.view.offscreen.setColor(0xffff);
                // Ranks show as 01 to 10 in rows 12 pixels apart, starting at y 50. Anchor 20 is
                // TOP|LEFT, and 17, used for the titles, is TOP|HCENTER at x 88.
                frog.view.offscreen.drawString((rank < 9 ? "0" : "") + (rank + 1),
                        27, 50 + rank * (height + 4), 20);
                frog.view.offscreen.setColor(0xff00);
                frog.view.offscreen.drawString(frog.scores.name(rank),
                        47, 50 + rank * (height + 4), 20);
                frog.view.offscreen.setColor(0xffff00);
                frog.view.offscreen.drawString(scoreString,
                        100, 50 + rank * (height + 4), 20);
              }

              frog.view.pageShown = true;

            } else if (frog.stateTicks > 349 && frog.stateTicks < 378) {
              frog.view.wipe(frog.stateTicks - 350);
              frog.view.pageShown = true;

            } else if (frog.stateTicks == 378) { //instructions
              frog.view.offscreen.setColor(0xffffff);
              frog.view.offscreen.setFont(frog.view.titleFont);
              frog.view.offscreen.drawString("Instructions", 88, 20, 17);
              frog.view.offscreen.setFont(frog.view.textFont);
              frog.view.offscreen.setColor(0xffff);
              frog.view.offscreen.drawString("The object of the game", 12, 50, 20);
              frog.view.offscreen.drawString("is to get the frogs home", 12, 62, 20);
              frog.view.offscreen.drawString("within the allotted time", 12, 74, 20);
              frog.view.offscreen.setColor(0xffff00);
              frog.view.offscreen.drawString("Cross the road without", 12, 94, 20);
              frog.view.offscreen.drawString("getting run over, and", 12, 106, 20);
              frog.view.offscreen.drawString("cross the river without", 12, 118, 20);
              frog.view.offscreen.drawString("falling in!", 12, 130, 20);
              frog.view.offscreen.setColor(0xff0000);
              frog.view.offscreen.drawString("Avoid traffic, snakes", 12, 150, 20);
              frog.view.offscreen.drawString("diving turtles and the", 12, 162, 20);

              frog.view.offscreen.drawString("deadly crocodiles!", 12, 174, 20);
              frog.view.pageShown = true;

            } else if (frog.stateTicks > 499 && frog.stateTicks < 528) {
              frog.view.wipe(frog.stateTicks - 500);
              frog.view.pageShown = true;

            } else if (frog.stateTicks == 528) { // scoring
              frog.view.offscreen.setColor(0xffffff);
              frog.view.offscreen.setFont(frog.view.titleFont);
              frog.view.offscreen.drawString("Scoring", 88, 20, 17);
              frog.view.offscreen.setFont(frog.view.textFont);
              frog.view.offscreen.setColor(0xffff00);
              // Each value is right-aligned (anchor 24, TOP|RIGHT) at x 47 with rows 24 pixels
              // apart from y 42, which lines it up with the first line of each text pair at x 54.
              int[] pointsArray = new int[] { 20, 50, 10, 100, 200, 1000 };

              for (int line = 0; line < 6; ++line) {
                frog.view.offscreen.drawString(pointsArray[line] + "", 47, 42 + line * 24, 24);
              }

              frog.view.offscreen.setColor(0xff0000);
              frog.view.offscreen.drawString("for each hop up", 54, 42, 20);
              frog.view.offscreen.drawString("the screen", 54, 53, 20);
              frog.view.offscreen.drawString("for getting frog", 54, 66, 20);
              frog.view.offscreen.drawString("home safely", 54, 77, 20);
              frog.view.offscreen.drawString("per timer beat", 54, 90, 20);
              frog.view.offscreen.drawString("remaining", 54, 101, 20);
              frog.view.offscreen.drawString("for eating the", 54, 114, 20);
              frog.view.offscreen.drawString("fly in the bank", 54, 125, 20);
              frog.view.offscreen.drawString("for escorting a", 54, 138, 20);
              frog.view.offscreen.drawString("lady frog home", 54, 149, 20);
              frog.view.offscreen.drawString("for getting all", 54, 162, 20);
              frog.view.offscreen.drawString("five frogs home", 54, 173, 20);
              frog.view.pageShown = true;

            } else if (frog.stateTicks > 699 && frog.stateTicks < 728) {
              frog.view.wipe(frog.stateTicks - 700);
              frog.view.pageShown = true;

            } else if (frog.stateTicks == 728) { // options
              frog.view.clearPage();
              frog.view.headerStale = true;
              frog.view.offscreen.setColor(0xffffff);
              frog.view.offscreen.setFont(frog.view.titleFont);
              frog.view.offscreen.drawString("Options", 88, 20, 17);
              frog.view.offscreen.setFont(frog.view.textFont);
              frog.view.offscreen.setColor(0xffff00);
              // Item numbers land at y 60, 84, 108 and 132, matching the option lines below.
              for (int item = 1; item < 5; ++item) {
                frog.view.offscreen.drawString(item + ".", 47, 36 + item * 24, 24);
              }

              frog.view.offscreen.setColor(0x88ff);
              frog.view.offscreen.drawString("Start game", 54, 60, 20);
              // The label offers the opposite of the current sound setting.
              frog.view.offscreen.drawString((frog.view.soundOn ? "Dis" : "En") + "able sound", 54, 84, 20);
              frog.view.offscreen.drawString("Synchronize high", 54, 108, 20);
              frog.view.offscreen.drawString("scores online", 54, 119, 20);
              frog.view.offscreen.drawString("Exit", 54, 132, 20);
              frog.view.pageShown = true;

            } else if (frog.stateTicks > 849 && frog.stateTicks < 878) {
              frog.view.wipe(frog.stateTicks - 850);
              frog.view.pageShown = true;

            } else if (frog.stateTicks == 878) {
              frog.stateTicks = 0;
            }

            // Keys are checked on every tick; -6 and -7 are the left and right soft keys. 2 and -7
            // set stateTicks one below a target so the next tick's increment lands on it: 699
            // replays the transition into options with the new sound label, and 727 shows options
            // at once. 3 sets 1000, handled in this same tick below.
            if (frog.view.lastKey == Canvas.KEY_NUM1 || frog.view.lastKey == -6) {
              // Only new game and exit act through nextState at the end of the tick; the other
              // keys change stateTicks directly.
              frog.nextState = STATE_NEW_GAME;
            } else if (frog.view.lastKey == Canvas.KEY_NUM4) {
              frog.nextState = STATE_EXIT;
            } else if (frog.view.lastKey == Canvas.KEY_NUM3) {
              frog.stateTicks = 1000;
            } else if (frog.view.lastKey == Canvas.KEY_NUM2) {
              frog.view.soundOn = !frog.view.soundOn;
              frog.view.playSound(0);
              frog.stateTicks = 699;
            } else if (frog.view.lastKey == -7) {
              frog.stateTicks = 727;
            }

            // Ticks 1000..1027 run a transition and 1028 shows the sync screen and calls
            // scores.synchronize(). From 1031 the cycle restarts at 0 once scores.syncEnded is
            // true.
            if (frog.stateTicks > 999 && frog.stateTicks < 1028) {
              frog.view.wipe(frog.stateTicks - 1000);
              frog.view.pageShown = true;
            } else if (frog.stateTicks == 1028) {
              // high-score synchronization screen
              frog.view.clearPage();
              frog.view.headerStale = true;
              frog.view.offscreen.setColor(0xffffff);
              frog.view.offscreen.setFont(frog.view.titleFont);
              frog.view.offscreen.drawString("Synchronizing", 88, 20, 17);
              frog.view.offscreen.setFont(frog.view.textFont);
              frog.view.offscreen.setColor(0xffff00);
              frog.view.offscreen.drawString("Connecting to the", 88, 90, 17);
              frog.view.offscreen.drawString("high-score server", 88, 110, 17);
              frog.view.offscreen.drawString("please wait...", 88, 130, 17);
              frog.view.pageShown = true;
              // synchronize is called on tick 1028 only; ticks 1029 and 1030 do nothing.
              frog.scores.synchronize();

            } else if (frog.stateTicks > 1030) {
              // restart the menu cycle once the scores object signals it
              if (frog.scores.syncEnded) {
                frog.stateTicks = 0;
              }
            }

            // The buffer is shown on every menu tick, whatever page is up.
            frog.view.showBuffer();
            break;
          case STATE_SPLASH:
            // splash screen
            if (frog.stateTicks++ == 0) {
              try {
                frog.view.sheet = Image.createImage("/i.png");
              } catch(IOException e) {
              }
            }
            // The splash lasts 100 ticks, about 5 s. A failed image load is ignored and leaves
            // view.sheet as it was.
            if (frog.stateTicks < 100) {
              frog.view.repaint();
            } else if (frog.stateTicks == 100) {
              try {
                frog.view.sheet = Image.createImage("/g.png");
              } catch(IOException e) {
              }
              frog.nextState = STATE_MENU;
            }
            break;
        }

        // repaint except in the initial state
        if (frog.state != STATE_INIT) {
          frog.view.repaint();
        }

        // Each tick is padded to at least 50 ms: a tick that took 12 ms sleeps 38 ms, and one that
        // took over 50 ms is neither shortened nor made up later.
        long timeSpent = System.currentTimeMillis() - tickStart;

        try {
          if (timeSpent < 50L) {
            Thread.sleep(50 - timeSpent);
          }
        } catch(Exception exception) {
        }

        // The switch comes after the sleep, so the new state's first tick starts with stateTicks
        // 0; while nextState equals state, stateTicks keeps counting.
        if (frog.nextState != frog.state) {
          frog.state = frog.nextState;
          frog.stateTicks = 0;
        }
      }
      frog.exit();
    }
  }
}
