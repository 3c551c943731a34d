/*
 * Plays one game through the emulator: the tests run in name order on one shared Frog, so each
 * starts where the last left the lives, score, level and homes. Positions are set straight into
 * the hopper, and the helpers wait on the state, hop ticks and bitmap-font text that the game's
 * own loop updates.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
  static Frog frog;
  static GameView view;

  @BeforeClass
  public static void start() {
    frog = Emulator.start();
    view = frog.view;
    assertTrue(Emulator.waitFor(() -> frog.state == 9, 8000));
  }

  static void waitForPlay() {
    assertTrue(Emulator.waitFor(() -> frog.state == 1 && view.playing, 8000));
  }

  /**
   * Waits for the hop to start and then end, so the next press finds the frog still; -1 hops up,
   * -2 down, -3 left and -4 right.
   */
  static void hop(int key) {
    Emulator.press(key);
    assertTrue(Emulator.waitFor(() -> frog.hopper.hopTicks > 0, 500));
    assertTrue(Emulator.waitFor(() -> frog.hopper.hopTicks == 0, 500));
    // a press at the very end of a hop is forgotten with it
    Emulator.waitFor(() -> false, 60);
  }

  // a frog position on the row whose centre and margin units either side are (or are not) on a thing
  static int findX(int row, boolean onThing, int margin) {
    for (int x = 0; x < 100; ++x) {
      boolean all = true;
      for (int d = -margin; d <= margin; ++d) {
        // x + 3 is the frog's centre, as play takes it; margin 4 with x = 5 checks units 4 to 12.
        all &= view.objectAt(row, x + 3 + d) == onThing;
      }
      if (all) {
        return x;
      }
    }
    return -1;
  }

  static void place(int x, int posY) {
    // posX has 8 fraction bits; the row is (posY + 4) / 8, so 72 is road row 9, 32 and 24 river
    // rows 4 and 3, 112 the start bank and 0 the homes.
    frog.hopper.posX = x << 8;
    frog.hopper.posY = posY;
  }

  static void dies() {
    int lives = frog.lives;
    assertTrue(Emulator.waitFor(() -> frog.state == 5, 1000));
    assertTrue(Emulator.waitFor(() -> frog.lives == lives - 1, 500));
  }

  // scores a home, with or without the fly in it, for these points and 10 for each timer beat left
  static void home(int home, boolean fly, int points) {
    // no crocodile: it and the fly come and go every 100 ticks
    assertTrue(Emulator.waitFor(() -> view.playTicks % 100 < 80, 2000));
    // No crocodile may fill the home; the wait leaves at least 20 ticks before play draws a new
    // fly and crocodile.
    view.crocShown = false;
    view.flyShown = fly;
    view.flyHome = home;
    int score = frog.score;
    // reachHome may run a tick later, 5 lower: timeLeft 1003 gives 10 beats, 998 gives 9.
    int beats = view.timeLeft / 100;
    place(GameView.HOME_X[home], 0);
    assertTrue(Emulator.waitFor(() -> view.homeFilled[home], 500));
    int bonus = frog.score - score - points;
    assertTrue("bonus " + bonus, bonus == 10 * beats || bonus == 10 * beats - 10);
  }

  @Test
  public void a1StartGame() {
    frog.scores.add(700, "best");
    Emulator.press('1');
    assertTrue(Emulator.waitFor(() -> Emulator.shows("level 01"), 1000));
    assertTrue(Emulator.waitFor(() -> Emulator.shows("ready!"), 2000));
    waitForPlay();
    assertEquals("000000", Emulator.read(4, 8, 6));
    assertEquals("000700", Emulator.read(view.highScoreX, 8, 6));
    assertEquals("2", Emulator.read(130, 8, 1));
  }

  @Test
  public void b2Hopping() {
    for (int n = 0; n < 7; ++n) {
      hop(-3);
    }
    assertEquals(0, frog.hopper.posX);
    hop(-3);
    assertEquals(0, frog.hopper.posX);
    // up into the first road lane while no car comes, and back
    assertTrue(Emulator.waitFor(() -> findX(13, false, 12) == 0, 10000));
    hop(-1);
    assertEquals(104, frog.hopper.posY);
    assertEquals(20, frog.score);
    hop(-2);
    assertEquals(112, frog.hopper.posY);
    assertEquals("000020", Emulator.read(4, 8, 6));
  }

  @Test
  public void c3RoadAndRiver() {
    place(findX(9, true, 4), 72);
    dies();
    waitForPlay();
    place(findX(4, false, 4), 32);
    dies();
    // Two lives are gone; back at 2, the three deaths in f6 end the game.
    frog.lives = 2;
    waitForPlay();
    int x = findX(3, true, 4);
    place(x, 24);
    // More than 2 units in 500 ms while still in state 1: the log carries the frog.
    assertTrue(Emulator.waitFor(() -> frog.hopper.posX > (x << 8) + 512, 500));
    assertEquals(1, frog.state);
    place(48, 112);
  }

  @Test
  public void d4HomeFlyAndLady() {
    home(1, false, 50);
    home(2, true, 150);
    // the lady frog one posY unit above the bank, a hop to the right
    frog.otherHopper.setPosition(56, 111);
    frog.otherHopper.active = true;
    hop(-4);
    assertTrue(view.ladyRiding);
    home(3, false, 250);
    assertFalse(view.ladyRiding || frog.otherHopper.active);
  }

  @Test
  public void e5AllHomes() {
    home(0, false, 50);
    home(4, false, 1050);
    assertTrue(Emulator.waitFor(() -> Emulator.shows("well done!!"), 1000));
    assertTrue(Emulator.waitFor(() -> Emulator.shows("level 02"), 4000));
    assertEquals(1, frog.level);
    for (int home = 0; home < 5; ++home) {
      assertFalse(view.homeFilled[home]);
    }
  }

  @Test
  public void f6DeathsThenGameOver() {
    // timeLeft 10 runs out in two ticks; score 0 takes no table place, so game over goes straight
    // back to the menu, state 9.
    for (int death = 0; death < 3; ++death) {
      waitForPlay();
      frog.score = 0;
      view.timeLeft = 10;
      dies();
    }
    assertTrue(Emulator.waitFor(() -> Emulator.shows("game over"), 4000));
    assertTrue(Emulator.waitFor(() -> frog.state == 9, 5000));
  }

  @Test
  public void g7NameEntry() {
    Emulator.press('1');
    for (int death = 0; death < 3; ++death) {
      waitForPlay();
      frog.score = 1230;
      view.timeLeft = 10;
      dies();
    }
    assertTrue(Emulator.waitFor(() -> frog.state == 8, 6000));
    // As the expected name shows: two ups turn 'a' to 'c', a right moves on, one up gives 'b', and
    // fire ends the entry.
    for (int key : new int[] {-1, -1, -4, -1, -5}) {
      // Apart by 150 ms so each press lands on a tick of its own, as each tick forgets the keys.
      Emulator.waitFor(() -> false, 150);
      Emulator.press(key);
    }
    assertTrue(Emulator.waitFor(() -> frog.state == 9, 1000));
    HighScores reloaded = new HighScores(10, "froghop", "nobody");
    assertEquals("cbaaaa", reloaded.name(0));
    assertEquals(1230, reloaded.score(0));
  }
}
