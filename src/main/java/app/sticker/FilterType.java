package app.sticker;

/**
 * The effects the editor can apply to its background.
 */
public enum FilterType {
    BLEND_ALPHA
}
