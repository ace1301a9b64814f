package app.rallador.models;

/**
 * One GIF of the remote list or of the favourites: its url and its name.
 */
public class Background {
    public String url;
    public String name;

    public Background() {
    }

    public Background(String url, String name) {
        this.url = url;
        this.name = name;
    }
}
