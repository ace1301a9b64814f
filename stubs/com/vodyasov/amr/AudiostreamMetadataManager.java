/*
 * Stand-in for the ICY metadata reader (com.vodyasov.amr), which is not served. It asks the
 * stream's server for ICY metadata, skips the audio between metadata blocks and reports every
 * new StreamTitle on the main thread, until the stream ends or the reader is started again or
 * stopped.
 */
package com.vodyasov.amr;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudiostreamMetadataManager {
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");
    private static AudiostreamMetadataManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Uri uri;
    private OnNewMetadataListener listener;
    private UserAgent userAgent = UserAgent.WINDOWS_MEDIA_PLAYER;
    private Thread reader;

    public static synchronized AudiostreamMetadataManager getInstance() {
        if (instance == null) {
            instance = new AudiostreamMetadataManager();
        }
        return instance;
    }

    public AudiostreamMetadataManager setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public AudiostreamMetadataManager setOnNewMetadataListener(OnNewMetadataListener listener) {
        this.listener = listener;
        return this;
    }

    public AudiostreamMetadataManager setUserAgent(UserAgent userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public synchronized void start() {
        if (reader != null) {
            reader.interrupt();
        }
        final String source = uri.toString();
        final OnNewMetadataListener target = listener;
        final String agent = userAgent.header;
        reader = new Thread(() -> read(source, target, agent), "icy-metadata");
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized void stop() {
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
    }

    private void read(String source, OnNewMetadataListener target, String agent) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setRequestProperty("User-Agent", agent);
            final HttpURLConnection headers = connection;
            post(() -> target.onNewHeaders(source, header(headers, "icy-name"), header(headers, "icy-description"),
                    header(headers, "icy-genre"), header(headers, "icy-br"), header(headers, "icy-url")));
            int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
            if (metaInt <= 0) {
                return;
            }
            DataInputStream in = new DataInputStream(connection.getInputStream());
            String last = null;
            while (!Thread.currentThread().isInterrupted()) {
                skipFully(in, metaInt);
                int length = in.readUnsignedByte() * 16;
                if (length == 0) {
                    continue;
                }
                byte[] block = new byte[length];
                in.readFully(block);
                Matcher matcher = STREAM_TITLE.matcher(new String(block, StandardCharsets.UTF_8));
                if (matcher.find() && !matcher.group(1).equals(last)) {
                    final String title = matcher.group(1);
                    last = title;
                    post(() -> target.onNewStreamTitle(source, title));
                }
            }
        } catch (IOException e) {
            // The stream ended or could not be reached; no more titles come from it.
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void post(Runnable delivery) {
        if (!Thread.currentThread().isInterrupted()) {
            mainHandler.post(delivery);
        }
    }

    private static List<String> header(HttpURLConnection connection, String name) {
        List<String> values = connection.getHeaderFields().get(name);
        return values == null ? Collections.emptyList() : values;
    }

    private static void skipFully(InputStream in, int count) throws IOException {
        int left = count;
        while (left > 0) {
            long skipped = in.skip(left);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new IOException("stream ended");
                }
                skipped = 1;
            }
            left -= skipped;
        }
    }
}
