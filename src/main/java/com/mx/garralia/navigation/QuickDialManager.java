/*
 * Single coordinator for quick dials. It merges the downloaded quick dial resource file into the
 * local store, uploads the stored ids to get carousel data and queues icon downloads. itemList
 * holds the items last parsed from the resource file and is shared by sync and icon lookup.
 * updaters holds the listeners that fetch tasks and the init task notify. Preference keys built
 * from user name and region record, per user and region, whether the first import happened, which
 * resource version was applied and whether the user rearranged cells. register queues
 * QuickDialInitTask, which runs these steps in order on the async queue.
 */
package com.mx.garralia.navigation;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mx.account.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.AppSettings;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.webutil.FileDownloader;
import com.mx.garralia.webutil.HttpClient3;
import com.mx.braretro.AsyncQueue;
import com.mx.braretro.MainThreadHandler;
import com.mx.braretro.xml.StreamCallback;
import com.mx.garralia.util.DebugLog;

public final class QuickDialManager {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static QuickDialManager instance;
	/**
	 * Replaced as a whole by mergeRemote each time the resource file is parsed. It is cleared when
	 * the resource region differs from the current region.
	 */
	ArrayList<QuickDialItemData> itemList = new ArrayList<QuickDialItemData>();
	/**
	 * Keyed by the caller's key, so registering again with the same key replaces the earlier
	 * listener.
	 */
	HashMap<String, QuickDialUpdateListener> updaters = new HashMap<String, QuickDialUpdateListener>();

	private QuickDialManager() {
	}

	public static QuickDialManager getInstance() {
		if (QuickDialManager.instance == null) {
			QuickDialManager.instance = new QuickDialManager();
		}

		return QuickDialManager.instance;
	}

	public final void register(Context context, String key,
			QuickDialUpdateListener listener) {
		// Every registration also queues a full init run at the front of the async queue, so each
		// new listener triggers a fresh sync.
		this.updaters.put(key, listener);

		AsyncQueue.getInstance();
		AsyncQueue.postAtFront(new QuickDialInitTask(this, context));
	}

	public final void refreshAsync() {
		AsyncQueue.getInstance();
		AsyncQueue.post(new QuickDialRefreshTask(this));
	}

