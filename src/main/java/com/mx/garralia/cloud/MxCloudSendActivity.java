/*
 * Builds a two-tab send screen from the intent that started it. readIntent fills data, type,
 * title, url, filePath and fileSize before any view exists, and those fields stay on the activity
 * for the listeners created in onCreate. The devices tab is a ListView filled by
 * refreshDeviceList: the server read is posted through MainThreadHandler, and every adapter change
 * comes back through notifyHandler on the main looper. The friends tab turns typed text into
 * addresses with normalizeAddress and the country code saved in CloudPreferences, and
 * saveNicknames stores them through ContactRepository. A logout broadcast, registered in onCreate
 * and dropped in onDestroy, closes the screen.
 */
package com.mx.garralia.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.account.AccountManager;
import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.AppConfig;
import com.mx.garralia.R;
import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.baseui.MxCloudListView;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.HashUtils;
import com.mx.garralia.webutil.HttpClient2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The screen that sends a page, text or file to the user's other devices (the devices tab: a tap
 * on a device sends it, the cloud row puts it on the cloud disk) and shares it with friends by
 * phone number or e-mail address (the friends tab: up to five recipients and a message of up to
 * 140 characters). It is opened with an ACTION_SEND intent (EXTRA_TEXT, EXTRA_SUBJECT, or
 * EXTRA_STREAM for a file) or with the extras "type" ("url", "text" or "file"), "data", "title",
 * "url", "file_path". A guest is sent to the account screen instead.
 */
public class MxCloudSendActivity extends Activity implements ActionReceiver {
    static final String TAG = "MxCloudSendActivity";
    private static final Pattern MAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    /**
     * A phone number that already carries a code: one to four digits, a hyphen, then five to
     * fifteen digits, such as "1-5551234".
     */
    private static final Pattern PHONE_WITH_CODE = Pattern.compile("\\d{1,4}-\\d{5,15}");
    /**
     * A bare phone number of five to fifteen digits; normalizeAddress puts the picked country code
     * in front of it.
     */
    private static final Pattern PHONE = Pattern.compile("\\d{5,15}");

    /** The country code picked when the user never picked one: the first of country_code_array. */
    static int defaultCountryCodeIndex = 0;

    CloudAutoCompleteTextView contactInput;
    EditText messageInput;
    RecipientAdapter recipientAdapter;
    CloudDeviceAdapter deviceAdapter;
    View sendTab;
    View contactsTab;
    ViewGroup tabContainer;
    View sendView;
    View contactsView;
    ViewGroup.LayoutParams layoutParams;
    /**
     * The fields from data to fileSize are set once, by readIntent, before the layout is inflated.
     */
    String data;
    String type;
    String title;
    String url;
    String filePath;
    long fileSize;
    /**
     * Bound to the main looper, so code on any thread can post adapter updates through it (see
     * getNotifyHandler and LanCheckCallback).
     */
    private final Handler notifyHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A guest is redirected and returns before any view, listener or broadcast registration is
        // set up.
        if (AccountManager.isGuest()) {
            startActivity(new Intent(this, AccountActivity.class));
            finish();
            return;
        }
        // Read before the views are built, so every listener created below already sees the shared
        // item.
        readIntent(getIntent());
        setContentView(R.layout.activity_cloud_send);
        sendTab = findViewById(R.id.cloud_send_tab_devices);
        contactsTab = findViewById(R.id.cloud_send_tab_friends);
        tabContainer = (ViewGroup) findViewById(R.id.cloud_send_container);
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        findViewById(R.id.cloud_send_close).setOnClickListener(new ExitClickListener(this));

        deviceAdapter = new CloudDeviceAdapter(this, this);
        ListView deviceList = new ListView(this);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(new ResendItemClickListener(this));
        sendView = deviceList;

