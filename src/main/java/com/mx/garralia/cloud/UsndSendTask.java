/*
 * Shares an uploaded file with a list of targets by posting a JSON body to the share endpoint. It
 * then reports to MxDataTransfer's handler with the ShareMessage as obj and a boolean "result".
 * The what code separates an ordinary result from the list-full case, which SendResultHandler
 * turns into its own toast. The message status becomes "send_msg_success" only on success.
 */
package com.mx.garralia.cloud;

import android.os.Message;

import com.mx.account.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.cloud.resend.message.ShareMessage;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.webutil.HttpClient2;
import com.mx.garralia.webutil.ResponseResult;
import com.mx.braretro.MxTask;

import org.json.JSONArray;
import org.json.JSONObject;

final class UsndSendTask extends MxTask
{
    final MxDataTransfer transfer;
    final ShareMessage mShareMessage;
    
    UsndSendTask(final MxDataTransfer transfer, final ShareMessage shareMessage) {
        super(8388655);
        this.transfer = transfer;
        this.mShareMessage = shareMessage;
    }
    
    @Override
    protected final void execute() {
        // success starts true and every failing path clears it, so only an HTTP 200 whose body
        // message is "200" leaves it set.
        boolean success = true;
        final Message obtain = Message.obtain();
        obtain.obj = this.mShareMessage;
        try {
            final JSONObject jsonObject = new JSONObject();
            AccountManager.init();
            // A non-numeric user id makes parseInt throw, and the catch below reports that as a
            // failed send.
            jsonObject.put("user_id", Integer.parseInt(AccountManager.getUserId()));
            jsonObject.put("language", (Object)new StringBuffer().append(AppConfig.language).append("_").append(AppConfig.country).toString());
            AccountManager.init();
            jsonObject.put("avatar_url", (Object)AccountManager.getAccount().getAvatarPath());
            AccountManager.init();
            jsonObject.put("nickname", (Object)AccountManager.getAccount().name);
            jsonObject.put("device", (Object)CloudPreferences.getDeviceId());
            AccountManager.init();
            jsonObject.put("authkey", (Object)AccountManager.getAuthKey());
            jsonObject.put("authapp", (Object)AppConfig.authApp);
            // Targets go out as a JSON array built from the message's targets, alongside the path,
            // type, screen name and message text.
            jsonObject.put("targets", (Object)new JSONArray(this.mShareMessage.targets));
            jsonObject.put("path", (Object)this.mShareMessage.serverPath);
            jsonObject.put("type", (Object)this.mShareMessage.type);
            jsonObject.put("screen_name", (Object)this.mShareMessage.screenName);
            jsonObject.put("message", (Object)this.mShareMessage.message);
            final HttpClient2 httpClient2 = new HttpClient2();
            httpClient2.setContentType("application/json");
            final String tag = MxDataTransfer.TAG;
            new StringBuilder("start to post usnd msg :").append(jsonObject);
            DebugLog.debug();
            final ResponseResult post = httpClient2.post("https://transfile.example/share", jsonObject.toString());
            final String tag2 = MxDataTransfer.TAG;
            new StringBuilder("\u63a8\u9001\u7ed9\u597d\u53cb\u7ed3\u679c\uff1a ").append(post.toString());
            DebugLog.info();
            // A missing response or non-200 HTTP code fails with what at its default 0. "200"
            // succeeds with what 0. "420" fails with what 1, which the handler shows as the
            // list-full toast. Any other message fails with what 0, which leads to the error toast
            // and resend.
            if (post == null || post.responseCode != 200) {
                success = false;
            }
            else if ("200".equals(post.message)) {
                obtain.what = 0;
            }
            else if ("420".equals(post.message)) {
                obtain.what = 1;
                success = false;
            }
            else {
                obtain.what = 0;
                success = false;
            }
        }
        catch (Exception ex) {
            // Any exception, whether from building the JSON, parsing the id or the request, fails
            // with what at 0, so the handler treats it as an ordinary error.
            success = false;
            final String tag3 = MxDataTransfer.TAG;
            ex.getMessage();
            DebugLog.error();
            ex.printStackTrace();
        }
        if (success) {
            this.mShareMessage.status = "send_msg_success";
        }
        // The result is sent once, after every branch, including the exception path.
        obtain.getData().putBoolean("result", success);
        this.transfer.handler.sendMessage(obtain);
        final String tag4 = MxDataTransfer.TAG;
        new StringBuilder("post usnd msg success = ").append(success);
        DebugLog.debug();
    }
}
