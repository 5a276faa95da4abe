package com.mx.braretro;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mx.garralia.webutil.NetworkUtils;
import com.mx.garralia.util.DebugLog;

public class MxMenuImpl$MenuConatiner extends FrameLayout
    {
        private int offsetX;
        private int offsetY;
        private boolean laidOut;
        final MxMenuImpl owner;

        public MxMenuImpl$MenuConatiner(MxMenuImpl owner, Context context)
        {
            super(context);
            this.owner = owner;
            NetworkUtils.configureView(this);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev)
        {
            String l = "ev=" + ev;
            DebugLog.verbose();
            return super.dispatchTouchEvent(ev);
        }

        @Override
        protected void dispatchDraw(Canvas canvas)
        {
            super.dispatchDraw(canvas);

            // dim overlay drawn over the children
            int alpha = MxMenuImpl.scrimAlpha << 24;
            canvas.drawColor(alpha);
        }

        public final void setOffset(int x, int y)
        {
            offsetX = x;
            offsetY = y;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right,
                int bottom)
        {
            super.onLayout(changed, left, top, right, bottom);
            if (!laidOut && getChildCount() > 0)
            {
                View v = getChildAt(0);
                int width = v.getWidth();
                int height = v.getHeight();
                v.layout(offsetX, offsetY, offsetX + width, offsetY + height);
                laidOut = false;
            }
        }
    }
