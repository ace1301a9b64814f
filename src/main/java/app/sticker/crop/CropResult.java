/*
 * Parcelable wrapper for the cropped image's uri, so it can travel in an Intent back from the crop
 * screen.
 */
package app.sticker.crop;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What CropImageActivity returns: the uri of the cropped image.
 */
public class CropResult implements Parcelable {
    public final Uri uri;

    public CropResult(Uri uri) {
        this.uri = uri;
    }

    protected CropResult(Parcel in) {
        // Uri's class loader is passed so the parcelled Uri can be rebuilt; this read must mirror
        // writeParcelable in writeToParcel.
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CropResult> CREATOR = new Creator<CropResult>() {
        @Override
        public CropResult createFromParcel(Parcel in) {
            return new CropResult(in);
        }

        @Override
        public CropResult[] newArray(int size) {
            return new CropResult[size];
        }
    };
}
