import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

/**
 * The high-score table, best first, kept in one record of an RMS record store.
 */
public class HighScores {
  int[] points; // scores, best first
  String[] names;
  String storeName;
  boolean syncEnded; // true once a synchronization has ended

  public HighScores(int count, String storeName, String defaultName) {
    this.storeName = storeName;
    points = new int[count];
    names = new String[count];

    for (int i = 0; i < count; ++i) {
      names[i] = defaultName;
    }

    try {
      RecordStore store = RecordStore.openRecordStore(storeName, true);

      if (store.getNumRecords() > 0) {
        read(new ByteArrayInputStream(store.getRecord(1)));
      }

      store.closeRecordStore();
    } catch (Exception e) {
      System.out.println("Error:" + e);
    }
  }

  public int score(int i) {
    return points[i];
  }

  public String name(int i) {
    return names[i];
  }

  /**
   * Puts the entry below the scores it does not beat, drops the last one and saves the table.
   */
  public void add(int score, String name) {
    int place = 0;

    while (place < points.length && points[place] >= score) {
      ++place;
    }

    if (place == points.length) {
      return;
    }

    for (int i = points.length - 1; i > place; --i) {
      points[i] = points[i - 1];
      names[i] = names[i - 1];
    }

    points[place] = score;
    names[place] = name;
    save();
  }

  /**
   * Synchronizes the table with the high-score server named by the system property
   * scores.server, on a thread of its own: sends the table, takes the merged best entries back and
   * saves them. syncEnded turns true when it has ended, whether or not the server answered.
   */
  public void synchronize() {
    syncEnded = false;

    new Thread() {
      public void run() {
        try {
          HttpConnection connection = (HttpConnection) Connector.open(System.getProperty("scores.server"));
          connection.setRequestMethod(HttpConnection.POST);
          OutputStream out = connection.openOutputStream();
          out.write(write());
          out.close();
          InputStream in = connection.openInputStream();
          read(in);
          in.close();
          connection.close();
          save();
        } catch (Exception e) {
          System.out.println("Error:" + e);
        }

        syncEnded = true;
      }
    }.start();
  }

  // The table as a record: the entry count, then each name and score.
  byte[] write() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeInt(points.length);

    for (int i = 0; i < points.length; ++i) {
      out.writeUTF(names[i]);
      out.writeInt(points[i]);
    }

    return bytes.toByteArray();
  }

  // Reads a table made by write; entries beyond this table's size are dropped.
  void read(InputStream stream) throws IOException {
    DataInputStream in = new DataInputStream(stream);
    int count = Math.min(in.readInt(), points.length);

    for (int i = 0; i < count; ++i) {
      names[i] = in.readUTF();
      points[i] = in.readInt();
    }
  }

  void save() {
    try {
      RecordStore store = RecordStore.openRecordStore(storeName, true);
      byte[] record = write();

      if (store.getNumRecords() == 0) {
        store.addRecord(record, 0, record.length);
      } else {
        store.setRecord(1, record, 0, record.length);
      }

      store.closeRecordStore();
    } catch (Exception e) {
      System.out.println("Error:" + e);
    }
  }
}
