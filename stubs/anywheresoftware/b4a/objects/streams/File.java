// Stand-in for B4A's File: the app's folders (the assets folder included) and the file calls this app makes.
package anywheresoftware.b4a.objects.streams;

import android.os.Environment;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Properties;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;

public class File {
    private static final String ASSETS = "AssetsDir";

    public static String getDirInternal() {
        return BA.applicationContext.getFilesDir().toString();
    }

    public static String getDirDefaultExternal() {
        return BA.applicationContext.getExternalFilesDir(null).toString();
    }

    public static String getDirRootExternal() {
        return Environment.getExternalStorageDirectory().toString();
    }

    public static String getDirAssets() {
        return ASSETS;
    }

    /**
     * Checks the disk only, so a name under getDirAssets() gives false here, unlike B4A, whose
     * File.Exists looks inside the app's assets for that folder.
     */
    public static boolean Exists(String dir, String name) {
        return new java.io.File(dir, name).exists();
    }

    private static InputStream open(String dir, String name) throws IOException {
        return dir.equals(ASSETS) ? BA.applicationContext.getAssets().open(name) : new FileInputStream(new java.io.File(dir, name));
    }

    public static InputStreamWrapper OpenInput(String dir, String name) throws IOException {
        InputStreamWrapper in = new InputStreamWrapper();
        in.stream = open(dir, name);
        return in;
    }

    public static OutputStreamWrapper OpenOutput(String dir, String name, boolean append) throws IOException {
        new java.io.File(dir).mkdirs();
        OutputStreamWrapper out = new OutputStreamWrapper();
        out.stream = new FileOutputStream(new java.io.File(dir, name), append);
        return out;
    }

    public static void WriteString(String dir, String name, String text) throws IOException {
        OutputStreamWrapper out = OpenOutput(dir, name, false);
        Writer w = new OutputStreamWriter(out.stream, "UTF-8");
        w.write(text);
        w.close();
    }

    // A map is kept as a properties file.
    public static Map ReadMap(String dir, String name) throws IOException {
        Properties p = new Properties();
        InputStream in = open(dir, name);
        p.load(new java.io.InputStreamReader(in, "UTF-8"));
        in.close();
        Map m = new Map();
        m.Initialize();
        m.getObject().putAll(p);
        return m;
    }

    public static void WriteMap(String dir, String name, Map map) throws IOException {
        Properties p = new Properties();
        for (java.util.Map.Entry<Object, Object> e : map.getObject().entrySet())
            p.setProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        OutputStreamWrapper out = OpenOutput(dir, name, false);
        p.store(new OutputStreamWriter(out.stream, "UTF-8"), null);
        out.Close();
    }

    public static void Copy(String dirSource, String fileSource, String dirTarget, String fileTarget) throws IOException {
        InputStream in = open(dirSource, fileSource);
        OutputStreamWrapper out = OpenOutput(dirTarget, fileTarget, false);
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.stream.write(buffer, 0, n);
        in.close();
        out.Close();
    }

    public static class InputStreamWrapper {
        InputStream stream;

        public InputStream getObject() {
            return stream;
        }

        public void Close() throws IOException {
            stream.close();
        }
    }

    public static class OutputStreamWrapper {
        OutputStream stream;

        public OutputStream getObject() {
            return stream;
        }

        public void Close() throws IOException {
            stream.close();
        }
    }
}
