/*
 * Posts nicknames for a batch of contact addresses to the contacts service as one JSON request on
 * an MxTask. The body holds the current user id as a number, the auth app name, the device id, the
 * auth key, and a contacts array of address and nickname pairs. Results are only logged, with no
 * callback or retry.
 */
package com.mx.garralia.cloud;

import com.mx.account.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.webutil.HttpClient2;
import com.mx.garralia.webutil.ResponseResult;
import com.mx.braretro.MxTask;
import com.mx.garralia.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

final class SetNicknameTask extends MxTask {
   /**
    * A raw list whose elements are cast to Recipient in execute; an element of any other type
    * throws, and the catch below handles it.
    */
   final ArrayList contacts;
   final MxCloudSendActivity activity;

   SetNicknameTask(MxCloudSendActivity activity, ArrayList contacts) {
      super(8388655);
      this.activity = activity;
      this.contacts = contacts;
   }

   @Override
   protected final void execute() {
      try {
         JSONObject request = new JSONObject();
         AccountManager.getInstance();
         // A user id that is not a decimal integer throws NumberFormatException, which the catch
         // logs, and nothing is sent.
         request.put("user_id", Integer.parseInt(AccountManager.getUserId()));
         request.put("app", AppConfig.authApp);
         request.put("device", CloudPreferences.getDeviceId());
         AccountManager.getInstance();
         request.put("key", AccountManager.getAuthKey());
         JSONArray contactArray = new JSONArray();
         Iterator iterator = this.contacts.iterator();

         while(iterator.hasNext()) {
            Recipient recipient = (Recipient)iterator.next();
            JSONObject item = new JSONObject();
            item.put("contact", recipient.address);
            // A recipient with address 555 and nickname Bo becomes
            // {"contact":"555","nickName":"Bo"}.
            item.put("nickName", recipient.nickname);
            contactArray.put(item);
         }

         request.put("contacts", contactArray);
         HttpClient2 client = new HttpClient2();
         client.setContentType("application/json");
         String requestLog = "start to post setnickname request:" + request.toString();
         DebugLog.info();
         ResponseResult result = client.post("https://contacts-u.cloud.example/v1/contacts/sendfile/setnickname", request.toString());
         StringBuilder resultLog = (new StringBuilder("setnickname结果： ")).append(result.toString());
         DebugLog.info();
         // Success needs both HTTP status 200 and a message of "200"; any other result passes
         // without a success log.
         if(result != null && result.responseCode == 200 && "200".equals(result.message)) {
            DebugLog.success();
         }
      } catch (Exception e) {
         String errorLog = "" + e.getMessage();
         DebugLog.warn();
      }

   }
}
