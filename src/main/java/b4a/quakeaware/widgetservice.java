package b4a.quakeaware;

// The widget module: the files name it only as a field's type.
public class widgetservice {
}
