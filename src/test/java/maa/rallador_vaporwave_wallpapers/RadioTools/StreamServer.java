package maa.rallador_vaporwave_wallpapers.RadioTools;

import com.vodyasov.amr.AudiostreamMetadataManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A radio station on this machine, at the address the tests give RadioManager.STREAM_URL: silent
 * MP3 frames with ICY metadata that announces two titles, one second apart, then ends. A second
 * station, at the path /other, announces titles of its own.
 */
public final class StreamServer {
    static final int META_INT = 4096;
    static final String[] TITLES = {"Midnight Drive - Neon Tapes", "Palm Arcade - Chrome Waves"};
    static final String[] OTHER_TITLES = {"Mall Dreams - Vapor Club", "Pastel Sky - Vapor Club"};
    static final String OTHER_URL = RadioManager.STREAM_URL.replaceAll("/[^/]*$", "/other");
    private static ServerSocket server;

    private StreamServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = new ServerSocket(18009, 10, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Releases a test's player and waits for the metadata readers still on the stream, so that
     * neither posts a radio notification into the next test.
     */
    public static void release(RadioService radio) throws InterruptedException {
        radio.exoPlayer.release();
        AudiostreamMetadataManager.getInstance().stop();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("icy-metadata")) {
                thread.join(5000);
            }
        }
    }

    private static void serve(Socket client) {
        try (Socket socket = client; OutputStream out = socket.getOutputStream()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            boolean metadata = false;
            String[] titles = TITLES;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                metadata |= line.toLowerCase().startsWith("icy-metadata: 1");
                titles = line.startsWith("GET /other ") ? OTHER_TITLES : titles;
            }
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: Test Radio\r\n"
                    + (metadata ? "icy-metaint: " + META_INT + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            byte[] audio = silentMp3(META_INT);
            for (int block = 0; block < 40; block++) {
                out.write(audio);
                if (metadata) {
                    out.write(block == 0 ? meta(titles[0]) : block == 20 ? meta(titles[1]) : new byte[1]);
                }
                out.flush();
                Thread.sleep(50);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    private static byte[] meta(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    /** MPEG-1 layer III frames of 417 bytes (128 kbit/s, 44.1 kHz, mono) whose audio is silence. */
    private static byte[] silentMp3(int length) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while (bytes.size() < length) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0xC4;
            bytes.write(frame, 0, frame.length);
        }
        return java.util.Arrays.copyOf(bytes.toByteArray(), length);
    }
}
