package app.gallery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts stubs/FeedServer.java as its own process, unless one already answers, and ends it with
 * the JVM; waits on the main looper for what the network brings.
 */
public final class FeedServerStub {
  public static synchronized void start() throws Exception {
    if (answers()) {
      return;
    }
    Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-Djavax.net.ssl.keyStore=target/stub.p12", "-Djavax.net.ssl.keyStorePassword=changeit",
        "stubs/FeedServer.java")
        .redirectErrorStream(true).redirectOutput(new File("target/feed-server.log")).start();
    Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
    for (int i = 0; i < 300 && !answers(); i++) {
      Thread.sleep(100);
    }
  }

  static boolean answers() {
    try (Socket socket = new Socket("localhost", 443)) {
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /** Runs the main looper until done holds, for 20 seconds at most. */
  public static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(50);
    }
    assertTrue(done.getAsBoolean());
  }

  /** Whether the view shows a picture that is not the grey placeholder. */
  public static boolean showsImage(ImageView view) {
    Drawable drawable = view.getDrawable();
    return drawable instanceof BitmapDrawable
        && ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0) != 0xFFA0A0A0;
  }
}
