/*
 * Holds two fixed groups of background image urls, gradient and rallador, as arrays on each
 * instance rather than static constants, so callers need an instance.
 */
package app.sticker;

/**
 * The background presets of the editor's background sheet.
 */
public class PresetLists {
    public final String[] gradient = {
            "https://images.example/presets/gradient1.jpg",
            "https://images.example/presets/gradient2.jpg",
            "https://images.example/presets/gradient3.jpg"
    };
    public final String[] rallador = {
            "https://images.example/presets/rallador1.jpg",
            "https://images.example/presets/rallador2.jpg",
            "https://images.example/presets/rallador3.jpg"
    };
}
