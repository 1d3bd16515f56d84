// Stand-in for B4A's HttpUtils2 service. The app names it only as a field's type; httpjob does the downloads.
package anywheresoftware.b4a.samples.httputils2;

public class httputils2service {
}
