/*
 * Reads a menu XML resource and turns each item element into a menu entry. The first start tag
 * must be menu, or a RuntimeException names the tag found. After it, item elements call
 * menu.createItem, any other element is skipped until its closing tag, and the closing menu tag
 * ends the walk. XML and IO errors are printed and swallowed, leaving whatever items were already
 * created, and the parser is closed in every case.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;

import com.mx.garralia.kochava.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MxMenuInflater {


private Context context;

public MxMenuInflater(Context context) {
    this.context = context;

}

    public final void inflate(int id, com.mx.braretro.MxListPopup menu) {

    XmlResourceParser parser = null;
    try {
        parser = context.getResources().getLayout(id);
        AttributeSet attrs = Xml.asAttributeSet(parser);
        String tag_name;
        int event = parser.getEventType();
        // our start tag.
        do {
            if (event == XmlPullParser.START_TAG) {
                tag_name = parser.getName();
                if (tag_name.equals("menu")) {
                    event = parser.next();
                    break;
                } else throw new RuntimeException("Expecting gesture_config, got ".concat(tag_name));
            }
            event = parser.next();
        } while (event != XmlPullParser.END_DOCUMENT);
        boolean we_are_skip = false;
        String skip_tag = null;
        boolean completed = false;
        while (!completed) {
            switch (event) {
                default:
                    break;
                // 2, 3 and 1 are XmlPullParser's START_TAG, END_TAG and END_DOCUMENT.
                case 2:
                    // NODE START
                    if (!we_are_skip) {
                        tag_name = parser.getName();
                        if (tag_name.equals("item")) {
                            // Styleable index 0 holds the id, 1 the title and 2 the icon; a
                            // missing id becomes -1, and a missing title or icon comes back null.
                            TypedArray item_attrs = context.obtainStyledAttributes(attrs, R.styleable.MxMenu);
                            String i_name = item_attrs.getString(1);
                            int item_id = item_attrs.getResourceId(0, -1);
                            Drawable drawable = item_attrs.getDrawable(2);
                            menu.createItem(i_name, drawable, item_id);

                            item_attrs.recycle();
                        } else {

                            we_are_skip = true;
                            skip_tag = tag_name;
                        }
                    }
                    break;
                case 3:
                    // NODE END...
                    String s = parser.getName();

                    if (we_are_skip && s.equals(skip_tag)) {
                        skip_tag = null;
                        we_are_skip = false;
                    } else if (s.equals("item")) {
                        // nothing to do for a closing item tag
                    } else {
                        if (s.equals("menu"))
                            completed = true;
                    }
                    break;
                case 1:
                    // Reaching the end before the closing menu tag raises a RuntimeException; the
                    // catches below don't handle it, but the finally block still closes the
                    // parser.
                    throw new RuntimeException("Unexpected end of document");

            }
            event = parser.next();
        }


    } catch (XmlPullParserException e1) {
        e1.printStackTrace();

    } catch (IOException e1) {
        e1.printStackTrace();

    } finally {
        if (parser != null) parser.close();

    }

}

}
