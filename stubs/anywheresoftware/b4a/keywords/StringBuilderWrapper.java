// Stand-in for B4A's StringBuilder: the text of an element, as the SAX parser hands it on.
package anywheresoftware.b4a.keywords;

public class StringBuilderWrapper {
    private final StringBuilder sb;

    public StringBuilderWrapper(StringBuilder sb) {
        this.sb = sb;
    }

    public String ToString() {
        return sb.toString();
    }
}
