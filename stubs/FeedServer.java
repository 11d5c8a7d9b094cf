// A stand-in, on this machine, for the feed server and the three image hosts that the app reaches:
// an HTTPS server on 127.0.0.1:443 (stubs/hosts points the names there). It reads the wallpapers
// from stubs/wallpapers.tsv (in upload order, oldest first) and answers
//   /10K_AI_Wall/10k_ai_read_new.php      the feed, newest upload first,
//   /10K_AI_Wall/10k_ai_read_popular.php  the feed, most likes first,
//   POST /10K_AI_Wall/10k_ai_like.php     form field id: one more like for that wallpaper,
// and each wallpaper's thumbnail and link, on their hosts, as a JPEG in a colour of its own.
// Run it from the project's root, after the build has made target/stub.p12:
//   java -Djavax.net.ssl.keyStore=target/stub.p12 -Djavax.net.ssl.keyStorePassword=changeit stubs/FeedServer.java

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

public class FeedServer {
  static final String[] KEYS = {"id", "cat", "host", "link", "thumb", "dim"};
  static final String FEEDS = "feed-server.example/10K_AI_Wall/10k_ai_";

  static final List<String[]> rows = new ArrayList<>();
  static final List<Integer> likes = new ArrayList<>();
  /** Host and path of each image that the server holds, to the index of its row. */
  static final Map<String, Integer> images = new HashMap<>();

  public static void main(String[] args) throws Exception {
    List<String> lines = Files.readAllLines(Path.of("stubs/wallpapers.tsv"));
    for (String line : lines.subList(1, lines.size())) {
      String[] row = line.split("\t");
      images.put(thumbnail(row), rows.size());
      images.put(row[3].replaceFirst("^https://", ""), rows.size());
      likes.add(Integer.parseInt(row[6]));
      rows.add(row);
    }
    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
    server.createContext("/", FeedServer::handle);
    server.start();
    System.out.println("FeedServer: " + rows.size() + " wallpapers on 127.0.0.1:443");
  }

  /** The thumbnail's host and path as the app builds them from the row's source code. */
  static String thumbnail(String[] row) {
    String category = row[1].replace(" ", "_");
    switch (row[2]) {
      case "DO":
        return "thumbs-bucket.example/10K_AI_Wall/" + category + "/Thumbs/" + category + "_Thumb_"
            + row[4] + ".jpg";
      case "IG":
        return "i.imgur.com/" + row[4] + ".jpg";
      default:
        return "live.staticflickr.com/65535/" + row[4] + "_o_d.jpg";
    }
  }

  static void handle(HttpExchange exchange) throws IOException {
    String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":443$", "");
    String target = host + exchange.getRequestURI().getPath();
    List<Integer> order = new ArrayList<>();
    for (int i = rows.size() - 1; i >= 0; i--) {
      order.add(i);
    }
    if (target.equals(FEEDS + "read_new.php")) {
      send(exchange, 200, "application/json", feed(order));
    } else if (target.equals(FEEDS + "read_popular.php")) {
      order.sort(Comparator.comparing(likes::get).reversed());
      send(exchange, 200, "application/json", feed(order));
    } else if (target.equals(FEEDS + "like.php") && exchange.getRequestMethod().equals("POST")) {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      String id = null;
      for (String field : body.split("&")) {
        if (field.startsWith("id=")) {
          id = URLDecoder.decode(field.substring(3), StandardCharsets.UTF_8);
        }
      }
      for (int i = 0; i < rows.size(); i++) {
        if (rows.get(i)[0].equals(id)) {
          likes.set(i, likes.get(i) + 1);
          send(exchange, 200, "text/plain", "likes=" + likes.get(i));
          return;
        }
      }
      send(exchange, 400, "text/plain", "unknown id");
    } else if (images.containsKey(target)) {
      send(exchange, 200, "image/jpeg", jpeg(images.get(target)));
    } else {
      send(exchange, 404, "text/plain", "not found");
    }
  }

  /** The rows in the given order as a JSON array of objects with the feed's string keys. */
  static String feed(List<Integer> order) {
    return order.stream().map(i -> {
      List<String> fields = new ArrayList<>();
      for (int k = 0; k < KEYS.length; k++) {
        fields.add("\"" + KEYS[k] + "\":\"" + rows.get(i)[k] + "\"");
      }
      return "{" + String.join(",", fields) + "}";
    }).collect(Collectors.joining(",", "[", "]"));
  }

  /** A small JPEG in one solid colour, whose hue tells the rows apart. */
  static byte[] jpeg(int row) throws IOException {
    BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
    int rgb = Color.HSBtoRGB((float) row / rows.size(), 0.7f, 0.9f);
    for (int y = 0; y < image.getHeight(); y++) {
      for (int x = 0; x < image.getWidth(); x++) {
        image.setRGB(x, y, rgb);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "jpg", out);
    return out.toByteArray();
  }

  static void send(HttpExchange exchange, int status, String type, Object body) throws IOException {
    byte[] bytes = body instanceof byte[]
        ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }
}
