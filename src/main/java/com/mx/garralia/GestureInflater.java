/*
 * Fills a caller's list with GestureEntry objects from one of two XML sources, chosen by whether
 * the user's gesture file exists. Both sources go through read, which walks every event and builds
 * one entry per gesture start tag. The packaged source resolves its attributes through the
 * GestureInflater styleable, while the user's file has them read as plain text.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Reads the gestures. The user's own gestures are kept in the file GestureManager.gesturesDir
 * (MxGestures in the storage path); while it does not exist the gestures packaged in
 * R.xml.gestureconfig are read. Both hold a gesture_config element of gesture elements with the
 * attributes strokes (a direction string such as "D-R", see MxGestureHandler), id (the command)
 * and title. In the user's file id is the command number.
 */
final class GestureInflater {

    private final Context context;

    GestureInflater(Context context) {
        this.context = context;
    }

    final void inflate(List<GestureEntry> gestures) {
        File file = GestureManager.gesturesDir;
        try {
            // isFile is false both when the file is missing and when the path is a directory; in
            // either case the packaged gestures are read.
            if (file.isFile()) {
                InputStream in = new FileInputStream(file);
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(in, "UTF-8");
                    read(parser, false, gestures);
                } finally {
                    in.close();
                }
            } else {
                XmlResourceParser parser = context.getResources().getXml(R.xml.gestureconfig);
                try {
                    read(parser, true, gestures);
                } finally {
                    parser.close();
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void read(XmlPullParser parser, boolean packaged, List<GestureEntry> gestures)
            throws XmlPullParserException, IOException {
        // Example: a gesture_config element with two gesture children yields two entries; the
        // gesture_config tag itself and all end tags are skipped.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG || !parser.getName().equals("gesture")) {
                continue;
            }
            GestureEntry entry = new GestureEntry();
            if (packaged) {
                TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser),
                        R.styleable.GestureInflater);
                entry.gesture = a.getString(R.styleable.GestureInflater_strokes);
                // getResourceId gives -1 when the id attribute is missing, so a packaged entry
                // carries either a resource id or -1.
                entry.commandId = a.getResourceId(R.styleable.GestureInflater_id, -1);
                entry.title = a.getString(R.styleable.GestureInflater_title);
                a.recycle();
            } else {
                entry.gesture = parser.getAttributeValue(null, "strokes");
                // parseInt throws NumberFormatException for a missing or non-numeric id, and
                // inflate's catches, which cover only parser and I/O errors, do not handle it.
                entry.commandId = Integer.parseInt(parser.getAttributeValue(null, "id"));
                entry.title = parser.getAttributeValue(null, "title");
            }
            gestures.add(entry);
        }
    }
}
