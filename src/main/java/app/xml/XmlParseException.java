package app.xml;

import org.xml.sax.SAXException;

/**
 * Signals an error while parsing XML.
 */
public class XmlParseException extends SAXException {
    /**
     * Both constructors are package-private, so only code in app.xml creates these exceptions.
     */
    XmlParseException(String message) {
        super(message);
    }

    XmlParseException(String message, Exception cause) {
        super(message, cause);
    }
}
