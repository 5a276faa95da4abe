/*
 * The page's WebView is not created with the view. setGroupId takes it from the shared
 * WebViewManager, attaches the clients and listeners and loads any waiting mUrl, and destory()
 * gives it back to the same manager. Until then the navigation methods do nothing or return false
 * or null. The download, sign-in, page info and certificate dialogs are built here with listener
 * objects that receive this view, and the fields holding the open dialog, handler and error let
 * those listeners move between dialogs. WebClientHandler gets numbered messages from the read-mode
 * callback, the link menu, activation and screen changes.
 */
package com.mx.garralia.multiplesdk;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.braretro.CommandItem;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxListPopup;
import com.mx.braretro.MxMenuInflater;
import com.mx.cyvonor.JsInterface;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.TabListener;
import com.mx.garralia.UserAgentManager;
import com.mx.garralia.WebViewManager;
import com.mx.garralia.download.FileNameGuesser;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.readmode.JsObjReadDetect;
import com.mx.garralia.readmode.ReadModeDetectListener;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.garralia.widget.MxAlertDialog;

import java.util.Date;

/**
 * A web page in a tab. Its WebView comes from WebViewManager once the page joins a group (the
 * pool is kept per group id); a URL asked for before that is loaded then. The WebViewClient and
 * WebChromeClient report the page's title, icon, progress and history through the TabListener.
 */
