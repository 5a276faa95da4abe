package com.mx.braretro.xml;

import org.xmlpull.v1.XmlPullParser;

/**
 * Base of pull parsers. StreamCallback reads the stream and hands every event to parseElement.
 */
public abstract class XmlParserBase {

    /**
     * Called once for each event, START_DOCUMENT included, END_DOCUMENT not; the parser stands
     * on that event.
     */
    public abstract void parseElement(XmlPullParser parser, int event);
}