        contactsView = View.inflate(this, R.layout.cloud_send_friends, null);
        recipientAdapter = new RecipientAdapter(this);
        ((MxCloudListView) contactsView.findViewById(R.id.cloud_send_recipients)).setAdapter(recipientAdapter);
        contactInput = (CloudAutoCompleteTextView) contactsView.findViewById(R.id.cloud_send_contact_input);
        ArrayList<String> entries = new ArrayList<String>();
        // Each suggestion is "nickname\naddress", with an empty nickname when none was saved, so
        // the dropdown shows both parts.
        for (Contact contact : getContacts()) {
            entries.add((contact.nickname == null ? "" : contact.nickname) + "\n" + contact.address);
        }
        contactInput.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, entries));
        contactInput.setOnItemClickListener(new ContactItemClickListener(this));
        contactInput.addTextChangedListener(new SeparatorInputWatcher(this));
        contactInput.setOnEditorActionListener(new InputDoneListener(this));
        messageInput = (EditText) contactsView.findViewById(R.id.cloud_send_message);
        messageInput.addTextChangedListener(new LengthLimitWatcher(this));
        TextView countryCode = (TextView) contactsView.findViewById(R.id.cloud_send_country_code);
        // Shows the saved country code, or the default index when the user has never picked one;
        // getCountryCodeText also falls back when a saved index is out of range.
        countryCode.setText(getCountryCodeText(CloudPreferences.getPreferences(this, AccountManager.getUserId())
                .getInt("country_tel_code_index", defaultCountryCodeIndex)));
        countryCode.setOnClickListener(new CountryCodeClickListener(this, countryCode));
        contactsView.findViewById(R.id.cloud_send_button).setOnClickListener(new SendClickListener(this));
        contactsView.findViewById(R.id.cloud_send_cancel).setOnClickListener(new CloseClickListener(this));

        sendTab.setOnClickListener(new SendTabClickListener(this));
        contactsTab.setOnClickListener(new ContactsTabClickListener(this));
        ActionBroadcastManager.getInstance().registerListener("com.mx.garralia.LOGOUT", this);
        // Registers this device under its model name on the server; it does not wait for the
        // device list.
        MainThreadHandler.getInstance().post(new InitDeviceTask(getApplicationContext(), Build.MODEL));
        // Opens on the devices tab, which loads the device list.
        sendTab.performClick();
    }

    private void readIntent(Intent intent) {
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            if (stream != null) {
                type = "file";
                // Content URIs have no usable file path, so their bytes are copied into the cache;
                // file URIs are used by path directly.
                filePath = "content".equals(stream.getScheme()) ? copyToCache(stream) : stream.getPath();
                data = filePath;
            } else {
                data = intent.getStringExtra(Intent.EXTRA_TEXT);
                type = data != null && Pattern.matches("(?i)(https?|ftp)://\\S+", data.trim()) ? "url" : "text";
                if ("url".equals(type)) {
                    url = data;
                }
                // Without a subject the page or text goes under its own words.
                if (TextUtils.isEmpty(title)) {
                    title = data;
                }
            }
        } else {
            type = intent.getStringExtra("type");
            data = intent.getStringExtra("data");
            title = intent.getStringExtra("title");
            url = intent.getStringExtra("url");
            filePath = intent.getStringExtra("file_path");
        }
        // Both branches can leave type null (no "type" extra), and the rest of the screen expects
        // a value.
        if (type == null) {
            type = "text";
        }
        if (!TextUtils.isEmpty(filePath)) {
            // File.length gives 0 for a path that does not exist, so a bad path sends with size 0
            // rather than failing here.
            fileSize = new File(filePath).length();
        }
    }

    /** Copies shared content into the cache under its display name and returns the copy's path. */
    private String copyToCache(Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            // Asks the provider for the display name. A failed or empty query leaves name null,
            // and the URI's last segment is used instead.
            cursor = getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            DebugLog.warn();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        // Keeping only the last path element puts the copy directly in cloud_send: "a/b.pdf"
        // becomes "b.pdf". A name that has no last element falls back to "shared".
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(new File(name).getName())) {
            name = "shared";
        }
        File dir = new File(getCacheDir(), "cloud_send");
        dir.mkdirs();
        File file = new File(dir, new File(name).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // A copy of a file with the same name replaces the earlier one, because
            // FileOutputStream truncates.
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return file.getPath();
        } catch (Exception e) {
            DebugLog.warn();
            return uri.getPath();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                DebugLog.warn();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the finished activity no longer gets logout
        // broadcasts.
        ActionBroadcastManager.getInstance().unregisterListener(this);
        super.onDestroy();
    }

    /** The account signed out: the screen closes. */
    @Override
    public void onReceiveAction(Context context, Intent intent) {
        // The only action registered for this receiver is the logout, so every call ends the
        // screen.
        finish();
    }

    Handler getNotifyHandler() {
        return notifyHandler;
    }

    /** The friends the user shared with. */
    ArrayList<Contact> getContacts() {
        return ContactRepository.getInstance(this).getContacts();
    }

    /**
     * Shows the loading row, reads the account's devices from the server and shows them under the
     * cloud disk row; then checks which are on the local network.
     */
    void refreshDeviceList() {
        // The cloud disk row always comes first, both while the list loads and after it loads, so
        // its position does not move when the devices arrive.
        deviceAdapter.clear();
        deviceAdapter.add(cloudRow());
        CloudDevice loading = new CloudDevice();
        loading.deviceId = "loading";
        loading.type = "device/load";
        loading.name = getString(R.string.cloudsend_loading);
        deviceAdapter.add(loading);
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Fetches the devices into the repository; the adapter is filled only after this
                // returns, and only on the main looper.
                ContactRepository.getInstance(MxCloudSendActivity.this).loadDevices();
                notifyHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deviceAdapter.clear();
                        deviceAdapter.add(cloudRow());
                        deviceAdapter.addAll(ContactRepository.getInstance(MxCloudSendActivity.this).getDevices());
                        // Starts the local network check only after the rows exist, because its
                        // results mark rows that are already in the adapter.
                        MainThreadHandler.getInstance().post(new LoadContactsTask(MxCloudSendActivity.this));
                    }
                });
            }
        });
    }

    private CloudDevice cloudRow() {
        CloudDevice cloud = new CloudDevice();
        cloud.deviceId = "cloud";
        cloud.type = "device/cloud";
        cloud.name = getString(R.string.cloudsend_cloud_disk);
        return cloud;
    }

    /**
     * The address as it is sent: an e-mail address in lower case, a phone number as
     * "code-number" (with the picked country code when none is given); null when it is neither.
     */
    String normalizeAddress(String address) {
        if (address == null) {
            return null;
        }
        String text = address.trim();
        if (text.length() == 0) {
            return null;
        }
        if (MAIL.matcher(text).matches()) {
            return text.toLowerCase();
        }
        text = text.replace(" ", "");
        // A leading plus is dropped without adding a hyphen, so "+445551234" is then treated as a
        // bare number and gets the picked code in front.
        if (text.startsWith("+")) {
            text = text.substring(1);
        }
        if (PHONE_WITH_CODE.matcher(text).matches()) {
            return text;
        }
        if (PHONE.matcher(text).matches()) {
            int index = CloudPreferences.getPreferences(this, AccountManager.getUserId())
                    .getInt("country_tel_code_index", defaultCountryCodeIndex);
            // getCountryCodeText returns "+code", so substring(1) removes the plus before the
            // hyphen is added.
            return getCountryCodeText(index).substring(1) + "-" + text;
        }
        return null;
    }

    /** The entries of the country code dialog: "name (+code)". */
    CharSequence[] getCountryCodeItems() {
        String[] codes = getResources().getStringArray(R.array.country_code_array);
        CharSequence[] items = new CharSequence[codes.length];
        for (int i = 0; i < codes.length; i++) {
            // Each array entry is "code,name", split only at the first comma, so a name may itself
            // contain commas. An entry "1,Somewhere" shows as "Somewhere (+1)".
            String[] pair = codes[i].split(",", 2);
            items[i] = pair[1] + " (+" + pair[0] + ")";
        }
        return items;
    }

    /** The country code at index, as "+code". */
    String getCountryCodeText(int index) {
        String[] codes = getResources().getStringArray(R.array.country_code_array);
        if (index < 0 || index >= codes.length) {
            // An out-of-range index, such as one saved when the array was longer, falls back to
            // the default instead of throwing.
            index = defaultCountryCodeIndex;
        }
        return "+" + codes[index].split(",", 2)[0];
    }

    /** Keeps the recipients as friends with their nicknames and sends the nicknames to the server. */
    void saveNicknames(ArrayList<Recipient> recipients) {
        for (Recipient recipient : recipients) {
            // Each recipient is saved locally first; one task then sends the whole list to the
            // server.
            ContactRepository.getInstance(this).saveContact(recipient.address, recipient.nickname);
        }
        MainThreadHandler.getInstance().post(new SetNicknameTask(this, recipients));
    }

    /**
     * The name a file is sent under: the last part of its path. A page or text is named by its
     * text (at most 40 characters, with those a file name can't hold as "_"), as a .txt file.
     * One that had to be cut or changed also gets the start of its text's hash.
     */
    static String getFileName(String data, String type) {
        if (data == null) {
            return null;
        }
        if ("file".equals(type)) {
            return HashUtils.getFileName(data);
        }
        // Trims, then turns path separators, wildcard and quote characters, and control characters
        // into "_", so "a/b" becomes "a_b".
        String name = data.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
        // This compares against the raw data, so leading or trailing spaces also count as a
        // change. "a/b" becomes "a_b-" plus the first 8 hash characters plus ".txt"; "note" stays
        // "note.txt".
        if (!name.equals(data) || name.length() > 40) {
            // Cut or changed, it keeps a mark of the whole text, so texts alike at the start differ.
            name = name.substring(0, Math.min(name.length(), 40)) + "-" + HashUtils.hash(data).substring(0, 8);
        }
        return name + ".txt";
    }

    /**
     * Names this device on the transfer server, so the user's other devices list it by name.
     */
    static void initDevice(Context context, String name) {
        // Makes sure the account is loaded before its user id and auth key are read into the body.
        AccountManager.init();
        String body = "action=init" + "&user=" + AccountManager.getUserId() + "&authapp=" + AppConfig.authApp
                + "&authkey=" + AccountManager.getAuthKey() + "&device=" + CloudPreferences.getDeviceId() + "&name="
                + Uri.encode(name);
        try {
            // Failures are only logged; the send screen goes on without this device being named.
            new HttpClient2().postForSuccess("https://transfile.example/transfile/device", body);
        } catch (Exception e) {
            DebugLog.warn();
        }
    }

    /**
     * Checks whether the device is on the local network and tells the callback. This build has no
     * LAN transport, so no device is found there.
     */
    static void checkLanDevice(LanCheckCallback callback, String deviceId, String name) {
        // Reports the result at once on the caller's thread; LanCheckCallback moves it to the main
        // thread.
        callback.onResult(deviceId, false);
    }

    /**
     * Called on logout to drop what the screen keeps for the signed-out account: the devices it
     * read.
     */
    public static void reset() {
        Context context = AppConfig.getInstance().getAppContext();
        // The application context can be null here, and then nothing is cleared.
        if (context != null) {
            ContactRepository.getInstance(context).clear();
        }
    }

    /**
     * Gets the LAN check of one device (LoadContactsTask) and marks the device row on the main
     * thread.
     */
    static final class LanCheckCallback {
        final LoadContactsTask task;

        LanCheckCallback(LoadContactsTask task) {
            this.task = task;
        }

        void onResult(String deviceId, boolean inLan) {
            // onResult may run on any thread, so the row change is posted to the activity's
            // main-looper handler.
            task.activity.getNotifyHandler().post(new ListUpdateRunnable(this, deviceId, inLan));
        }
    }
}
