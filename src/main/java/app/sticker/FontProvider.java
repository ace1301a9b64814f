/*
 * Lists the file names under assets/fonts when built. It turns a name into a Typeface on first
 * request and caches it in a map, so each file is read from assets only once.
 */
package app.sticker;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts the app ships in assets/fonts, by file name, each loaded once.
 */
public class FontProvider {
    public final List<String> fontNames = new ArrayList<>();
    private final Map<String, Typeface> typefaces = new HashMap<>();
    private final AssetManager assets;

    public FontProvider(Resources resources) {
        assets = resources.getAssets();
        try {
            String[] files = assets.list("fonts");
            if (files != null) {
                fontNames.addAll(Arrays.asList(files));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Typeface getTypeface(String fontName) {
        Typeface typeface = typefaces.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, "fonts/" + fontName);
            typefaces.put(fontName, typeface);
        }
        return typeface;
    }
}
