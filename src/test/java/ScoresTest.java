/*
 * Tests the high-score table's order, saving and server sync on the shared emulator's in-memory
 * record store, where the store froghop holds the game's own table. Sync runs through the menu's
 * '3' against a score server started from stubs/ScoreServer.java, whose process ends after the
 * class.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest {
  static Frog frog;
  static Process server;

  @BeforeClass
  public static void start() {
    frog = Emulator.start();
  }

  @AfterClass
  public static void stop() {
    if (server != null) {
      server.destroy();
    }
  }

  static int freePort() throws Exception {
    // Binds any free port and closes it again: nothing listens there until the server takes it.
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  // '3' in the menu: the sync screen, then the menu cycle again
  static void synchronize() {
    assertTrue(Emulator.waitFor(() -> frog.state == 9, 8000));
    Emulator.press('3');
    // Past tick 1028 the sync screen shows white in its top band; the cycle falling back under
    // 1000 ends the wait.
    assertTrue(Emulator.waitFor(() -> frog.stateTicks > 1028, 2000));
    assertTrue(Emulator.count(20, 20, 136, 20, 0xffffff) > 0);
    assertTrue(Emulator.waitFor(() -> frog.stateTicks < 1000, 5000));
  }

  @Test
  public void a1TableOutlivesRestartInOrder() {
    frog.scores.add(300, "third");
    frog.scores.add(500, "first");
    // An equal score goes below the one already there, so fourth follows third.
    frog.scores.add(300, "fourth");
    frog.scores.add(400, "second");
    HighScores reloaded = new HighScores(10, "froghop", "nobody");
    assertEquals("first", reloaded.name(0));
    assertEquals(400, reloaded.score(1));
    assertEquals("third", reloaded.name(2));
    assertEquals("fourth", reloaded.name(3));
    // Unused places keep the default name and 0.
    assertEquals("nobody", reloaded.name(9));
    assertEquals(0, reloaded.score(9));
  }

  @Test
  public void b1NoServerLeavesTable() throws Exception {
    System.setProperty("scores.server", "http://127.0.0.1:" + freePort() + "/");
    int[] before = frog.scores.points.clone();
    synchronize();
    // With no listener the sync fails and the points stay as they were.
    assertArrayEquals(before, frog.scores.points);
  }

  @Test
  public void c1SyncMergesWithStandIn() throws Exception {
    int port = freePort();
    server = new ProcessBuilder("java", "stubs/ScoreServer.java", "" + port).redirectErrorStream(true).start();
    // Its first output line says it listens, so requests after it reach the server.
    assertTrue(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().contains("listening"));
    System.setProperty("scores.server", "http://127.0.0.1:" + port + "/");
    // another player's table reaches the server first
    HighScores other = new HighScores(10, "other", "nobody");
    other.add(450, "early");
    other.synchronize();
    assertTrue(Emulator.waitFor(() -> other.syncEnded, 5000));
    // Merged: first 500, early 450, second 400, third and fourth 300.
    synchronize();
    assertEquals("first", frog.scores.name(0));
    assertEquals("early", frog.scores.name(1));
    assertEquals("second", frog.scores.name(2));
    assertEquals("fourth", frog.scores.name(4));
    assertEquals("first", new HighScores(10, "froghop", "nobody").name(0));
    // and gets this one's entries when it synchronizes again
    other.synchronize();
    assertTrue(Emulator.waitFor(() -> other.syncEnded, 5000));
    assertEquals("first", other.name(0));
    assertEquals("fourth", other.name(4));
    // Five real entries, so the sixth place keeps the default name.
    assertEquals("nobody", other.name(5));
  }
}
