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
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  // '3' in the menu: the sync screen, then the menu cycle again
  static void synchronize() {
    assertTrue(Emulator.waitFor(() -> frog.state == 9, 8000));
    Emulator.press('3');
    assertTrue(Emulator.waitFor(() -> frog.stateTicks > 1028, 2000));
    assertTrue(Emulator.count(20, 20, 136, 20, 0xffffff) > 0);
    assertTrue(Emulator.waitFor(() -> frog.stateTicks < 1000, 5000));
  }

  @Test
  public void a1TableOutlivesRestartInOrder() {
    frog.scores.a(300, "third");
    frog.scores.a(500, "first");
    frog.scores.a(300, "fourth");
    frog.scores.a(400, "second");
    a reloaded = new a(10, "froghop", "nobody");
    assertEquals("first", reloaded.a(0));
    assertEquals(400, reloaded.if_(1));
    assertEquals("third", reloaded.a(2));
    assertEquals("fourth", reloaded.a(3));
    assertEquals("nobody", reloaded.a(9));
    assertEquals(0, reloaded.if_(9));
  }

  @Test
  public void b1NoServerLeavesTable() throws Exception {
    System.setProperty("scores.server", "http://127.0.0.1:" + freePort() + "/");
    int[] before = frog.scores.try_.clone();
    synchronize();
    assertArrayEquals(before, frog.scores.try_);
  }

  @Test
  public void c1SyncMergesWithStandIn() throws Exception {
    int port = freePort();
    server = new ProcessBuilder("java", "stubs/ScoreServer.java", "" + port).redirectErrorStream(true).start();
    assertTrue(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().contains("listening"));
    System.setProperty("scores.server", "http://127.0.0.1:" + port + "/");
    // another player's table reaches the server first
    a other = new a(10, "other", "nobody");
    other.a(450, "early");
    other.a();
    assertTrue(Emulator.waitFor(() -> other.case_, 5000));
    synchronize();
    assertEquals("first", frog.scores.a(0));
    assertEquals("early", frog.scores.a(1));
    assertEquals("second", frog.scores.a(2));
    assertEquals("fourth", frog.scores.a(4));
    assertEquals("first", new a(10, "froghop", "nobody").a(0));
    // and gets this one's entries when it synchronizes again
    other.a();
    assertTrue(Emulator.waitFor(() -> other.case_, 5000));
    assertEquals("first", other.a(0));
    assertEquals("fourth", other.a(4));
    assertEquals("nobody", other.a(5));
  }
}
