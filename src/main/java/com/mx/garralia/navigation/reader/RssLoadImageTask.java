/*
 * Downloads one image of a reader item into a local file and reports its URL back to the reader
 * view. An image already on disk is reused. Otherwise it is downloaded under a temporary name
 * ending in .mx and renamed only when the download reports success, so failed downloads never take
 * the final name. On success the view gets the local image URL, and on failure a default image for
 * the current font size, through onImageLoaded with the item's count.
 */
package com.mx.garralia.navigation.reader;

import com.mx.garralia.webutil.FileDownloader;
import com.mx.braretro.MxTask;
import com.mx.garralia.util.DebugLog;

import java.io.File;
import java.lang.ref.WeakReference;

final class RssLoadImageTask extends MxTask
{
    public RssLoadImageTask(RssNewsReaderActivity.ReaderForLocalClientView readerforlocalclientview, int id, ReaderItem readeritem, String url, String bitmapUrl)
    {
        super(id);
        owner = readerforlocalclientview;
        item = readeritem;
        imageUrl = url;
        cacheKey = bitmapUrl;
        
        setEnabled(true);
    }
    
    public final void setView(RssNewsReaderActivity.ReaderForLocalClientView secondview)
    {
        // setView must be called before execute runs, because execute reads viewRef.
        viewRef = new WeakReference(secondview);
    }

    @Override
    protected final void execute()
    {
        String tag = (new StringBuilder("RSSLoadImageTask is running,image url=")).append(imageUrl).toString();
        DebugLog.verbose();
        // Raises the priority of whichever thread runs the task.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        if (item == null)
        {
        	return;
        }
        String url = ReaderModeManager.getLocalImagePath(item.sectionId, item.id, imageUrl, cacheKey); 
        File file = new File(url);
        boolean flag = file.exists();
        if (!flag)
        {
            String tempFileName = (new StringBuilder(String.valueOf(url))).append(".mx").toString();
            flag = FileDownloader.download(imageUrl, tempFileName, item.fromUri);
            if (flag)
            {
                (new File(tempFileName)).renameTo(new File(url));
                flag = true;
            }
        }
        // The view is held weakly, so the task does not keep a closed reader alive; once the view
        // has been collected, the result is dropped.
        RssNewsReaderActivity.ReaderForLocalClientView readerforlocalclientview = viewRef.get();
        if (flag)
        {
        	String b = ReaderModeManager.getImageUrl(item.sectionId, item.id, imageUrl, cacheKey);
            if (readerforlocalclientview != null)
            {
            	readerforlocalclientview.onImageLoaded(item.count, imageUrl, b, true);
            }
        }
        else
        {
        	String s1 = ReaderModeManager.getDefaultImageUrl(ReaderConfig.getFontSize());
        	if(null != readerforlocalclientview)
        	{
        		owner.onImageLoaded(item.count, imageUrl, s1, false);
        	}
        }
    }

    private ReaderItem item;
    private WeakReference<RssNewsReaderActivity.ReaderForLocalClientView> viewRef;
    private String imageUrl;
    private String cacheKey;

    final RssNewsReaderActivity.ReaderForLocalClientView owner;
}