	/**
	 * Sends one JSON array of {id, version} pairs for the quick dials returned for the current
	 * language, then blocks on the POST. The reply is an array of JSON strings, each parsed by
	 * QuickDialItemData. Each reply item's stored carousel rows are deleted and replaced with its
	 * parsed entries. An empty map sends nothing, and an empty reply changes nothing.
	 */
	protected static void uploadIdList(Context context) {
		AppConfig.init();

		HashMap<Integer, QuickDialItemData> items = QuickDialDao
				.getQuickDialsWithCarousel(AppConfig.getLanguage(context));
		if (items.size() > 0) {
			JSONArray jsonArray = new JSONArray();
			for (Integer key : items.keySet()) {
				QuickDialItemData qd = items.get(key);
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("id", qd.id);
					jsonObj.put("version", qd.version);
				} catch (JSONException e) {
					String msg = "" + e.getMessage();
					DebugLog.error();
				}
				jsonArray.put(jsonObj);
			}

			String idList = jsonArray.toString();
			BasicNameValuePair param = new BasicNameValuePair("idlist", idList);
			String postMsg = "carousel post:" + idList;
			DebugLog.debug();
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(param);
			String result = FileDownloader.post(AppConfig.CAROUSEL_URL, params);

			String responseMsg = "carousel response:" + result;
			DebugLog.debug();

			if (!TextUtils.isEmpty(result)) {
				try {
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); ++i) {
						QuickDialItemData qd = new QuickDialItemData(array.getString(i));

						QuickDialDao.deleteCarouselByQuickDialId(qd.id);

						QuickDialDao.insertCarouselItems(qd.carousel);
					}

					// If parsing fails partway, the items before the failing one have already been
					// replaced in storage.
					return;
				} catch (JSONException e) {
					String msg = "" + e.getMessage();
					DebugLog.error();
				}
			}
		}
	}

	/**
	 * Synchronized so two syncs cannot interleave their reads and writes of itemList and the
	 * store. Nothing happens when the resource region is empty. A region change only clears
	 * itemList and the carousel rows. When the region matches, the file is applied only if
	 * needsUpdate says so, and the version is saved only when the parsed file held items.
	 */
	public final synchronized void syncQuickDials(Context context) {
		HashMap<Integer, QuickDialItemData> mSelectFormAccountHashMap;
		IconRequest iconRequest = null;
		HashMap<String, QuickDialItemData> resources;

		AccountManager.getInstance();
		String username = AccountManager.getAccount().name;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String region = AppConfig.getRegion();

		AppSettings.getInstance();
		String remoteRegion = AppSettings.getResourceRegion(
				"quickdial");

		String regionMsg = "res=" + remoteRegion + ",current=" + region;
		DebugLog.debug();
		if (!TextUtils.isEmpty(remoteRegion)) {
			if (!region.equals(remoteRegion)) {
				DebugLog.debug();

				this.itemList.clear();
				QuickDialDao.deleteAllCarousel();
			} else {
				AppSettings.getInstance();
				int newVersion = AppSettings.getResourceVersion("quickdial", region);
				// Defaults to -1, so before any sync has been saved for this user and region, a
				// resource version of 0 or more counts as newer.
				int version = prefs.getInt("quic_dial_new" + username + region + "ver",
						-1);
				mSelectFormAccountHashMap = QuickDialDao.getQuickDialsByLanguage(AppSettings.getValue("quickdial"));
				String versionMsg = "resVersion=" + newVersion + ",localVersion=" + version;
				DebugLog.info();

				if (!needsUpdate(newVersion, version, mSelectFormAccountHashMap)) {
					DebugLog.info();
				} else {
					this.loadFromFile();

					String parseMsg = "parseQuickDialXMl is working : mQuickDialList.size(): "
							+ this.itemList.size();
					DebugLog.info();
					if (this.itemList.size() > 0) {
						ArrayList<IconRequest> iconRequests = new ArrayList<IconRequest>();
						// A non-empty map means rows from the host-keyed resource format exist,
						// and those are reconciled by URL host in the else branch instead of by
						// id.
						resources = QuickDialDao.getQuickDialsByHost();
						if (resources.isEmpty()) {
							// Set after a successful sync for this user and region, so the
							// insert-everything case below happens at most once unless stored rows
							// are empty and the flag is unset.
							boolean isUpdate = prefs.getBoolean("quic_dial_new" + username + region,
									false);

							String sizeMsg = "local quickdial size="
									+ mSelectFormAccountHashMap.size();
							DebugLog.debug();

							// 新的快速拨号资源转成map
							HashMap<Integer, QuickDialItemData> remoteQuickDialMap = new HashMap<Integer, QuickDialItemData>();
							for (int i = 0; i < this.itemList.size(); i++) {
								QuickDialItemData qd = this.itemList.get(i);
								remoteQuickDialMap.put(qd.id, qd);
							}

							// 删除已经不存在的快速拨号
							Iterator<Integer> iterator = mSelectFormAccountHashMap.keySet().iterator();
							while (iterator.hasNext()) {
								Integer localid = iterator.next();
								// Stored rows missing from the new file are deleted unless the
								// user edited them.
								if (!remoteQuickDialMap.containsKey(localid)
										&& !mSelectFormAccountHashMap.get(localid).userModified) {
									QuickDialDao.deleteById(mSelectFormAccountHashMap.get(localid).resId, true);
								}
							}

							ContentValues values;
							int addCount = 0;
							for (int i = 0; i < this.itemList.size(); i++) {
								QuickDialItemData qd = this.itemList.get(i);

								// First import with nothing stored: every parsed item is inserted
								// as-is, with the position and flags it has in the file.
								if (!isUpdate && mSelectFormAccountHashMap.isEmpty()) {
									QuickDialDao.insertItem(qd);
									String msg = "first add quickdial:" + qd.title + ",id="
											+ qd.id + ",top = " + qd.align + ",pos="
											+ qd.position;
									DebugLog.info();
								} else if (mSelectFormAccountHashMap.containsKey(qd.id)) {
									QuickDialItemData dbQd = mSelectFormAccountHashMap.get(qd.id);
									if (!dbQd.userModified) {
										// A deleted row is revived only when the new title
										// differs, and it then moves after the current last
										// position.
										if (dbQd.deleted && !dbQd.title.equalsIgnoreCase(qd.title)) {
											qd.deleted = false;
											qd.position = QuickDialDao.getMaxPosition() + 1;
										}

										if (!TextUtils.isEmpty(qd.url)
												&& !TextUtils.isEmpty(qd.title)) {
											QuickDialDao.updateItem(qd, dbQd.resId, !this.isModified());
										}

										// A changed icon URL clears the stored icon and queues a
										// download for that row. An empty new URL keeps the old
										// icon.
										if (!TextUtils.isEmpty(qd.iconUrl) && !qd.iconUrl
												.equals(dbQd.iconUrl)) {
											values = new ContentValues();
											values.putNull("icon");
											QuickDialDao.updateById(values, dbQd.resId);
											iconRequest = new IconRequest(
													dbQd.resId, qd.iconUrl);
											iconRequests.add(iconRequest);
										}

										String msg = "update quickdial:" + qd.title + ",id="
												+ qd.id + ",top = " + qd.align + ",sort="
												+ qd.sort + ",pos=" + qd.position;
										DebugLog.info();
									}
								} else {
									// If the user has rearranged cells, "top" items take positions
									// 0, 1, 2 in list order and others go after the current
									// maximum. Otherwise each keeps its list index. Flag 1 marks
									// all of these as newly added.
									if (this.isModified()) {
										if ("top".equals(qd.align)) {
											qd.position = addCount++;
										} else {
											qd.position = QuickDialDao.getMaxPosition() + 1;
										}
									} else {
										qd.position = i;
									}
									qd.flag = 1;

									QuickDialDao.insertItemWithFlag(qd, true);
									String msg = "add new quickdial:" + qd.title + ",id=" + qd.id
											+ ",top = " + qd.align + ",sort=" + qd.sort
											+ ",pos=" + qd.position;
									DebugLog.info();
								}
							}
						} else {
							DebugLog.debug();
							Iterator<Map.Entry<String, QuickDialItemData>> iterator4 = resources.entrySet()
									.iterator();
							while (iterator4.hasNext()) {
								Map.Entry<String, QuickDialItemData> entry = iterator4.next();
								String host = entry.getKey();
								QuickDialItemData resourceQd = entry.getValue();

								boolean hasNew = false;
								int i = 0;
								// The first new item whose URL host equals the stored host takes
								// over that row, keeping its deleted state. A null host never
								// matches.
								while (i < this.itemList.size()) {
									QuickDialItemData newData = this.itemList.get(i);
									String uri2 = Uri.parse(newData.url).getHost();
									if (uri2 == null || !uri2.equals(host)) {
										i++;
									} else {
										newData.deleted = resourceQd.deleted;
										QuickDialDao.updateItem(newData, resourceQd.resId, false);
										iconRequest = new IconRequest(resourceQd.resId, newData.iconUrl);
										iconRequests.add(iconRequest);
										hasNew = true;
										String msg = "update old quickdial resource " + resourceQd.title
												+ ",new id=" + newData.id;
										DebugLog.info();
										break;
									}
								}

								// Stored resource rows with no matching new item become source 2
								// and stay visible.
								if (!hasNew) {
									String msg = "old quickdial resource " + resourceQd.title
											+ " has no update,change to user add item";
									DebugLog.info();
									resourceQd.source = 2;
									QuickDialDao.updateItem(resourceQd, resourceQd.resId, false);
								}
							}

							for (int i = 0; i < this.itemList.size(); i++) {
								QuickDialItemData newData = this.itemList.get(i);
								String uri2 = Uri.parse(newData.url).getHost();
								// New items whose host has no stored row are inserted as deleted,
								// so they stay hidden.
								if (!resources.containsKey(uri2)) {
									newData.deleted = true;
									QuickDialDao.insertItem(newData);
									String msg = "old quickdial resources don't contain new item,insert as deleted:"
											+ newData.title + ",id=" + newData.id;
									DebugLog.info();
								}
							}
						}

						// Downloads are collected across the loop and submitted once through the
						// main-thread handler.
						if (iconRequests.size() > 0) {
							MainThreadHandler.getInstance().submit(
									new IconFetchTask(this.updaters, iconRequests));
						}

						// Both markers are written only after a sync that parsed items. A version
						// with an empty file is therefore tried again on the next sync.
						BrowserPreferences.getInstance().putBoolean("quic_dial_new" + username + region, true);
						prefs.edit().putInt(
								"quic_dial_new" + username + region + "ver", newVersion).commit();
					}
				}
			}
		}
	}

	/**
	 * Asks the icon service for a PNG URL for a page; returns an empty string, never null, on
	 * empty input or any error. TabletIconLoader asks it too, for the tablet's user tiles.
	 */
	static String fetchIconUrl(String url) {
		HttpClient3 httpClient3;

		String bodyContent;
		Uri.Builder builder;
		String getUrl;
		String iconUrl;
		String urlMsg = "url:" + url;
		DebugLog.info();
		// An empty URL returns "" at once, without a network call.
		if (TextUtils.isEmpty(url)) {
			iconUrl = "";
		} else {
			builder = new Uri.Builder();
			builder.scheme("http");
			builder.authority("dlimg.browser.example");
			builder.appendQueryParameter("type", "4");
			builder.appendQueryParameter("url", url);
			getUrl = builder.toString();
			String getUrlMsg = "getUrl:" + getUrl;
			DebugLog.info();
			if (TextUtils.isEmpty(getUrl)) {
				iconUrl = "";
			} else {
				iconUrl = "";
				// Blocking HTTP GET. Any exception, including a reply without "png-url", leaves
				// iconUrl as "".
				try {
					httpClient3 = new HttpClient3();
					bodyContent = httpClient3.get(getUrl, 0);
					String bodyMsg = "body:" + bodyContent;
					DebugLog.info();
					if (TextUtils.isEmpty(bodyContent)) {
						iconUrl = "";
						return iconUrl;
					} else {
						iconUrl = new JSONObject(bodyContent).getString("png-url");
						String iconMsg = "iconUrl:" + iconUrl;
						DebugLog.info();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(iconUrl)) {
					iconUrl = "";
				}
			}
		}

		return iconUrl;
	}

	/**
	 * Update when the resource version is newer (res 5, local 3 gives true). At equal versions,
	 * update only if some stored row has an empty icon URL, title or url. An older resource
	 * version gives false.
	 */
	private static boolean needsUpdate(int res, int local,
			HashMap<Integer, QuickDialItemData> hashMap) {
		boolean result = false;
		if (res > local) {
			result = true;
		} else if (res == local) {
			Iterator<QuickDialItemData> iterator = hashMap.values().iterator();
			while (iterator.hasNext()) {
				QuickDialItemData it = iterator.next();
				if (TextUtils.isEmpty(it.iconUrl)
						|| TextUtils.isEmpty(it.title)
						|| TextUtils.isEmpty(it.url)) {
					result = true;
					break;
				}
			}

		}
		return result;
	}

	/**
	 * Matches on exact URL string equality and returns the first match, or null if none matches.
	 * It loads the resource file first only when itemList is empty.
	 */
	private String findIconByUrl(String url) {
		String iconUrl = null;
		if (this.itemList.size() == 0) {
			this.loadFromFile();
		}

		int i = 0;
		while (i < this.itemList.size()) {
			QuickDialItemData data = this.itemList.get(i);
			if (data.url.equals(url)) {
				iconUrl = data.iconUrl;
				break;
			}
			i++;
		}

		return iconUrl;
	}

	private void loadFromFile() {
		String localpath = AppSettings.getInstance().getResourcePath(
				"quickdial");
		// A missing path or file leaves itemList unchanged.
		if (localpath != null) {
			QuickDialXmlParser parser = new QuickDialXmlParser(this);
			StreamCallback parseTask = new StreamCallback(parser);
			try {
				File f = new File(localpath);
				if (f.exists()) {
					InputStream stream = new FileInputStream(f);
					parseTask.parse(stream);
					this.mergeRemote(parser.items);
					stream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Carries the user's deleted state from the old list to new items with the same id (ids of -1
	 * never match). An item that is no longer deletable is forced visible. Example: old id 7
	 * deleted, new id 7 deletable gives deleted; new id 7 not deletable gives visible. Then the
	 * new list replaces the old one.
	 */
	private void mergeRemote(ArrayList<QuickDialItemData> items) {
		Iterator<QuickDialItemData> iterator = this.itemList.iterator();
		while (iterator.hasNext()) {
			QuickDialItemData val = iterator.next();
			for (QuickDialItemData item : items) {
				if (val.id != -1 && val.id == item.id) {
					item.deleted = item.deletable && val.deleted;
				}
			}
		}

		this.itemList.clear();
		this.itemList.addAll(items);
	}

	/**
	 * The flag is per user and region and is only ever set to true here. syncQuickDials reads it
	 * to decide how to place new items.
	 */
	public static void markModified() {
		String region = AppConfig.getRegion();
		AccountManager.getInstance();
		String username = AccountManager.getAccount().name;
		BrowserPreferences.getInstance().putBoolean("quic_dial_new" + username
				+ region + "_ismodified", true);
	}

	private static boolean isModified() {
		String region = AppConfig.getRegion();
		AccountManager.getInstance();
		String username = AccountManager.getAccount().name;
		return BrowserPreferences.getInstance().getBoolean("quic_dial_new" + username
				+ region + "_ismodified", false);
	}

	public final void refreshIcons() {
		Cursor cursor = QuickDialDao.queryMissingIcons();
		ArrayList<IconRequest> iconRequests = new ArrayList<IconRequest>();
		while (cursor.moveToNext()) {
			long id = cursor.getLong(cursor.getColumnIndex("_id"));
			String iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
			String url = cursor.getString(cursor.getColumnIndex("url"));
			String urlMsg = "url:" + url;
			DebugLog.info();
			if (url.startsWith("mx://") && TextUtils.isEmpty(iconUrl)) {
				iconUrl = this.findIconByUrl(url);
			} else if (TextUtils.isEmpty(iconUrl)) {
				iconUrl = QuickDialManager.fetchIconUrl(url);
			}

			if (!TextUtils.isEmpty(iconUrl)) {
				iconRequests.add(new IconRequest(id, iconUrl));
			}
		}

		cursor.close();
		if (iconRequests.size() > 0) {
			MainThreadHandler.getInstance().submit(
					new IconFetchTask(this.updaters, iconRequests));
		}
	}

	/**
	 * Carousel downloads turn off the general listener notification. The subclass's callback
	 * instead signals a data change once per stored icon.
	 */
	public final void refreshCarouselIcons() {
		Cursor cursor = QuickDialDao.queryCarouselWithoutIcon();
		ArrayList<IconRequest> iconRequests = new ArrayList<IconRequest>();
		while (cursor.moveToNext()) {
			long id = cursor.getLong(cursor.getColumnIndex("_id"));
			String iconUrl = cursor.getString(cursor.getColumnIndex("carousel_icon_url"));
			iconRequests.add(new IconRequest(id, iconUrl));
		}

		cursor.close();
		if (iconRequests.size() > 0) {
			IconFetchTask hackCarouselTask = new QuickDialCarouselIconTask(this, this.updaters,
					iconRequests);
			hackCarouselTask.setNotifyUpdaters(false);
			MainThreadHandler.getInstance().submit(hackCarouselTask);
		}
	}
}
