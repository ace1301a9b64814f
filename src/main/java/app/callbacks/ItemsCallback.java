package app.callbacks;

// Marker type for the receiver of a loaded item list.
public interface ItemsCallback {
}
