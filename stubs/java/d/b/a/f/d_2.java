// Stand-in for Croppy's storage type (shortened name d.b.a.f.d_2): where the cropped picture is written.
package d.b.a.f;

public enum d_2 {
    // The cropped picture goes to a new file in the app's cache dir.
    CACHE
}
