/*
 * Checks the menu side of the game through the shared emulator: the splash, the header, the pages
 * the menu cycle shows as stateTicks grows, the sound switch and its resource loading, and exit,
 * which ends the MIDlet and so comes last in name order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
  static Frog frog;

  @BeforeClass
  public static void start() {
    frog = Emulator.start();
  }

  static void waitForTick(int tick) {
    assertTrue("tick " + tick, Emulator.waitFor(() -> frog.state == 9 && frog.stateTicks > tick, 60000));
  }

  // the right end of the option's text in the Options page's blue
  static int optionEnd(int y) {
    int end = 0;
    for (int x = 54; x < 176; ++x) {
      // Keeps the rightmost column with any blue in the 12-pixel band, which is the right end of
      // the text.
      end = Emulator.count(x, y, 1, 12, 0x88ff) > 0 ? x : end;
    }
    return end;
  }

  @Test
  public void a1SplashThenMenuWithHeader() {
    // State 11 shows the sheet as the full-screen splash, 176 by 208.
    assertTrue(Emulator.waitFor(() -> frog.state == 11 && frog.view.sheet != null, 2000));
    long start = System.currentTimeMillis();
    assertEquals(176, frog.view.sheet.getWidth());
    assertEquals(208, frog.view.sheet.getHeight());
    Emulator.waitFor(() -> frog.state == 9, 8000);
    long shown = System.currentTimeMillis() - start;
    assertTrue("splash for " + shown + " ms", shown > 4000 && shown < 7000);
    assertEquals("score             high           lives", Emulator.read(4, 1, 38));
    assertEquals("000000", Emulator.read(4, 8, 6));
    assertEquals("000000", Emulator.read(frog.view.highScoreX, 8, 6));
    assertEquals("0", Emulator.read(130, 8, 1));
  }

  @Test
  public void b2MenuCycleAndSoftKey() {
    waitForTick(150);
    for (int entry = 0; entry < 10; ++entry) {
      assertTrue("entry " + entry, Emulator.count(47, 50 + entry * 12, 40, 12, 0xff00) > 0);
    }
    // From tick 378 the wipe has cleared the table's green; red shows lower on the next page.
    waitForTick(378);
    // the wipe took the table away before Instructions
    assertEquals(0, Emulator.count(0, 16, 176, 192, 0xff00));
    assertTrue(Emulator.count(12, 150, 150, 36, 0xff0000) > 0);
    waitForTick(528);
    for (int value = 0; value < 6; ++value) {
      assertTrue("value " + value, Emulator.count(0, 42 + value * 24, 47, 12, 0xffff00) > 0);
    }
    waitForTick(728);
    assertTrue(Emulator.count(54, 60, 100, 84, 0x88ff) > 0);
    // The cycle starts again from tick 0 after the Options page.
    assertTrue(Emulator.waitFor(() -> frog.stateTicks < 100, 10000));
    waitForTick(150);
    assertTrue(Emulator.count(47, 50, 40, 120, 0xff00) > 0);
    // The soft key -7, pressed while the table shows; Options is then checked just past tick 728.
    Emulator.press(-7);
    waitForTick(728);
    assertTrue(frog.stateTicks < 760);
    assertTrue(Emulator.count(54, 60, 100, 84, 0x88ff) > 0);
  }

  @Test
  public void c3SoundSwitch() throws Exception {
    // Sound is off at first: the option's text ends where "Enable sound" would, within 2 pixels.
    assertEquals(54 + frog.view.textFont.stringWidth("Enable sound"), optionEnd(84), 2);
    // Cleared so that a loaded sound afterwards shows loadResource ran.
    frog.resourceData = null;
    Emulator.press('2');
    // The switch sets soundOn and sends stateTicks back below 728, so the page is drawn again.
    assertTrue(Emulator.waitFor(() -> frog.view.soundOn && frog.stateTicks < 728, 1000));
    waitForTick(728);
    assertEquals(54 + frog.view.textFont.stringWidth("Disable sound"), optionEnd(84), 2);
    // the switch plays sound 0, loaded through Frog.loadResource
    assertTrue(frog.resourceData != null);
    Emulator.press('2');
    assertTrue(Emulator.waitFor(() -> !frog.view.soundOn, 1000));
    // a sound longer than one 16384-byte read is loaded whole
    byte[] sound = new byte[40000];
    for (int i = 0; i < sound.length; ++i) {
      sound[i] = (byte) i;
    }
    // Resource 99 is written beside resource 0 in the class path folder and removed in finally.
    File file = new File(new File(Frog.class.getResource("/0").toURI()).getParentFile(), "99");
    Files.write(file.toPath(), sound);
    try {
      assertTrue(frog.loadResource(99));
      assertArrayEquals(sound, frog.resourceData);
    } finally {
      file.delete();
    }
  }

  @Test
  public void d4Exit() {
    Emulator.press('4');
    assertTrue(Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != frog, 2000));
    assertEquals(0, frog.state);
  }
}
