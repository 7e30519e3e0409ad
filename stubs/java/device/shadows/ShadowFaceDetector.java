// Stand-in for the device's native face finder behind android.media.FaceDetector (the FFTEm
// library), which the JVM host lacks: a Robolectric shadow of FaceDetector's native part. It finds
// the skin-toned regions of the picture and reports each as a face, its eyes being the dark spots in
// the region's upper part. FaceDetector's own Java code (size checks, making the Face objects) runs
// as on a device.
package device.shadows;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.FaceDetector;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(FaceDetector.class)
public class ShadowFaceDetector {

    // The skin tone looked for, and how far each channel of a skin pixel may be from it
    private static final int SKIN = 0xE0AC69;
    private static final int SKIN_TOLERANCE = 24;
    // Eyes are darker than this in every channel
    private static final int DARK = 90;
    // A region smaller than this share of the picture is not a face
    private static final float MIN_SHARE = 0.005f;

    // The faces of the last picture: mid point x, y, eyes distance, confidence
    private final List<float[]> found = new ArrayList<>();

    /** The finder is always there, so FaceDetector counts as initialised. */
    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(FaceDetector.class, "sInitialized", true);
    }

    @Implementation
    protected int fft_initialize(int width, int height, int maxFaces) {
        return 0;
    }

    /** Finds the skin-toned regions of [bitmap] (4-connected, on a grid of about 120 cells a side). */
    @Implementation
    protected int fft_detect(Bitmap bitmap) {
        found.clear();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int step = Math.max(1, Math.min(w, h) / 120);
        int gw = (w + step - 1) / step, gh = (h + step - 1) / step;
        boolean[] seen = new boolean[gw * gh];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int start = 0; start < gw * gh; start++) {
            if (seen[start] || !isSkin(pixels[(start / gw) * step * w + (start % gw) * step])) continue;
            // Flood the region from here, keeping its cell count and bounding box
            int count = 0, x0 = gw, y0 = gh, x1 = 0, y1 = 0;
            seen[start] = true;
            queue.add(start);
            while (!queue.isEmpty()) {
                int cell = queue.poll(), cx = cell % gw, cy = cell / gw;
                count++;
                x0 = Math.min(x0, cx); x1 = Math.max(x1, cx); y0 = Math.min(y0, cy); y1 = Math.max(y1, cy);
                int[][] next = {{cx - 1, cy}, {cx + 1, cy}, {cx, cy - 1}, {cx, cy + 1}};
                for (int[] n : next) {
                    if (n[0] < 0 || n[1] < 0 || n[0] >= gw || n[1] >= gh) continue;
                    int c = n[1] * gw + n[0];
                    if (!seen[c] && isSkin(pixels[n[1] * step * w + n[0] * step])) {
                        seen[c] = true;
                        queue.add(c);
                    }
                }
            }
            if ((float) count * step * step >= MIN_SHARE * w * h) {
                addFace(pixels, w, x0 * step, y0 * step, (x1 + 1) * step, (y1 + 1) * step, count * step * step);
            }
        }
        return found.size();
    }

    /**
     * Reports the region in the box as a face. The eyes are the dark spots with skin on all four
     * sides in the box's upper two thirds, left and right of its middle; without them they are
     * guessed from the box. Confidence is the share of the box the region fills, halved without
     * eyes.
     */
    private void addFace(int[] pixels, int w, int x0, int y0, int x1, int y1, int area) {
        x1 = Math.min(x1, w);
        y1 = Math.min(y1, pixels.length / w);
        int bottom = y0 + (y1 - y0) * 2 / 3;
        int middle = (x0 + x1) / 2;
        // How far from an eye's pixel the skin around it is looked for
        int r = Math.max(2, (x1 - x0) / 12);
        float[] left = new float[3], right = new float[3];
        for (int y = y0 + r; y < Math.min(bottom, y1 - r); y++) {
            for (int x = x0 + r; x < x1 - r; x++) {
                int p = pixels[y * w + x];
                if (Color.red(p) < DARK && Color.green(p) < DARK && Color.blue(p) < DARK
                        && isSkin(pixels[y * w + x - r]) && isSkin(pixels[y * w + x + r])
                        && isSkin(pixels[(y - r) * w + x]) && isSkin(pixels[(y + r) * w + x])) {
                    float[] eye = x < middle ? left : right;
                    eye[0] += x; eye[1] += y; eye[2]++;
                }
            }
        }
        float fill = Math.min(1f, area / (float) ((x1 - x0) * (y1 - y0)));
        float[] face;
        if (left[2] > 0 && right[2] > 0) {
            float lx = left[0] / left[2], ly = left[1] / left[2], rx = right[0] / right[2], ry = right[1] / right[2];
            face = new float[] {(lx + rx) / 2, (ly + ry) / 2, (float) Math.hypot(rx - lx, ry - ly), fill};
        } else {
            face = new float[] {middle, y0 + (y1 - y0) * 0.4f, (x1 - x0) * 0.4f, fill / 2};
        }
        found.add(face);
    }

    /** Fills [face] with the [index]th face found. */
    @Implementation
    protected void fft_get_face(FaceDetector.Face face, int index) {
        float[] f = found.get(index);
        ReflectionHelpers.setField(face, "mMidPointX", f[0]);
        ReflectionHelpers.setField(face, "mMidPointY", f[1]);
        ReflectionHelpers.setField(face, "mEyesDist", f[2]);
        ReflectionHelpers.setField(face, "mConfidence", f[3]);
    }

    @Implementation
    protected void fft_destroy() {
    }

    private static boolean isSkin(int pixel) {
        return Math.abs(Color.red(pixel) - Color.red(SKIN)) <= SKIN_TOLERANCE
                && Math.abs(Color.green(pixel) - Color.green(SKIN)) <= SKIN_TOLERANCE
                && Math.abs(Color.blue(pixel) - Color.blue(SKIN)) <= SKIN_TOLERANCE;
    }
}
