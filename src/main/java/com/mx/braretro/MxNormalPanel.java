/*
 * Side panel built from a layout with three sections, top, middle and bottom, chosen by the
 * numbers 0, 1 and 2. Views added through addToSection get a click listener that carries this
 * panel and the given id; the panel keeps the CommandHandler. addToBody adds to the middle section
 * without attaching a listener.
 */
package com.mx.braretro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mx.garralia.kochava.R;

public class MxNormalPanel extends LinearLayout
{
    CommandHandler commandHandler;
    private ViewGroup topSection;
    private ViewGroup middleSection;
    private ViewGroup bottomSection;

    public MxNormalPanel(Context context, CommandHandler handler)
    {
        super(context);
        View content = View.inflate(context, R.layout.mx_side_panel_normal, null);
        topSection = (ViewGroup) content.findViewById(R.id.section1);
        middleSection = (ViewGroup) content.findViewById(R.id.section2);
        bottomSection = (ViewGroup) content.findViewById(R.id.section3);
        commandHandler = handler;
        // The inflated layout becomes the panel's single child and fills it.
        addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final void addToSection(View view, ViewGroup.LayoutParams params,
            int section, int id)
    {
        ViewGroup sectionView = getSection(section);
        sectionView.addView(view, params);
        // The listener gets this panel and the id argument, not the view's own id.
        view.setOnClickListener(new MxNormalPanelClickListener(this, id));
    }

    public final ImageButton createButton(int id)
    {
        // The id serves both as the view id and as the image resource, so it must name a drawable.
        ImageButton btn = new ImageButton(getContext());
        btn.setId(id);
        btn.setImageResource(id);
        btn.setBackgroundResource(R.drawable.btn_normal);
        return btn;
    }

    /**
     * State 0 dims the button to alpha 100 of 255 and disables it without hiding it; 1 makes it
     * visible, fully opaque and enabled; any other value changes nothing.
     */
    public static void setButtonState(ImageButton btn, int state)
    {
        if (state == 0)
        {
            btn.setAlpha(100);
            btn.setEnabled(false);
            btn.setFocusable(false);
        }
        else if (state == 1)
        {
            btn.setVisibility(View.VISIBLE);
            btn.setAlpha(255);
            btn.setFocusable(true);
            btn.setEnabled(true);
        }

    }

    private ViewGroup getSection(int section)
    {
        ViewGroup sectionView = null;
        if (section == 0)
        {
            sectionView = topSection;
        }
        else if (section == 1)
        {
            sectionView = middleSection;
        }
        else if (section == 2)
        {
            sectionView = bottomSection;
        }
        else
        {
            // Any section number other than 0, 1 or 2 throws here, so addToSection fails at once
            // on a bad number.
            throw new IllegalStateException("it's not support");
        }
        return sectionView;
    }

    public final void addToBody(View view, ViewGroup.LayoutParams params)
    {
        ViewGroup section = getSection(1);
        section.addView(view, params);
    }
}
