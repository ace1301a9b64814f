/*
 * Parcelable crop settings: a flag and an aspect ratio defaulting to 1:1, written and read as
 * three ints in one fixed order.
 */
package app.sticker.crop;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How CropImageActivity crops: with fixAspectRatio, to the aspectX:aspectY ratio.
 */
public class CropOptions implements Parcelable {
    public boolean fixAspectRatio;
    public int aspectX = 1;
    public int aspectY = 1;

    public CropOptions() {
    }

    /** Reduces the ratio to its lowest terms, so 18:32 becomes 9:16. */
    public void normalize() {
        int a = Math.abs(aspectX);
        int b = Math.abs(aspectY);
        // Euclid's algorithm on the absolute values: 18,32 → 32,18 → 18,14 → 14,4 → 4,2 → 2,0,
        // leaving a as the divisor 2.
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        // A divisor of 1 means the ratio is already reduced. A divisor of 0 arises only when both
        // sides are 0, and this check keeps anything from being divided by it. Signs survive
        // because only the divisor was made positive.
        if (a > 1) {
            aspectX /= a;
            aspectY /= a;
        }
    }

    protected CropOptions(Parcel in) {
        fixAspectRatio = in.readInt() != 0;
        aspectX = in.readInt();
        aspectY = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fixAspectRatio ? 1 : 0);
        dest.writeInt(aspectX);
        dest.writeInt(aspectY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CropOptions> CREATOR = new Creator<CropOptions>() {
        @Override
        public CropOptions createFromParcel(Parcel in) {
            return new CropOptions(in);
        }

        @Override
        public CropOptions[] newArray(int size) {
            return new CropOptions[size];
        }
    };
}
