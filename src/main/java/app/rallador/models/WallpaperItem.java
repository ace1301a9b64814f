package app.rallador.models;

/**
 * One wallpaper of a remote list or of the favourites: its image url and its name.
 */
public class WallpaperItem {
    public String url;
    public String name;

    public WallpaperItem() {
    }

    public WallpaperItem(String url, String name) {
        this.url = url;
        this.name = name;
    }
}
