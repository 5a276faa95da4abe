/*
 * Quick-dial reader tile built as a FrameLayout. It inflates reader_flip_view into itself and
 * keeps references to its flipper, icon, thumbnail, title, subtitle, message, progress and action
 * views, for the owning client view to update. Dragging is allowed or blocked through one flag
 * that isDraggable reads.
 */
package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mx.garralia.R;
import com.mx.garralia.navigation.Draggable;

final class ReaderFlipLayout
        extends FrameLayout
        implements Draggable {
    final MxReaderQuickdialClientView owner;
    public boolean loading = false;
    /**
     * Backs isDraggable; it stays true until setDraggable(false) is called.
     */
    public boolean enabled = true;

    public ImageView actionIcon;
    RelativeLayout controlsLayout;
    ImageView iconView;
    TextView messageView;
    ProgressBar progressBar;
    public String title;
    TextView subtitleView;
    ViewFlipper flipper;
    ImageView thumbView;
    TextView titleView;

    public ReaderFlipLayout(MxReaderQuickdialClientView paramMxReaderQuickdialClientView, Context paramContext) {
        super(paramContext);
        owner = paramMxReaderQuickdialClientView;
        // Inflating with this as the root attaches the layout's children directly to the frame, so
        // the lookups below find them.
        View.inflate(getContext(), R.layout.reader_flip_view, this);
        // The frame's drawable state follows its children, so a pressed or focused child marks the
        // whole tile.
        setAddStatesFromChildren(true);
        flipper = ((ViewFlipper) findViewById(R.id.flipper));
        iconView = ((ImageView) findViewById(R.id.rss_icon));
        thumbView = ((ImageView) findViewById(R.id.thumbnail_view));
        controlsLayout = ((RelativeLayout) findViewById(R.id.controls_layout));
        titleView = ((TextView) findViewById(R.id.rss_title));
        subtitleView = ((TextView) findViewById(R.id.rss_subtitle));
        progressBar = ((ProgressBar) findViewById(R.id.reader_tile_progress));
        actionIcon = ((ImageView) findViewById(R.id.action_icon));
        messageView = ((TextView) findViewById(R.id.message_view));
    }

    @Override
    public final boolean isDraggable() {
        return enabled;
    }

    public final void setDraggable(boolean paramBoolean) {
        enabled = paramBoolean;
    }
}
