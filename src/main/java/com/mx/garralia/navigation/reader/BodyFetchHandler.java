/*
 * Runs on the reader's worker looper and downloads the body of each ReaderItem sent to it, once
 * per item id. A non-empty body is wrapped with the current font size, stored on the item and in
 * the news database, and the view is told with message 0. An empty download marks the item for
 * retry and sends message 1.
 */
package com.mx.garralia.navigation.reader;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mx.garralia.webutil.FileDownloader;
import com.mx.garralia.util.DebugLog;

import java.util.ArrayList;

final class BodyFetchHandler extends Handler
{
	final BaseReaderClientView view;
	/**
	 * Holds the ids that are already fetched or in progress. An id is removed again when the URL
	 * or body is empty, so a later retry can fetch it. contains is linear in the number of ids.
	 */
	private ArrayList<Integer> seenIds;
	
	public BodyFetchHandler(BaseReaderClientView basereaderclientview, Looper looper)
	{
	    super(looper);
		seenIds = new ArrayList();
		view = basereaderclientview;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
	    ReaderItem item = (ReaderItem)msg.obj;
		
		if(item != null)
		{		
			Integer id = item.id;
			
			if(!seenIds.contains(id))
			{											
				seenIds.add(id);
				String fontSize = ReaderConfig.getFontSize();
				String url = ReaderModeManager.getBodyUrl(item.sectionId, item.id, "normal");
				String tag2 = (new StringBuilder("GetRssBodyHandler:  handleMessage: before-------: itemId: ")).append(item.id).append("  title: ").append(item.title).append(",url=").append(url).toString();
				
				DebugLog.info();
				if (!TextUtils.isEmpty(url)) {												
				    String body = FileDownloader.downloadString(url);
															
					if(!TextUtils.isEmpty(body))							
					{
						String info = ReaderModeManager.buildBody(body, fontSize);
						item.info = info;		
						// Setting parentId to "2" is what ReaderPagerAdapter.notifyDataSetChanged
						// checks before calling addData in the page.
						item.parentId = "2";
						Message message = new Message();
						message.what = 0;
						view.onRssMessage(message);
						
						try							
						{	
							ContentValues contentvalues = new ContentValues();
							contentvalues.put("info_type", "2");
							contentvalues.put("info", info);
							// A failed database write is only logged; the item in memory keeps its
							// new body.
							NewsDbHelper.updateNews(item.id, item.sectionId, contentvalues);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}else{
						seenIds.remove(id);					
						item.showRefreshView = true;
						Message message = new Message();
						message.what = 1;
						view.onRssMessage(message);
					}
				}else{		
					seenIds.remove(id);
				}																		
			}																	
		}																	
	}									
}
