package maa.rallador_vaporwave_wallpapers.Utils.better_text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that can outline its letters with a stroke (the border) and fill them with a
 * picture (the foreground drawable) instead of a plain colour.
 */
public class MagicTextView extends AppCompatTextView {
    private static final Paint.Join[] JOINS = {Paint.Join.MITER, Paint.Join.BEVEL, Paint.Join.ROUND};

    private float strokeWidth;
    private int strokeColor;
    private Paint.Join strokeJoin = Paint.Join.MITER;
    private Drawable foregroundDrawable;
    /** Set while onDraw swaps colours, so the swaps do not ask for another layout or draw. */
    private boolean frozen;

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A border is a stroke of the given width and colour around the letters. */
    public void setBorder(float width, int color) {
        strokeWidth = width;
        strokeColor = color;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /** How stroke corners are joined: 0 miter, 1 bevel, 2 round. */
    public void setStrokeStyle(int style) {
        strokeJoin = JOINS[style];
    }

    public Paint.Join getStrokeJoin() {
        return strokeJoin;
    }

    public void setForegroundDrawable(Drawable drawable) {
        foregroundDrawable = drawable;
    }

    public Drawable getForegroundDrawable() {
        return foregroundDrawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        frozen = true;
        int textColor = getCurrentTextColor();
        Paint paint = getPaint();
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeJoin(strokeJoin);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColor);
        }
        Bitmap texture = foregroundDrawable instanceof BitmapDrawable ? ((BitmapDrawable) foregroundDrawable).getBitmap() : null;
        if (texture != null) {
            paint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        super.onDraw(canvas);
        paint.setShader(null);
        frozen = false;
    }

    @Override
    public void invalidate() {
        if (!frozen) {
            super.invalidate();
        }
    }

    @Override
    public void requestLayout() {
        if (!frozen) {
            super.requestLayout();
        }
    }
}
