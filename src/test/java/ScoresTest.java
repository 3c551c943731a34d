import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoresTest {
  @BeforeClass
  public static void start() {
    Emulator.start();
  }

  @Test
  public void tableOutlivesRestartInOrder() {
    a scores = Emulator.frog.scores;
    scores.a(300, "third");
    scores.a(500, "first");
    scores.a(300, "fourth");
    scores.a(400, "second");
    a reloaded = new a(10, "froghop", "nobody");
    assertEquals("first", reloaded.a(0));
    assertEquals(400, reloaded.if_(1));
    assertEquals("third", reloaded.a(2));
    assertEquals("fourth", reloaded.a(3));
    assertEquals("nobody", reloaded.a(9));
    assertEquals(0, reloaded.if_(9));
  }
}
