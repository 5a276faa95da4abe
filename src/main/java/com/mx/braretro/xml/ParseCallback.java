/*
 * Abstract DOM consumer that StreamCallback calls once per stream, after the Document is built.
 */
package com.mx.braretro.xml;

import org.w3c.dom.Document;

/**
 * Receives a whole XML document that StreamCallback has parsed into a DOM.
 */
public abstract class ParseCallback {

    public abstract void parse(Document doc);
}
