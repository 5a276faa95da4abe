/*
 * Shows an extracted article in a display WebView and chains further pages onto it. A hidden
 * second WebView loads the next page URL. Scripts injected there report through the "readnext"
 * object to onReadModeSuccess or onReadModeFail, which update mBody, mNextPageUrl and the loading
 * flags. Pulling past the bottom calls onRefresh, which shows the preloaded page, retries a failed
 * load, or closes the activity on the last page. Night mode, font size and toolbar commands change
 * both the page, through JavaScript calls, and the native views.
 */
package com.mx.garralia.readmode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxWebView;
import com.mx.garralia.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.garralia.widget.ProgressBar;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxMenu;
import com.mx.braretro.MxToolBar;
import com.mx.cyvonor.JsInterface;
import com.mx.garralia.util.DebugLog;

import java.util.Locale;

public class ReadModeActivity extends MxActivity implements ReadModeListener, PullToRefreshListener {

	/**
	 * Message codes for mHandler; ReadModeHandler and JsObjReadHtml use the same literal values,
	 * so change all three together.
	 */
	private static final int SHOW_NEXT_PAGE = 100;
	private static final int LOAD_NEXT_ERROR = 101;
	private static final int CHANGE_COLOR_MODE = 102;
	private static final int NOTIFY_FONT_SIZE_CHANGED = 103;
	private static final int PAGE_DOWN = 104;
	private static final int LOAD_NEXT_ERROR_FINISH = 105;
	/**
	 * Preference key for the saved font size; ReadModeHandler writes under the same literal key.
	 */
	private static final String READ_MODE_FONT_SIZE = "readmode_font_size";
	
	/**
	 * Lets changeUIColorMode find the toolbar again in the main frame.
	 */
	private static final int BOTTOM_TOOLBAR_ID = 12345;
	private static final String READ_HTML_FILE = "file:///android_asset/read_mode.html"; 
	
	static final String LOGTAG = ReadModeActivity.class.getSimpleName();
	
	/**
	 * Hidden WebView that preloads the next page; this class adds it to no layout.
	 */
	private MxWebView mNextWebView;
	private String mTitle;
	private String mUrl;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * 阅读模式主的mxwebview，
	 * 
	 * */
	MxWebView mDisplayWebView;
	PullToRefreshWebView mPullToRefreshWebView;
	/**
	 * 自动加载下一页的进度条
	 * 
	 * */
	private ProgressBar mProgressbar = null;
	/**
	 * 当前已经浏览完毕的页面地址
	 * 
	 * */
	private String mCurrentPageUrl = null;
	
	/**
	 * 当前所在的页数
	 * 
	 * */
	int mPageNum = 1;
	/**
	 * 是否最后一页
	 * 
	 * */
	boolean mIsLastPage = false;
	/**
	 * 正在加载下一页的标记位
	 * 
	 * */
	boolean mLoadingNext = false;
	/**
	 * 下一页加载是否失败
	 * 
	 * */
	boolean mLoadNextFail = false;
	/**
	 * 获取到的网页主体
	 * 
	 * */
	String mBody;
	/**
	 * 下一页的地址
	 * 
	 * */
	String mNextPageUrl;
	
	/**
	 * URL of the page that last finished in mNextWebView, set by ReadModeNextPageClient and copied
	 * to mCurrentPageUrl when that page is shown.
	 */
	String mTempPageUrl;
	/**
	 * handle控制中心
	 * 
	 * */
	Handler mHandler = new ReadModeHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setReadModeNextListener(this);
		JsObjReadHtml jsobj = new JsObjReadHtml(this);
		// Registered before ReadModeClientView installs the "readmode" object on the display
		// WebView.
		JsInterface.getInstance().registerJsObject(jsobj);
		Intent i = getIntent();
		mBody = i.getStringExtra("body");
		mNextPageUrl = i.getStringExtra("nextpage");
		mTitle = i.getStringExtra("title");
		mUrl = i.getStringExtra("url");
		String logMessage = "mBody=" + mBody + ";mNextPageUrl=" + mNextPageUrl + ";mTitle=" + mTitle + ";mUrl=" + mUrl;
		DebugLog.debug();
		
