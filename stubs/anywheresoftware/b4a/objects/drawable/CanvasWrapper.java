// Stand-in for B4A's Canvas object (and its nested Bitmap object): an android.graphics.Canvas drawing on a bitmap.
package anywheresoftware.b4a.objects.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.OutputStream;

public class CanvasWrapper {
    public Canvas canvas;

    public void Initialize2(Bitmap bitmap) {
        canvas = new Canvas(bitmap);
    }

    public static class BitmapWrapper {
        private Bitmap bitmap;

        public void InitializeMutable(int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        public void WriteToStream(OutputStream out, int quality, Bitmap.CompressFormat format) {
            bitmap.compress(format, quality, out);
        }

        public Bitmap getObject() {
            return bitmap;
        }

        public void setObject(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
}
