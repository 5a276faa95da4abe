/*
 * Interface for a browser tab page, built on ClientPage. It covers text selection, zoom, pause and
 * resume, loading control, and URL, title, favicon and progress queries. The tab-state runnables
 * read the favicon, title and read-mode flag into their messages.
 */
package com.mx.garralia;

import android.graphics.Bitmap;

import com.mx.braretro.ClientPage;

public abstract interface WebTab extends ClientPage
{
  public abstract void selectText();

  public abstract boolean isSelectTextMode();

  public abstract void zoomIn();

  public abstract void zoomOut();

  public abstract void onPause();

  public abstract void onResume();

  public abstract void stopLoading();

  /**
   * Returns whether this tab takes the given URL.
   */
  public abstract boolean shouldHandleUrl(CharSequence paramCharSequence);

  public abstract String getUrl();

  public abstract String getTitle();

  public abstract Bitmap getFavicon();

  public abstract void setoffline(boolean paramBoolean);

  public abstract void reload();

  /**
   * Returns the current loading progress as an int.
   */
  public abstract int getLoadingProgress();

  public abstract void cancelSelectTextMode();

  public abstract String getAppId();

  public abstract boolean isInReadMode();
}
