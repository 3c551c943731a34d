import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real Frog in MicroEmulator's headless host, once per test JVM, and presses keys as
 * the emulator does.
 */
public class Emulator {
  static Frog frog;

  static Frog start() {
    if (frog == null) {
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Frog"});
      waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Frog, 5000);
      frog = (Frog) MIDletBridge.getCurrentMIDlet();
    }
    return frog;
  }

  // the key code as the emulator hands it to the view
  static void press(int keyCode) {
    frog.view.keyPressed(keyCode);
  }

  static boolean waitFor(BooleanSupplier condition, long ms) {
    long end = System.currentTimeMillis() + ms;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        return false;
      }
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        return false;
      }
    }
    return true;
  }

  static int pixel(int x, int y) {
    int[] rgb = new int[1];
    frog.view.buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xffffff;
  }

  // how many pixels of the buffer's rectangle have exactly this colour
  static int count(int x, int y, int width, int height, int rgb) {
    int found = 0;
    for (int row = y; row < y + height; ++row) {
      for (int column = x; column < x + width; ++column) {
        found += pixel(column, row) == rgb ? 1 : 0;
      }
    }
    return found;
  }

  // Reads n characters of bitmap-font text at x, y: the test sheet g.png colours the cell of glyph
  // k (255, k, 255); any other colour there is a space, 3 pixels wide.
  static String read(int x, int y, int n) {
    String text = "";
    while (text.length() < n && x < 174) {
      int rgb = pixel(x + 2, y + 2);
      boolean glyph = (rgb & 0xff00ff) == 0xff00ff && (rgb >> 8 & 0xff) < 40;
      text += glyph ? frog.view.fontCharacters.charAt(rgb >> 8 & 0xff) : ' ';
      x += glyph ? 6 : 3;
    }
    return text;
  }

  // whether the message stands centred over the playfield
  static boolean shows(String text) {
    for (int x = 0; x < 170; ++x) {
      if (read(x, GameView.MESSAGE_Y, text.length()).equals(text)) {
        return true;
      }
    }
    return false;
  }
}
