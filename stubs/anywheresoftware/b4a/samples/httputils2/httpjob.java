// Stand-in for B4A's HttpUtils2 HttpJob: a real HTTP GET off the main thread, then the target module's JobDone on it.
package anywheresoftware.b4a.samples.httputils2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

public class httpjob {
    public boolean _success;
    private BA ba;
    private String name;
    private Object target;
    private byte[] response;

    public String _initialize(BA ba, String name, Object target) {
        this.name = name;
        this.ba = ba;
        this.target = target;
        return "";
    }

    public String _download(final String link) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    InputStream in = new URL(link).openStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; )
                        out.write(buffer, 0, n);
                    in.close();
                    response = out.toByteArray();
                    _success = true;
                } catch (Exception e) {
                    // A failure is only logged; B4A's HttpJob also keeps its text in ErrorMessage,
                    // absent here.
                    BA.LogInfo("Job " + name + " failed: " + e);
                    _success = false;
                }
                try {
                    Common.CallSubDelayed2(ba, target, "JobDone", httpjob.this);
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
        return "";
    }

    public String _getstring() throws java.io.UnsupportedEncodingException {
        return new String(response, "UTF-8");
    }

    public String _release() {
        response = null;
        return "";
    }
}
