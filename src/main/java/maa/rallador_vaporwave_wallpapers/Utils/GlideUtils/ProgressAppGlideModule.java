/*
 * At Glide setup, the GlideUrl loader is replaced by an OkHttp one whose client wraps every
 * network response body in ProgressResponseBody. As Glide reads that body, each read adds to a
 * running byte count. ProgressDispatcher passes the count and the content length to the listener
 * stored under the request's url. For a url with no listener, nothing is reported.
 */
package maa.rallador_vaporwave_wallpapers.Utils.GlideUtils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.sticker.utils.loading.ProgressListener;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Has Glide fetch images through OkHttp and report each download's progress to the listener
 * registered for its url.
 */
@GlideModule
public class ProgressAppGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    // The listener map is looked up with this exact string, so a listener has to
                    // be stored under the url as the network request carries it.
                    String url = chain.request().url().toString();
                    return response.newBuilder().body(new ProgressResponseBody(url, response.body())).build();
                })
                .build();
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }

    /** The progress listeners of the downloads under way, by url. */
    public static class ProgressDispatcher {
        /**
         * A concurrent map, because it is read on OkHttp's download threads while it stays public
         * for other code to change.
         */
        public static final Map<String, ProgressListener> listeners = new ConcurrentHashMap<>();

        static void update(String url, long bytesRead, long total) {
            ProgressListener listener = listeners.get(url);
            if (listener != null) {
                listener.onProgress(bytesRead, total);
            }
        }
    }

    /** A response body that counts the bytes read from it. */
    static class ProgressResponseBody extends ResponseBody {
        private final String url;
        private final ResponseBody body;
        private BufferedSource source;

        ProgressResponseBody(String url, ResponseBody body) {
            this.url = url;
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                // Wrapped only once, so every source() call shares one buffer and one running
                // total.
                source = Okio.buffer(counting(body.source()));
            }
            return source;
        }

        private Source counting(Source in) {
            return new ForwardingSource(in) {
                long total;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // At end of stream read is -1 and the total stays as it was, but it is still
                    // reported: for a 20000-byte body the listener may see 8192, 16384, 20000 and
                    // then 20000 again.
                    if (read != -1) {
                        total += read;
                    }
                    // contentLength is -1 when the response gives no length, so a listener has to
                    // handle an unknown total.
                    ProgressDispatcher.update(url, total, contentLength());
                    return read;
                }
            };
        }
    }
}
