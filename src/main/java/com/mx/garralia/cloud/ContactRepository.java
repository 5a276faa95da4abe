/*
 * Keeps a process-wide cache of the account's other devices and reads and writes the friend list
 * in the user's cloud preferences. loadDevices makes a blocking HTTP GET, and getDevices hands out
 * copies of what that call stored. Friends are not cached: getContacts parses the stored JSON on
 * every call, and saveContact reads that list, changes it and writes the whole array back. The
 * friend file always follows the user who is signed in at call time.
 */
package com.mx.garralia.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mx.account.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.webutil.HttpClient2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * The send screen's data: the account's other devices, as the transfer server lists them
 * (action=list), and the friends the user shared with, kept in the user's cloud preferences
 * ("send_contacts", a JSON array of {"address", "nickname", "cc"}).
 */
final class ContactRepository {

    private static ContactRepository instance;

    private final Context context;
    /**
     * Keyed by device id in server order; a repeated id keeps its first position but takes the
     * later entry's values.
     */
    private final LinkedHashMap<String, CloudDevice> devices = new LinkedHashMap<String, CloudDevice>();

    private ContactRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    static synchronized ContactRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ContactRepository(context);
        }
        return instance;
    }

    /** The other devices of the last load. */
    synchronized Collection<CloudDevice> getDevices() {
        // Returns a copy, so callers can iterate it while loadDevices refills the map on another
        // thread.
        return new ArrayList<CloudDevice>(devices.values());
    }

    /**
     * Reads the account's devices from the transfer server, leaving out this one; false when the
     * server could not be asked.
     */
    boolean loadDevices() {
        AccountManager.init();
        String query = "action=list" + "&user=" + AccountManager.getUserId() + "&authapp=" + AppConfig.authApp
                + "&authkey=" + AccountManager.getAuthKey() + "&device=" + CloudPreferences.getDeviceId();
        try {
            String result = new HttpClient2().get("https://transfile.example/transfile/device", query);
            if (result == null) {
                return false;
            }
            // The reply is parsed before the map is cleared, so a null reply or unreadable JSON
            // keeps the devices of the previous load.
            JSONArray array = new JSONArray(result);
            synchronized (this) {
                devices.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    CloudDevice device = new CloudDevice();
                    device.deviceId = item.optString("device");
                    if (device.deviceId.equals(CloudPreferences.getDeviceId())) {
                        continue;
                    }
                    device.name = item.optString("name");
                    // An empty name falls back to the device id and a missing type to
                    // "device/phone"; every device gets the same icon.
                    if (TextUtils.isEmpty(device.name)) {
                        device.name = device.deviceId;
                    }
                    device.type = item.optString("type", "device/phone");
                    device.online = item.optBoolean("online");
                    device.iconRes = com.mx.garralia.R.drawable.cloud_item_icon_device;
                    devices.put(device.deviceId, device);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private SharedPreferences prefs() {
        return CloudPreferences.getPreferences(context, AccountManager.getUserId());
    }

    /** The friends of the current user. */
    synchronized ArrayList<Contact> getContacts() {
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        try {
            // A missing key reads as an empty array; on a parse error the error is printed and the
            // contacts read so far are returned.
            JSONArray array = new JSONArray(prefs().getString("send_contacts", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Contact contact = new Contact();
                contact.address = item.optString("address");
                // With null as the fallback, a missing nickname or code stays null rather than
                // becoming an empty string.
                contact.nickname = item.optString("nickname", null);
                contact.countryCode = item.optString("cc", null);
                contact.hasCountryCode = !TextUtils.isEmpty(contact.countryCode);
                contacts.add(contact);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contacts;
    }

    /**
     * Adds the address as a friend, or gives a known one the nickname when it has none; a phone
     * number "code-number" is kept as number and code.
     */
    synchronized void saveContact(String address, String nickname) {
        // A dash after the first character, in an address without '@', splits off the code:
        // "86-1234" is stored as address "1234" with cc "86", while "a-b@c" and "-1234" stay
        // whole.
        String cc = null;
        int dash = address.indexOf('-');
        if (dash > 0 && address.indexOf('@') < 0) {
            cc = address.substring(0, dash);
            address = address.substring(dash + 1);
        }
        ArrayList<Contact> contacts = getContacts();
        boolean found = false;
        for (Contact contact : contacts) {
            // An existing friend keeps its stored code and gets the nickname only if it had none,
            // and its address is not added again.
            if (contact.address.equals(address)) {
                found = true;
                if (TextUtils.isEmpty(contact.nickname)) {
                    contact.nickname = nickname;
                }
            }
        }
        if (!found) {
            Contact contact = new Contact();
            contact.address = address;
            contact.nickname = nickname;
            contact.countryCode = cc;
            contacts.add(contact);
        }
        JSONArray array = new JSONArray();
        try {
            for (Contact contact : contacts) {
                JSONObject item = new JSONObject();
                item.put("address", contact.address);
                // A null nickname or code is left out of the item, since JSONObject.put with null
                // removes the key; getContacts reads it back as null.
                item.put("nickname", contact.nickname);
                item.put("cc", contact.countryCode);
                array.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole array replaces the stored one, and because the method is synchronized, two
        // saves in this process run one after the other, so neither loses the other's entry.
        prefs().edit().putString("send_contacts", array.toString()).commit();
    }

    /** Forgets the devices of the signed-out account. */
    synchronized void clear() {
        devices.clear();
    }
}
