// Stand-in for B4A's SaxParser: a namespace-aware SAX parse that raises <prefix>_EndElement for each closed element,
// with Parents holding the local names of the open elements above it.
package anywheresoftware.b4a.objects;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.collections.List;

public class SaxParser {
    public List Parents;
    private BA ba;

    public void Initialize(BA ba) {
        this.ba = ba;
        Parents = new List();
        Parents.Initialize();
    }

    public void Parse(InputStream in, final String eventPrefix) throws Exception {
        Parents.Initialize();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(in, new DefaultHandler() {
            private final StringBuilder text = new StringBuilder();

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // No StartElement event is raised here, unlike B4A's SaxParser, which raises one
                // with the attributes.
                Parents.Add(localName);
                text.setLength(0);
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                text.append(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                Parents.getObject().remove(Parents.getSize() - 1);
                ba.raiseEvent(null, eventPrefix + "_endelement", uri, localName, new StringBuilderWrapper(text));
                text.setLength(0);
            }
        });
    }
}
