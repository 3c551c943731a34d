/*
 * Stand-in for the game's high-score server, not the real one: keeps a best-ten table in memory,
 * merges each table that the game sends into it, and answers with the result. Tables go both ways
 * as a.write makes them: the entry count, then each name (UTF) and score (int).
 *
 * Start: java stubs/ScoreServer.java [port], on this machine's loopback (port 8765 if none given).
 */

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {
  static final List<String> best = new ArrayList<>(); // "name<tab>score", best first

  static int score(String entry) {
    return Integer.parseInt(entry.substring(entry.lastIndexOf('\t') + 1));
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> {
      DataInputStream in = new DataInputStream(exchange.getRequestBody());
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      synchronized (best) {
        // an entry that the table already holds as often is not added again
        List<String> unmatched = new ArrayList<>(best);
        for (int count = in.readInt(); count > 0; --count) {
          String entry = in.readUTF() + "\t" + in.readInt();
          if (!unmatched.remove(entry)) {
            best.add(entry);
          }
        }
        best.sort((one, other) -> score(other) - score(one));
        best.subList(Math.min(10, best.size()), best.size()).clear();
        out.writeInt(best.size());
        for (String entry : best) {
          out.writeUTF(entry.substring(0, entry.lastIndexOf('\t')));
          out.writeInt(score(entry));
        }
      }
      exchange.sendResponseHeaders(200, bytes.size());
      exchange.getResponseBody().write(bytes.toByteArray());
      exchange.close();
    });
    server.start();
    System.out.println("high-score stand-in listening on 127.0.0.1:" + port);
  }
}
