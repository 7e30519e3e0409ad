// Stand-in for Croppy's crop request (shortened name d.b.a.f.a.a_2): the picture to crop, the request
// code, the storage type and the theme, passed to CroppyActivity as a parcelable extra.
package d.b.a.f.a;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import d.b.a.f.c;
import d.b.a.f.d_2;

public final class a_2 implements Parcelable {
    public final Uri sourceUri;
    public final int requestCode;
    public final d_2 storageType;
    public final c theme;

    // excludedRatios is not kept: the stand-in crops freely, with no aspect ratios to exclude.
    public a_2(Uri sourceUri, int requestCode, d_2 storageType, List excludedRatios, c theme) {
        this.sourceUri = sourceUri;
        this.requestCode = requestCode;
        this.storageType = storageType;
        this.theme = theme;
    }

    /** The request code the crop result comes back with. */
    public int d() {
        return requestCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(sourceUri, flags);
        dest.writeInt(requestCode);
        dest.writeString(storageType.name());
        dest.writeInt(theme.accentColorRes);
    }

    public static final Creator<a_2> CREATOR = new Creator<a_2>() {
        @Override
        public a_2 createFromParcel(Parcel in) {
            Uri uri = in.readParcelable(Uri.class.getClassLoader());
            int requestCode = in.readInt();
            d_2 storageType = d_2.valueOf(in.readString());
            return new a_2(uri, requestCode, storageType, null, new c(in.readInt()));
        }

        @Override
        public a_2[] newArray(int size) {
            return new a_2[size];
        }
    };
}