		// Must come before setupLoadNextWebView and checkCoverLayer. It creates
		// mPullToRefreshWebView and mDisplayWebView, and it tags the R.id.fr frame that the cover
		// is added to.
		ReadModeClientView clientView = new ReadModeClientView(this, this);
		getViewManager().addGroup(clientView);
		setupProgressBar();
		setupLoadNextWebView();
		setBottomContentView(createToolBar());
		checkCoverLayer();
}
	
	@Override
	protected void onStart() {
		// In night mode the cover is shown first, then the native views are recolored.
		if (BrowserPreferences.getInstance().nightMode) {
			showCoverLayer();
			changeUIColorMode();
		}
		super.onStart();
	}

	@Override
	protected void onCreateMxActivity(Bundle savedInstanceState) {	
	}
	
	@Override
	protected void setupUI() {
	}

	@Override
	protected void initMainMenu(MxMenu menu) {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {	
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both WebViews are destroyed here; the next-page view's settings were bound to
		// preferences in setupLoadNextWebView and are unregistered before it is destroyed.
		mDisplayWebView.destroy();
		BrowserPreferences.getInstance().unregisterSettings(mNextWebView.getSettings());
		mNextWebView.destroy();
		// If at least one extra page was shown and more pages remain, the last shown page's URL is
		// passed to NetworkUtils.openUrl on leaving.
		if (mCurrentPageUrl != null)
			if (!mIsLastPage)
				NetworkUtils.openUrl(mCurrentPageUrl, false, this);
	}
	
	@Override
	protected void onMxPause() {
		super.onMxPause();
		openOrCloseBright();
	}
	
	@Override
	protected void onMxResume() {
		super.onMxResume();
		openOrCloseBright();
	}
	
	/**
	 * Works as a toggle while keepScreenOn is set. With no lock it creates and acquires a
	 * screen-bright lock; with a held lock it releases it and drops it, so a resume followed by a
	 * pause acquires and then releases. When keepScreenOn is off it does nothing.
	 */
	private void openOrCloseBright() {
		if(BrowserPreferences.getInstance().keepScreenOn) {
			if(mWakeLock == null) {
            	mWakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getCanonicalName());
            	mWakeLock.acquire();
            } else if(mWakeLock.isHeld()) {
            	mWakeLock.release();
            	mWakeLock = null;
            }
		}
	}
	
	/**
	 * 当获取下一页成功后进行的事件处理
	 * 
	 * */
	@Override
	public void onReadModeSuccess(String body, String nextPageUrl) {
		mBody = body;
		mNextPageUrl = nextPageUrl;
		mLoadingNext = false;
		mLoadNextFail = false;
		// The page is shown at once only if the user is already waiting in the refreshing state;
		// otherwise the body waits for the next onRefresh.
		if (mPullToRefreshWebView.isRefreshing())
			mHandler.sendEmptyMessage(SHOW_NEXT_PAGE);
	}
	
	/**
	 * 当获取下一页失败时进行的事件处理
	 * 
	 * */
	@Override
	public void onReadModeFail() {
		DebugLog.debug();
		mLoadingNext = false;
		mLoadNextFail = true;
		if (mPullToRefreshWebView.isRefreshing()) {
			// AppConfig chooses between closing the activity (105) and resetting the pull with a
			// toast (101). mLoadNextFail stays true, so the next pull retries.
			if (AppConfig.getInstance().shouldExitOnLoadFail())
				mHandler.sendEmptyMessage(LOAD_NEXT_ERROR_FINISH);
			else 
				mHandler.sendEmptyMessage(LOAD_NEXT_ERROR);
		}
	}
	
	/**
	 * 当上拉刷新事件被触发
	 * 
	 * */
	@Override
	public void onRefresh() {
		String logMessage = "onRefresh mLoadingNext:" + mLoadingNext + " mLoadNextFail" + mLoadNextFail;
		DebugLog.info();
		// There are three cases. A load still running just shows the bar. A finished good load is
		// shown, or the activity closes, returning before the bar. A failed load is started again.
		if (!mLoadingNext) {
			if (!mLoadNextFail) {
				showNextOrExit();
				return;
			} else {
				mNextWebView.loadUrl(mNextPageUrl);
				mLoadingNext = true;
			}
		}  
		// Starts at 20 until ReadModeNextChromeClient reports real progress.
		mProgressbar.setVisibility(View.VISIBLE);
		mProgressbar.updateProgress(20);
	}
	
	public void hideBottomContent() {
	}
	
	/**
	 * 设置加载阅读模式进度条
	 * 
	 * */
	private void setupProgressBar() {
		// Full-width bar pinned to the top, with the top_progress_bar_height dimension as its
		// height.
		mProgressbar = (ProgressBar) View.inflate(this, R.layout.mx_progress_bar, null);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				(int) getResources().getDimension(R.dimen.top_progress_bar_height));
		
		param.gravity = Gravity.TOP;
		mProgressbar.setVisibility(View.VISIBLE);
		getMainFrame().addView(mProgressbar, param);
	}
	
	/**
	 * 重复使用已保存的字体大小
	 * 
	 * */
	final void useCustomizedFontSize() {
		String fontSize = BrowserPreferences.getInstance().getString(READ_MODE_FONT_SIZE, null);
		String logMessage = "restoreFontSize method fontSize = " + fontSize;
		DebugLog.debug();
		// With nothing saved, the page keeps its default size.
		if (fontSize != null) {
			// The value is escaped so a stored string cannot end the quoted script argument.
			mDisplayWebView.loadUrl("javascript:setFontSize('" + escapeJsString(fontSize) + "')");
		}
	}
	
	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '.' || c == '-' || c == '_') {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	/**
	 * 获取并注入下一页所需的JS
	 * 
	 * */
	private void setupLoadNextWebView() {
		mNextWebView = new MxWebView(this);
		BrowserPreferences bs = BrowserPreferences.getInstance();
		bs.bindWebSettings(mNextWebView.getSettings()).update(bs, null);
		JsInterface.getInstance().installJsObject(mNextWebView, "readnext");
		mNextWebView.setWebViewClient(new ReadModeNextPageClient(this));
		mNextWebView.setWebChromeClient(new ReadModeNextChromeClient(this));
		// Without a usable next URL this page is the last one, so the pull labels switch to the
		// close wording and the next pull finishes the activity.
		if (isNextPageUrlValid(mNextPageUrl)) {
			mNextWebView.loadUrl(mNextPageUrl);
			String logMessage = "next:" + mNextPageUrl;
			DebugLog.info();
			// Marks a preload in flight so that onRefresh waits for it.
			mLoadingNext = true;		
		} else {
			mIsLastPage = true;
			mPullToRefreshWebView.setReleaseLabel(getResources().getString(R.string.release_to_close));
			mPullToRefreshWebView.setRefreshingLabel(getResources().getString(R.string.readmode_closing));
			mPullToRefreshWebView.setPullLabel(getResources().getString(R.string.pull_to_close));
		}
	}
	
	/**
	 * 更新下一页进度条
	 * 
	 * */
	final void notifyUpdateProgress(int newProgress) {
		// Values below 0 or from 100 upward hide the bar. For example, 100 hides it and 60 updates
		// it.
		if (newProgress < 0 || newProgress >= 100)
			mProgressbar.setVisibility(View.INVISIBLE);
		else
			mProgressbar.updateProgress(newProgress);
	}
	
	private void setReadModeNextListener(ReadModeListener listener) {
		// Results that the next-page scripts report through the shared "readnext" object reach
		// this activity.
		JsObjReadNext object = (JsObjReadNext)JsInterface.getInstance().getJsObject("readnext");
		object.setReadModeNextListener(listener);
	}
	
	private boolean isNextPageUrlValid(String url) {
		// Rejects null, the empty string, "undefined" and any URL starting with "javascript".
		if (url != null && (!url.startsWith("javascript")) && !url.equals("") && !url.equals("undefined")) {
			return true;
		}
		return false;
	}
	
	private View createToolBar() {
		MxToolBar toolbar = new ReadModeToolBar(this, this.getApplication());
		toolbar.setId(BOTTOM_TOOLBAR_ID);
		toolbar.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		toolbar.setBackgroundResource(R.drawable.toolbar_bg);
		// Command ids 32852 to 32856 must match handleCommand and the button positions 0 to 4 in
		// changeUIColorMode.
		toolbar.addButton(32852, R.drawable.readmode_back_button, this,
				getResources().getString(R.string.back));
		toolbar.addButton(32853, R.drawable.readmode_zoom_in, this,
				getResources().getString(R.string.zoom_in));
		toolbar.addButton(32854, R.drawable.readmode_zoom_out, this,
				getResources().getString(R.string.zoom_out));
		toolbar.addButton(32855, R.drawable.readmode_share_button, this, 
				getResources().getString(R.string.share_link));
		toolbar.addButton(32856, R.drawable.readmode_night_button, this, 
				getResources().getString(R.string.night_mode));
		
		return toolbar;
	}
	
	@Override
	public boolean handleCommand(int command, View clientView) {
		switch (command) {
			case 32852:
				finish();
				break;			
			case 32853:
				mDisplayWebView.loadUrl("javascript:zoomIn()");
				break;
			case 32854:
				mDisplayWebView.loadUrl("javascript:zoomOut()");
				break;
			case 32855:
				NetworkUtils.share(this, mUrl);
				break;
			case 32856:
				// Order matters: the page is switched using the preference value before the
				// toggle, then the toggle is stored, then changeUIColorMode reads the preference
				// again.
				changeDisplayWebViewColorMode(BrowserPreferences.getInstance().nightMode ? false : true);
				setNightModeSkin();
				changeUIColorMode();
				break;
			default:
				break;
		}
		// Returns false for every command.
		return false;
	}

	private void setNightModeSkin() {
		BrowserPreferences.getInstance().putBoolean("night_mode", !BrowserPreferences.getInstance().nightMode);
	}

	/**
	 * 切换夜间模式
	 * 
	 * */
	final void changeDisplayWebViewColorMode(boolean nightMode) {
		// The page script takes 0 for night and 1 for day.
		int mode = 0;
		if (!nightMode) {
			mode = 1;
		}
		if (mDisplayWebView != null) {
			DebugLog.debug();
			mDisplayWebView.loadUrl("javascript:changeColorMode(" + mode + ")");
		} else {
			DebugLog.debug();
		}
	}
	
	final void changeUIColorMode() {
		if (BrowserPreferences.getInstance().nightMode) {
			// Night mode applies the stored brightness; day mode passes -1 to setBrightness.
			int brightness = BrowserPreferences.getInstance().getBrightness();
			NetworkUtils.setBrightness(brightness, this.getWindow());
			
			mDisplayWebView.setBackgroundColor(getResources().getColor(R.color.readmode_background_night));
			mPullToRefreshWebView.setBackgroundResource(R.color.readmode_background_night);
			mPullToRefreshWebView.setLoadingLayoutBackground(R.drawable.readmode_load_bg_night);
			// Buttons are replaced by position, so indices 0 to 4 must follow the order in which
			// createToolBar added them.
			MxToolBar toolbar = (MxToolBar) getMainFrame().findViewById(BOTTOM_TOOLBAR_ID);
			if (toolbar != null) {
				toolbar.setBackgroundResource(R.drawable.toolbar_night_bg);
				toolbar.replaceButton(0, 32852, R.drawable.readmode_back_button_night, this);
				toolbar.replaceButton(1, 32853, R.drawable.readmode_zoom_in_night, this);
				toolbar.replaceButton(2, 32854, R.drawable.readmode_zoom_out_night, this);
				toolbar.replaceButton(3, 32855, R.drawable.readmode_share_button_night, this);
				toolbar.replaceButton(4, 32856, R.drawable.readmode_night_button_night, this);
			}
		} else {
			NetworkUtils.setBrightness(-1, this.getWindow());	
			mDisplayWebView.setBackgroundColor(getResources().getColor(R.color.readmode_background));
			mPullToRefreshWebView.setBackgroundResource(R.color.readmode_background);
			mPullToRefreshWebView.setLoadingLayoutBackground(R.drawable.readmode_load_bg);
			MxToolBar toolbar = (MxToolBar) getMainFrame().findViewById(BOTTOM_TOOLBAR_ID);
			if (toolbar != null) {
				toolbar.setBackgroundResource(R.drawable.toolbar_bg);
				toolbar.replaceButton(0, 32852, R.drawable.readmode_back_button, this);
				toolbar.replaceButton(1, 32853, R.drawable.readmode_zoom_in, this);
				toolbar.replaceButton(2, 32854, R.drawable.readmode_zoom_out, this);
				toolbar.replaceButton(3, 32855, R.drawable.readmode_share_button, this);
				toolbar.replaceButton(4, 32856, R.drawable.readmode_night_button, this);
			}
		}
	}
	
	/**
	 * 检查READMODE页面最上层的COVER
	 * 
	 * */
	public void checkCoverLayer() {
		FrameLayout view = (FrameLayout)getMainFrame().findViewById(R.id.fr);
		// The cover has id 100 inside the R.id.fr frame. It is added once, full size and
		// invisible; later calls find it and do nothing.
		View v = view.findViewById(100);
		if(v == null) {
			LinearLayout childView = new LinearLayout(this);
			childView.setBackgroundColor(getResources().getColor(R.color.readmode_cover_color));
			childView.setId(100);
			// -1 for both sizes is MATCH_PARENT.
			view.addView(childView, -1, -1);		
			childView.setVisibility(View.INVISIBLE);
			DebugLog.debug();
		}
	}
	
	/**
	 * 获得READMODE页面最上层的COVER
	 * 
	 * */
	public View getClintViewCoverLayer() {
		checkCoverLayer();
		View viewRet = getMainFrame().findViewById(100);
		return viewRet;
	}
	
	/**
	 * 隐藏COVER
	 * 
	 * */
	public void hideCoverLayer() {
		View view = getClintViewCoverLayer();
		// Posts HideCoverRunnable on the cover to run 1000 ms later rather than acting at once.
		view.postDelayed(new HideCoverRunnable(this, view), 1000);
		String logMessage = "hide layer :" + view;
		DebugLog.debug();
	}
	
	/**
	 * 显示COVER
	 * 
	 * */
	public void showCoverLayer() {
		View view = getClintViewCoverLayer();
		view.setVisibility(View.VISIBLE);
		view.postInvalidate();
		String logMessage = "hide layer :" + view;
		DebugLog.debug();
	}
	
	/**
	 * 如果下一页多存在显示下一页，否则退出阅读模式
	 * 
	 * */
	final void showNextOrExit() {
        if (mIsLastPage) {
            finish();
        } else {			
        	showNextPage();	
        }
	}
	
	/**
	 * 下一页已经加载完毕，显示即可
	 * 
	 * */
	private void showNextPage() {
		// Post-increment passes the current number and then advances it. After the first page took
		// 1 in onPageFinished, the first added page gets '2' and mPageNum becomes 3.
		String url = "javascript:addPageTouch('" + mPageNum++ + "')";
		mDisplayWebView.loadUrl(url);
		// The preloaded page's URL becomes the last shown page, which onDestroy uses.
		mCurrentPageUrl = mTempPageUrl;
		// onReadModeSuccess has already stored the following page's URL in mNextPageUrl, so
		// preloading moves one page ahead.
		if (isNextPageUrlValid(mNextPageUrl)) {
			try {
				mNextWebView.loadUrl(mNextPageUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mLoadingNext = true;
		} else {
			mIsLastPage = true;
			mPullToRefreshWebView.setReleaseLabel(getResources().getString(R.string.release_to_close));
			mPullToRefreshWebView.setRefreshingLabel(getResources().getString(R.string.readmode_closing));
			mPullToRefreshWebView.setPullLabel(getResources().getString(R.string.pull_to_close));
		}
		// Ends the refreshing state so the user can pull again.
		mPullToRefreshWebView.resetIfNeeded();
	}
}