public class MxWebClientView extends MxBrowserClientView implements ReadModeDetectListener,
        DownloadListener, View.OnLongClickListener {

    private static WebViewManager webViewManager = null;

    private static MxActivity<?> webViewActivity = null;

    /**
     * Null until setGroupId and again after destory(), which is why the navigation methods check
     * it first.
     */
    protected WebView mWv = null;

    MxWebViewClient mWebViewClient;

    private final MxWebChromeClient mChromeClient;

    private final Handler mClientHandler;

    private WebViewManager mWebViewManager = null;

    boolean mHashLoad = false;

    boolean mInReadMode = false;

    JsObjReadDetect mReadModeDetectObj;

    /** The article the read detection script found, and the address of its next page. */
    private String mReadModeBody = null;

    private String mReadModeNextPage = null;

    /**
     * Null unless setupSideToolbar ran; onScreenSizeChange sends message 103 only when it is set.
     */
    View mSideToolbar = null;

    /**
     * The side toolbar's top margin in pixels, taken from the saved landscape or portrait value
     * when the toolbar is built.
     */
    int saveY = 0;

    /**
     * The sign-in dialog now open, with the handler and title it was built with, so the same
     * prompt can be found from outside the dialog.
     */
    MxAlertDialog mHttpAuthDialog = null;

    HttpAuthHandler mHttpAuthHandler = null;

    String mHttpAuthDialogTitle = null;

    /**
     * The dialogs last built for page info, the certificate, and the certificate on error; each
     * show method replaces its own field.
     */
    MxAlertDialog mPageInfoDialog = null;

    MxAlertDialog mSSLCertificateDialog = null;

    MxAlertDialog mSSLCertificateOnErrorDialog = null;

    /**
     * The page, handler and error of the last SSL error whose certificate was shown;
     * showPageInfo(true) reads the page from here.
     */
    WebView mSSLCertificateOnErrorView = null;

    SslErrorHandler mSSLCertificateOnErrorHandler = null;

    SslError mSSLCertificateOnErrorError = null;

    public MxWebClientView(MxActivity activity, TabListener listener) {
        super(activity, listener);
        // The clients and handler are built now but reach a WebView only once setGroupId runs.
        mWebViewClient = new MxWebViewClient(this);
        mChromeClient = new MxWebChromeClient(this);
        mClientHandler = new WebClientHandler(this);
        mReadModeDetectObj = (JsObjReadDetect) JsInterface.getInstance().getJsObject("readdetect");
    }

    /**
     * One WebViewManager serves the pages of the browser screen; a new screen gets a new one.
     */
    private static WebViewManager getWebViewManager(MxActivity<?> activity) {
        // A new manager is made on first use, or when the activity differs from the one the
        // current manager was built for. The old manager leaves the static field, but each page
        // keeps its own in mWebViewManager and releases its WebView to that one.
        if (webViewManager == null || webViewActivity != activity) {
            webViewManager = new WebViewManager(activity);
            webViewActivity = activity;
        }
        return webViewManager;
    }

    public WebView getWebView() {
        return mWv;
    }

    /**
     * Joining a group gives the page its WebView.
     */
    @Override
    public void setGroupId(String id) {
        super.setGroupId(id);
        // Only the first call builds the WebView; a later group change keeps the existing one.
        if (mWv == null) {
            mWebViewManager = getWebViewManager(getActivity());
            // The group id picks which pool the WebView is taken from.
            mWv = mWebViewManager.obtainWebView(id);
            mWv.setWebViewClient(mWebViewClient);
            mWv.setWebChromeClient(mChromeClient);
            mWv.setDownloadListener(this);
            mWv.setOnLongClickListener(this);
            // Added before the side toolbar, so in this FrameLayout the toolbar is drawn above the
            // page.
            addView(mWv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The preference is read only here, so a change affects only pages that get their
            // WebView afterwards.
            if (BrowserPreferences.getInstance().showSideToolbar) {
                setupSideToolbar();
            }
            // doLoadUrl does nothing without a WebView, so a URL already in mUrl is loaded now.
            if (mUrl != null) {
                doLoadUrl(mUrl);
            }
        }
    }

    /**
     * A long press on a link opens the link menu (R.xml.browser_contextmenu_link) with what the
     * page has under the finger.
     */
    @Override
    public boolean onLongClick(View v) {
        HitTestContextInfo info = new HitTestContextInfo();
        info.hitTestResult = mWv.getHitTestResult();
        MxListPopup menu = getActivity().getMainFrame().newContextMenu(this, this, info);
        // The menu is created before the result is checked; with no result, or one that is not a
        // link, false lets the view's own long-press handling run.
        if (info.hitTestResult == null || !onCreateMxContextMenu(menu, v, info)) {
            return false;
        }
        menu.populate();
        menu.showAtLocation(Gravity.CENTER, 0, 0);
        return true;
    }

    @Override
    public boolean onCreateMxContextMenu(MxListPopup menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only plain links and linked images get the menu; an image without a link, text or an
        // edit field returns false.
        int type = ((HitTestContextInfo) menuInfo).hitTestResult.getType();
        if (type != WebView.HitTestResult.SRC_ANCHOR_TYPE && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }
        new MxMenuInflater(getContext()).inflate(R.xml.browser_contextmenu_link, menu);
        return true;
    }

    /**
     * The link menu's item goes to WebClientHandler (message 102) with the link's address.
     */
    @Override
    public void onMxMenuItemClick(CommandItem item, ContextMenu.ContextMenuInfo menuInfo) {
        // Menus opened from elsewhere, without a WebView hit test, go to the base class.
        if (!(menuInfo instanceof HitTestContextInfo)) {
            super.onMxMenuItemClick(item, menuInfo);
            return;
        }
        WebView.HitTestResult result = ((HitTestContextInfo) menuInfo).hitTestResult;
        // The picked item's command id rides in arg1, and arg2 is 0.
        Message message = mClientHandler.obtainMessage(102, item.getCommandId(), 0);
        if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            // For a plain link the hit test's extra is the link address, so the message can go out
            // at once.
            message.getData().putString("url", result.getExtra());
            message.sendToTarget();
        } else {
            // a linked image: the WebView puts the link's "url" in the message
            mWv.requestFocusNodeHref(message);
        }
    }

    @Override
    protected void doLoadUrl(String url) {
        if (mWv != null) {
            // The user agent is chosen for this URL and set on the WebView before the load starts.
            UserAgentManager.getInstance().applyUserAgent(mWv, url);
            mWv.loadUrl(url);
        }
    }

    /**
     * A web page takes http(s) addresses and scripts itself.
     */
    @Override
    public boolean shouldHandleUrl(CharSequence url) {
        String address = url.toString();
        return address.startsWith("http://") || address.startsWith("https://")
                || address.startsWith("javascript:");
    }

    /**
     * The address the history records for the page becomes the page's address.
     */
    public void revertSourceUrl(String url) {
        // Only the stored address changes; the WebView is not reloaded.
        mUrl = url;
    }

    @Override
    public String getTitle() {
        String title = mWv == null ? null : mWv.getTitle();
        // With no WebView, or a page whose title is null or empty, the base class's title is used.
        if (TextUtils.isEmpty(title)) {
            return super.getTitle();
        }
        return title;
    }

    @Override
    public Bitmap getFavicon() {
        return mWv == null ? null : mWv.getFavicon();
    }

    @Override
    public boolean isInReadMode() {
        return mInReadMode;
    }

    /**
     * The read detection script found a body to show in read mode (readApi is the address of the
     * next page). It calls from the script's thread; the address bar's read mode button lights on
     * the UI thread (message 106).
     */
    @Override
    public void onReadingMode(String content, String readApi) {
        mReadModeBody = content;
        mReadModeNextPage = readApi;
        mInReadMode = true;
        mClientHandler.sendEmptyMessage(106);
    }

    public String getReadModeBody() {
        return mReadModeBody;
    }

    public String getReadModeNextPage() {
        return mReadModeNextPage;
    }

    @Override
    public void goBack() {
        if (mWv != null) {
            mWv.goBack();
        }
    }

    @Override
    public void goForward() {
        if (mWv != null) {
            mWv.goForward();
        }
    }

    @Override
    public boolean canGoBack() {
        return mWv != null && mWv.canGoBack();
    }

    @Override
    public boolean canForward() {
        return mWv != null && mWv.canGoForward();
    }

    @Override
    public void reload() {
        if (mWv != null) {
            mWv.reload();
        }
    }

    @Override
    public void stopLoading() {
        if (mWv != null) {
            mWv.stopLoading();
        }
        // The WebView stops first; the base class then does its own stopping, also when there is
        // no WebView.
        super.stopLoading();
    }

    /**
     * The saved address is loaded again.
     */
    @Override
    public boolean restore(Bundle state) {
        // The base restore runs first so mUrl holds the saved address; without a WebView the
        // address waits for setGroupId.
        boolean restored = super.restore(state);
        if (mWv != null && !TextUtils.isEmpty(mUrl)) {
            doLoadUrl(mUrl);
        }
        return restored;
    }

    @Override
    public void destory() {
        super.destory();
        if (mWv != null) {
            // The WebView leaves this layout before it goes back to the pool, so it no longer has
            // this page as parent, and mWv is cleared so later calls see no WebView.
            removeView(mWv);
            mWebViewManager.releaseWebView(getGroupId(), mWv);
            mWv = null;
        }
    }

    @Override
    public void onActive() {
        super.onActive();
        mClientHandler.sendEmptyMessage(104);
    }

    @Override
    public void onScreenSizeChange() {
        super.onScreenSizeChange();
        if (mSideToolbar != null) {
            mClientHandler.sendEmptyMessage(103);
        }
    }

    /**
     * Puts the side toolbar (new page, overview, add bookmark, quit) on the right edge, at the
     * height saved for the current orientation.
     */
    public void setupSideToolbar() {
        BrowserPreferences prefs = BrowserPreferences.getInstance();
        View toolbar = LayoutInflater.from(getContext()).inflate(R.layout.side_toolbar, this, false);
        toolbar.findViewById(R.id.side_toolbar_new_page).setOnClickListener(new ToolbarCommandOneListener(this));
        toolbar.findViewById(R.id.side_toolbar_overview).setOnClickListener(new ToolbarCommandTwoListener(this));
        toolbar.findViewById(R.id.side_toolbar_add_bookmark).setOnClickListener(new ToolbarCommandThreeListener(this));
        toolbar.findViewById(R.id.side_toolbar_quit).setOnClickListener(new ToolbarCommandFourListener(this));
        // An orientation of 0 picks the landscape position; any other value picks the portrait
        // one.
        saveY = NetworkUtils.getOrientation(getActivity()) == 0 ? prefs.landscapeToolbarY : prefs.portraitToolbarY;
        // The width wraps the buttons, the height comes from the preference, and the toolbar is
        // pinned to the top right and moved down by saveY.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                prefs.sideToolbarHeight, Gravity.RIGHT | Gravity.TOP);
        params.topMargin = saveY;
        addView(toolbar, params);
        mSideToolbar = toolbar;
    }

    /**
     * A link the WebView does not show itself. When the server does not ask for an attachment and
     * another app opens the type, the user picks that app or the download; otherwise it is
     * downloaded.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        // regionMatches with ignoreCase compares the first 10 characters, so "Attachment;
        // filename=a.zip" counts as an attachment and "inline" does not; a null header counts as
        // not an attachment.
        if (contentDisposition == null || !contentDisposition.regionMatches(true, 0, "attachment", 0, 10)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), mimetype);
            // MATCH_DEFAULT_ONLY keeps to activities that accept the default category; a null
            // result means nothing opens this type, and the file is downloaded.
            ResolveInfo info = getContext().getPackageManager().resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // If the best match is this browser itself, no choice is offered and the file is
            // downloaded.
            if (info != null && !getContext().getPackageName().equals(info.activityInfo.packageName)) {
                new MxAlertDialog.Builder(getContext()).setTitle(R.string.download_choice_title)
                        .setSingleChoiceItems(getResources().getTextArray(R.array.download_choice_entries), -1,
                                new DownloadChoiceListener(this, url, userAgent, contentDisposition, mimetype,
                                        contentLength))
                        .setNegativeButton(R.string.alert_dialog_cancel, new GoBackClickListener(this))
                        .create().show();
                // The choice dialog's listeners take over from here; downloadStart is not called
                // on this path.
                return;
            }
        }
        downloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
    }

    /**
     * Asks for the file's name and whether it also goes to the cloud disk, then downloads it; a
     * "data:image" address is saved from the address itself.
     */
    public void downloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.download_confirm, null);
        EditText nameInput = (EditText) view.findViewById(R.id.download_filename);
        CheckBox cloudBox = (CheckBox) view.findViewById(R.id.uploadCloudCheckBox);
        // The proposed name is guessed from the URL, Content-Disposition and MIME type, and the
        // user can edit it before confirming.
        nameInput.setText(FileNameGuesser.guessFileName(url, contentDisposition, mimetype));
        ((TextView) view.findViewById(R.id.download_path)).setText(AppConfig.downloadDir);
        cloudBox.setOnCheckedChangeListener(new CloudSyncCheckListener(this, cloudBox));
        // OK receives the name field itself rather than its text, so the listener can see the name
        // as the user left it.
        new MxAlertDialog.Builder(getContext()).setTitle(R.string.download_title).setView(view)
                .setPositiveButton(R.string.download_btn_confirm,
                        new DownloadNameConfirmListener(this, nameInput, url, url, mimetype, cloudBox))
                .setNegativeButton(R.string.download_btn_cancle, new DialogShowingListener(this))
                .create().show();
    }

    /**
     * Asks for a user name and password for the host; title, name, password and focusId give back
     * what an earlier dialog showed (null and 0 for a new one).
     */
    public void showHttpAuthentication(HttpAuthHandler handler, String host, String realm, String title,
            String name, String password, int focusId) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.http_authentication, null);
        EditText usernameInput = (EditText) view.findViewById(R.id.username_edit);
        EditText passwordInput = (EditText) view.findViewById(R.id.password_edit);
        // Null leaves a field empty for a first prompt; values from an earlier dialog are put
        // back.
        if (name != null) {
            usernameInput.setText(name);
        }
        if (password != null) {
            passwordInput.setText(password);
        }
        if (title == null) {
            // A new dialog's title names the host and realm; a rebuilt one keeps the title passed
            // in.
            title = getContext().getString(R.string.sign_in_to, host, realm);
        }
        mHttpAuthDialog = new MxAlertDialog.Builder(getContext()).setTitle(title).setView(view)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new HttpAuthClickListener(this, usernameInput, passwordInput, host, realm, handler))
                .setNegativeButton(R.string.alert_dialog_cancel, new HttpAuthNegativeListener(this, handler))
                .setOnCancelListener(new HttpAuthCancelListener(this, handler)).create();
        mHttpAuthHandler = handler;
        mHttpAuthDialogTitle = title;
        mHttpAuthDialog.show();
        // focusId gives focus back to the field that had it before; 0 means the user name field.
        View focused = focusId != 0 ? view.findViewById(focusId) : usernameInput;
        focused.requestFocus();
    }

    /**
     * The certificate of a page that had an SSL error, with the errors. OK goes back to the SSL
     * warning; page info keeps the error for later.
     */
    public void showSSLCertificateOnError(WebView view, SslErrorHandler handler, SslError error) {
        // The certificate comes from the error itself, and the error is passed along so its rows
        // are listed.
        View certificateView = createCertificateView(error.getCertificate(), error);
        mSSLCertificateOnErrorDialog = new MxAlertDialog.Builder(getContext())
                .setTitle(R.string.ssl_certificate).setView(certificateView)
                .setPositiveButton(R.string.alert_dialog_ok, new SslErrorProceedListener(this, view, handler, error))
                .setNeutralButton(R.string.page_info_view, new SslErrorInfoListener(this))
                .setOnCancelListener(new SslErrorCancelListener(this)).create();
        // The error's page, handler and error are stored so showPageInfo(true) and the listeners
        // can return to this error later.
        mSSLCertificateOnErrorView = view;
        mSSLCertificateOnErrorHandler = handler;
        mSSLCertificateOnErrorError = error;
        mSSLCertificateOnErrorDialog.show();
    }

    /**
     * The title and address of the page; a tap on the address copies it. With an SSL error it
     * shows the page that had the error, and closing it shows that error again.
     */
    public void showPageInfo(boolean hasSslError) {
        // With an SSL error the page is the one stored by showSSLCertificateOnError, so that must
        // have run first; otherwise it is this tab's own WebView.
        WebView view = hasSslError ? mSSLCertificateOnErrorView : mWv;
        String url = view.getUrl();
        View infoView = LayoutInflater.from(getContext()).inflate(R.layout.page_info, null);
        ((TextView) infoView.findViewById(R.id.page_info_title)).setText(view.getTitle());
        TextView address = (TextView) infoView.findViewById(R.id.page_info_address);
        address.setText(url);
        MxAlertDialog.Builder builder = new MxAlertDialog.Builder(getContext()).setTitle(R.string.page_info)
                .setView(infoView)
                .setPositiveButton(R.string.alert_dialog_ok, new PageInfoOkListener(this, hasSslError))
                .setOnCancelListener(new PageInfoCancelListener(this, hasSslError));
        // The certificate button appears for the error case, or when the page has a certificate;
        // getCertificate is null for a page that was not loaded over SSL.
        if (hasSslError || view.getCertificate() != null) {
            builder.setNeutralButton(R.string.view_certificate, new PageInfoCertificateListener(this, hasSslError));
        }
        mPageInfoDialog = builder.create();
        // The copy listener gets the built dialog, which is why it is attached only after
        // create().
        address.setOnClickListener(new CopyUrlClickListener(this, url, mPageInfoDialog));
        mPageInfoDialog.show();
    }

    /**
     * The certificate of the page; closing it goes back to page info.
     */
    public void showSSLCertificate() {
        // Reads this tab's own certificate with no error, so no error rows are added; showPageInfo
        // offers this only when a certificate exists.
        View certificateView = createCertificateView(mWv.getCertificate(), null);
        mSSLCertificateDialog = new MxAlertDialog.Builder(getContext())
                .setTitle(R.string.ssl_certificate).setView(certificateView)
                .setPositiveButton(R.string.alert_dialog_ok, new SslCertificateOkListener(this))
                .setOnCancelListener(new SslCertificateCancelListener(this)).create();
        mSSLCertificateDialog.show();
    }

    /**
     * Whom the certificate names, who issued it, its dates, and one row per error when there is
     * one.
     */
    private View createCertificateView(SslCertificate certificate, SslError error) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ssl_certificate, null);
        // The common and organization names of each side fill the issued-to and issued-by strings.
        SslCertificate.DName to = certificate.getIssuedTo();
        SslCertificate.DName by = certificate.getIssuedBy();
        ((TextView) view.findViewById(R.id.ssl_issued_to)).setText(getContext().getString(
                R.string.ssl_issued_to, to.getCName(), to.getOName()));
        ((TextView) view.findViewById(R.id.ssl_issued_by)).setText(getContext().getString(
                R.string.ssl_issued_by, by.getCName(), by.getOName()));
        ((TextView) view.findViewById(R.id.ssl_validity)).setText(getContext().getString(
                R.string.ssl_validity, formatDate(certificate.getValidNotBeforeDate()),
                formatDate(certificate.getValidNotAfterDate())));
        // Each check adds a row only when the error has that kind, so an error that is both
        // untrusted and expired shows two rows, in the order of the calls.
        if (error != null) {
            LinearLayout list = (LinearLayout) view.findViewById(R.id.ssl_list);
            addErrorRow(list, error, SslError.SSL_UNTRUSTED, R.string.ssl_untrusted);
            addErrorRow(list, error, SslError.SSL_IDMISMATCH, R.string.ssl_mismatch);
            addErrorRow(list, error, SslError.SSL_EXPIRED, R.string.ssl_expired);
            addErrorRow(list, error, SslError.SSL_NOTYETVALID, R.string.ssl_not_yet_valid);
        }
        return view;
    }

    private void addErrorRow(LinearLayout list, SslError error, int kind, int textId) {
        if (error.hasError(kind)) {
            // Inflated against the list with attachToRoot false so the row gets the list's layout
            // params, then added explicitly.
            View row = LayoutInflater.from(getContext()).inflate(R.layout.ssl_warning_row, list, false);
            ((TextView) row.findViewById(R.id.ssl_item)).setText(textId);
            list.addView(row);
        }
    }

    private String formatDate(Date date) {
        // A missing date shows as empty text; others use the date format of the user's locale
        // settings.
        return date == null ? "" : DateFormat.getDateFormat(getContext()).format(date);
    }
}
