/*
 * Test helpers shared across the suite: an HTTPS server that returns registered bodies by path and
 * counts requests, builders for one-colour PNGs and animated GIFs, a reset for FileProvider's
 * static folder cache, and await, which polls a condition while driving the main looper. The
 * server starts lazily on the first serve call and is never stopped, so paths registered by one
 * test stay served to later tests unless removed.
 */
package maa.rallador_vaporwave_wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS server on this machine's port 443 for the app's named hosts, which the tests map to
 * 127.0.0.1 (src/test/resources/hosts). Its certificate is made with keytool by the build and
 * trusted by the test JVM (pom.xml).
 */
public final class TestServer {
    /**
     * Path to response body. It is concurrent because the server's handler threads read it while
     * tests write it.
     */
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Request counts per path, including paths that got a 404.
     */
    private static final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private static HttpsServer server;

    private TestServer() {
    }

    /**
     * Starts the server on first use. A null body removes the path, so later requests for it get a
     * 404.
     */
    public static synchronized void serve(String path, byte[] body) throws Exception {
        start();
        if (body == null) {
            files.remove(path);
        } else {
            files.put(path, body);
        }
    }

    public static void serve(String path, String body) throws Exception {
        serve(path, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void start() throws Exception {
        if (server != null) {
            return;
        }
        // The server's key is loaded from the same store the JVM trusts, so clients accept its
        // certificate.
        File store = new File(System.getProperty("javax.net.ssl.trustStore"));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given, since the server does not check client certificates.
        tls.init(kmf.getKeyManagers(), null, null);
        // Backlog 0 lets the system choose its default.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            // Counted before the lookup, so misses count too.
            hits.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
            byte[] body = files.get(exchange.getRequestURI().getPath());
            if (body == null) {
                // A length of -1 sends headers with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** How many times the path was asked for. */
    public static int hits(String path) {
        // A path never asked for gives 0.
        return hits.getOrDefault(path, 0);
    }

    /** A PNG of one colour. */
    public static byte[] png(int width, int height, int rgb) throws IOException {
        // TYPE_INT_RGB ignores any alpha bits in rgb.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** An animated GIF with one frame of each colour, 100 ms each. */
    public static byte[] gif(int width, int height, int... colors) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            // One frame per colour; gif(40, 60, 0xFF0000, 0x0000FF) gives a red frame, then a blue
            // one.
            for (int color : colors) {
                BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        frame.setRGB(x, y, color);
                    }
                }
                ImageTypeSpecifier type = ImageTypeSpecifier.createFromRenderedImage(frame);
                IIOMetadata metadata = writer.getDefaultImageMetadata(type, null);
                String format = metadata.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                // GIF delays are in hundredths of a second, so 10 gives 100 ms; disposal "none"
                // draws each frame over the last.
                control.setAttribute("delayTime", "10");
                control.setAttribute("transparentColorIndex", "0");
                root.appendChild(control);
                metadata.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(frame, null, metadata), null);
            }
            writer.endWriteSequence();
        }
        return bytes.toByteArray();
    }

    /**
     * FileProvider keeps the folders it serves in a static cache, which would point a test at the
     * temporary folders of the test before it; tests that share files start by emptying it.
     */
    public static void clearFileProviderCache() throws Exception {
        // The cache is a private static field, reached by reflection.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds from now; a condition that already holds returns at once
        // without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs main looper tasks due within 20 ms of simulated time, then sleeps 20 ms of real
            // time so background threads such as network readers can progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
