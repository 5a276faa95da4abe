/*
 * Parser driver that holds exactly one of two sinks, fixed by the constructor: a streaming
 * XmlParserBase or a DOM ParseCallback, with the other field left null. parse chooses its path by
 * which sink is set. Both paths let IOException through and report malformed XML as
 * XmlPullParserException, so callers handle the same pair of exceptions either way.
 */
package com.mx.braretro.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses an XML stream for either a pull parser or a document callback, whichever it was
 * built with.
 */
public class StreamCallback {

    private final XmlParserBase parser;
    private final ParseCallback callback;

    public StreamCallback(XmlParserBase parser) {
        this.parser = parser;
        this.callback = null;
    }

    public StreamCallback(ParseCallback callback) {
        this.parser = null;
        this.callback = callback;
    }

    /**
     * Reads the stream to its end. A pull parser gets each event in turn; a document callback
     * gets the parsed Document. The stream is not closed.
     */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        if (parser != null) {
            XmlPullParser pull = Xml.newPullParser();
            // A null encoding lets the pull parser detect it from the declaration or the bytes.
            pull.setInput(in, null);
            int event = pull.getEventType();
            // The loop stops on END_DOCUMENT before dispatching it, so the handler gets every
            // event except that one.
            while (event != XmlPullParser.END_DOCUMENT) {
                parser.parseElement(pull, event);
                event = pull.next();
            }
        } else {
            Document doc;
            try {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            } catch (IOException e) {
                // IO failures are rethrown unchanged so the wrapping below does not catch them.
                throw e;
            } catch (Exception e) {
                // Builder configuration and SAX errors are wrapped, with the original kept as the
                // cause.
                throw new XmlPullParserException(e.getMessage(), null, e);
            }
            callback.parse(doc);
        }
    }
}
