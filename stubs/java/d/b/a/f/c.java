// Stand-in for Croppy's crop screen theme (shortened name d.b.a.f.c): holds the accent colour.
package d.b.a.f;

public final class c {
    public final int accentColorRes;

    public c(int accentColorRes) {
        this.accentColorRes = accentColorRes;
    }
}
