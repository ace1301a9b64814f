/*
 * Stickers sit in a list whose order is both draw order and hit order: the last one is drawn on
 * top and tested first. dispatchDraw paints the children, then each sticker through its own
 * matrix, then the selected sticker's frame and icons when unlocked. On ACTION_DOWN a touch either
 * presses an icon of the selected sticker, saving the zoom start state and handing the gesture to
 * that icon's event, or selects the topmost sticker under the finger, which the following moves
 * drag. The listener hears of additions, deletions, flips, touches, clicks and ends of drags and
 * zooms.
 */
package maa.rallador_vaporwave_wallpapers.Utils.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.sticker.core.Sticker;
import app.sticker.core.StickerIcon;

/**
 * Holds stickers over whatever lies below it. A touch selects the topmost sticker under it and
 * drags it; the selected sticker shows a frame and the control icons at its corners.
 */
public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    private List<StickerIcon> icons = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StickerViewListener listener;
    /**
     * The selected sticker, or null. It gets the frame and icons, and the current-sticker methods
     * act on it.
     */
    private Sticker handlingSticker;
    /**
     * The icon pressed in this gesture, or null when the gesture began elsewhere.
     */
    private StickerIcon currentIcon;
    /**
     * When set, touches go to the default handling and no frame or icons are drawn, though the
     * stickers still are.
     */
    private boolean locked;
    private boolean constrained;
    /**
     * The point where the gesture began, used to tell a click from a drag, and the previous point,
     * used for each move's delta.
     */
    private final PointF down = new PointF();
    private final PointF last = new PointF();
    private boolean moved;
    /**
     * Captured when an icon is pressed: the finger's distance from the sticker's centre and the
     * sticker's matrix at that moment.
     */
    private float zoomStartDistance;
    private final android.graphics.Matrix zoomStartMatrix = new android.graphics.Matrix();

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
    }

    public void setIcons(List<StickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Keeps dragged stickers' centres inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(StickerViewListener listener) {
        this.listener = listener;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    /** Adds the sticker at the centre of the view, scaled down to fit it, and selects it. */
    public void addSticker(@NonNull Sticker sticker) {
        // A 1000×500 sticker in a 1080×1920 view takes min(540 / 1000, 960 / 500) = 0.54, is shown
        // at 540×270 and moves to (270, 825), centred. The scale is capped at 1, so small stickers
        // keep their size.
        float scale = Math.min(1f, Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight()));
        // Before layout the view is 0×0 and the ratios would be 0, so the sticker keeps its own
        // size.
        if (getWidth() == 0 || getHeight() == 0) {
            scale = 1f;
        }
        // setScale resets the matrix, so any earlier transform of the sticker is dropped.
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f, (getHeight() - sticker.getHeight() * scale) / 2f);
        stickers.add(sticker);
        handlingSticker = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    public void clearSelection() {
        handlingSticker = null;
        invalidate();
    }

    public void removeCurrentSticker() {
        if (handlingSticker != null) {
            Sticker removed = handlingSticker;
            stickers.remove(removed);
            handlingSticker = null;
            if (listener != null) {
                listener.onStickerDeleted(removed);
            }
            invalidate();
        }
    }

    public void flipCurrentSticker() {
        if (handlingSticker != null) {
            handlingSticker.flipped = !handlingSticker.flipped;
            if (listener != null) {
                listener.onStickerFlipped(handlingSticker);
            }
            invalidate();
        }
    }

    public void zoomCurrentSticker(MotionEvent event) {
        // Zero means no icon press has set a start distance, and dividing by it would give an
        // infinite scale.
        if (handlingSticker == null || zoomStartDistance == 0) {
            return;
        }
        RectF bound = new RectF(0, 0, handlingSticker.getWidth(), handlingSticker.getHeight());
        zoomStartMatrix.mapRect(bound);
        // Each move scales the saved start matrix about the start centre, so the steps don't
        // compound: a start distance of 100 and a finger now 150 away give 1.5 times the start
        // size.
        float scale = distance(bound.centerX(), bound.centerY(), event.getX(), event.getY()) / zoomStartDistance;
        handlingSticker.matrix.set(zoomStartMatrix);
        handlingSticker.matrix.postScale(scale, scale, bound.centerX(), bound.centerY());
        invalidate();
    }

    public void onZoomFinished() {
        if (listener != null && handlingSticker != null) {
            listener.onStickerZoomFinished(handlingSticker);
        }
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /** The whole view, stickers included, with no selection frame or icons. */
    public Bitmap createBitmap() {
        Sticker selected = handlingSticker;
        // Clearing the selection for this draw keeps the frame and icons out of the image, and it
        // is restored afterwards. The view needs a size above zero, since Bitmap.createBitmap
        // rejects a zero width or height.
        handlingSticker = null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        handlingSticker = selected;
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (handlingSticker != null && !locked) {
            RectF bound = handlingSticker.getMappedBound();
            canvas.drawRect(bound, framePaint);
            placeIcons(bound);
            for (StickerIcon icon : icons) {
                icon.draw(canvas);
            }
        }
    }

    /** Puts each icon on its corner of the sticker's outline. */
    private void placeIcons(RectF bound) {
        for (StickerIcon icon : icons) {
            // The gravity picks the corner: 0 top-left, 1 top-right, 2 bottom-left, 3
            // bottom-right.
            icon.x = icon.gravity % 2 == 0 ? bound.left : bound.right;
            icon.y = icon.gravity < 2 ? bound.top : bound.bottom;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down.set(event.getX(), event.getY());
                last.set(event.getX(), event.getY());
                moved = false;
                currentIcon = null;
                if (handlingSticker != null) {
                    // Placing the icons again from the current bound makes the hit test match
                    // where the sticker is now, not where it was last drawn.
                    placeIcons(handlingSticker.getMappedBound());
                    for (StickerIcon icon : icons) {
                        if (icon.contains(event.getX(), event.getY())) {
                            // The loop has no break, so where icons overlap, the last match in the
                            // list wins.
                            currentIcon = icon;
                        }
                    }
                }
                if (currentIcon != null) {
                    RectF bound = handlingSticker.getMappedBound();
                    zoomStartDistance = distance(bound.centerX(), bound.centerY(), event.getX(), event.getY());
                    zoomStartMatrix.set(handlingSticker.matrix);
                    if (currentIcon.iconEvent != null) {
                        currentIcon.iconEvent.onActionDown(this, event);
                    }
                    return true;
                }
                // A touch on empty space clears the selection. The search runs from the end, so
                // the topmost sticker wins.
                handlingSticker = null;
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    if (stickers.get(i).contains(event.getX(), event.getY())) {
                        handlingSticker = stickers.get(i);
                        break;
                    }
                }
                if (handlingSticker != null && listener != null) {
                    listener.onStickerTouchedDown(handlingSticker);
                }
                invalidate();
                // Returning false when nothing is hit lets the touch go to views below, and this
                // view gets no further events of that gesture.
                return handlingSticker != null;
            case MotionEvent.ACTION_MOVE:
                // Moving more than five pixels from the start point marks a drag. Smaller jitter
                // still counts as a click on release.
                if (distance(down.x, down.y, event.getX(), event.getY()) > 5) {
                    moved = true;
                }
                if (currentIcon != null && currentIcon.iconEvent != null) {
                    currentIcon.iconEvent.onActionMove(this, event);
                } else if (handlingSticker != null) {
                    float dx = event.getX() - last.x;
                    float dy = event.getY() - last.y;
                    RectF bound = handlingSticker.getMappedBound();
                    if (constrained) {
                        // The clamp keeps the centre between 0 and the view size: with centre x at
                        // 100, a dx of -150 becomes -100, which leaves the centre on the left
                        // edge.
                        dx = Math.max(-bound.centerX(), Math.min(getWidth() - bound.centerX(), dx));
                        dy = Math.max(-bound.centerY(), Math.min(getHeight() - bound.centerY(), dy));
                    }
                    handlingSticker.matrix.postTranslate(dx, dy);
                    invalidate();
                }
                last.set(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null) {
                    if (currentIcon.iconEvent != null) {
                        currentIcon.iconEvent.onActionUp(this, event);
                    }
                    currentIcon = null;
                } else if (handlingSticker != null && listener != null) {
                    // The release is reported as a drag end or a click depending on moved, and
                    // only when the gesture did not start on an icon.
                    if (moved) {
                        listener.onStickerDragFinished(handlingSticker);
                    } else {
                        listener.onStickerClicked(handlingSticker);
                    }
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface StickerViewListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);
    }
}
