/*
 * Activity that asks the user to rate the app, with static checks that decide whether to ask.
 * shouldShowVoteDialog needs a network, a market app, at least 10 active days and no recorded
 * vote. isVoted reads a cached flag or fetches it over HTTP. In the dialog either button reports
 * the dismissal and closes, and the yes button first opens the store page.
 */
package com.mx.garralia;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mx.garralia.webutil.HttpClient3;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.statistics.AnalyticsTracker;
import com.mx.braretro.MainThreadHandler;
import com.mx.util.AppUtils;
import com.mx.garralia.util.DebugLog;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;

public class VoteDialogActivity extends Activity implements View.OnClickListener {

	private VoteStyle style;

	static Handler handler = new VoteHandler();

	//累计活跃10天以上并且还没有投票时才弹出投票对话框
	static boolean shouldShowVoteDialog(Context context) {
		// The checks stop at the first false, so isVoted, which may use the network, runs only
		// after the other checks pass.
		return NetworkUtils.isNetworkAvailable(context) && AppUtils.hasMarket(context)
				&& BrowserPreferences.getInstance().getInt("browser_active_total_days", 0) >= 10
				&& !isVoted();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		  
		super.onCreate(savedInstanceState);
		//使用默认的风格STYLE_RATING
		style = VoteStyle.STYLE_RATING;

		String tag = "vote_dialog_"+style;
		AnalyticsTracker.getInstance().trackScreen(tag);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//点击dialog外部时不退出dialog
		if(AppConfig.sdkVersion>11){
			setFinishOnTouchOutside(false);
		}
		
		int layout = R.layout.vote_dialog;
		
		// With the fixed STYLE_RATING the default layout stays; only STYLE_GPLUS picks the other
		// layout and the image title below.
		switch (style) {
		case STYLE_GPLUS:
			layout = R.layout.vote_dialog_style1;
			break;
		default:
			 
			break;
		}
		
		setContentView(layout);
		
		if(style==VoteStyle.STYLE_GPLUS){
			//用图片替换标题中的[image]，只有style1才有
			String text = this.getString(R.string.vote_dialog_tilte_style1);
			Drawable image = getResources().getDrawable(R.drawable.vote_star_icon);
			String regex = "\\[image\\]";
			CharSequence highlightText = applyImageSpans(text, image, regex);
			final TextView voteTitle = (TextView)findViewById(R.id.vote_dialog_style1_title);
			voteTitle.setText(highlightText);
		}	

		// Whichever layout is used must contain both button ids, since the listeners are set
		// without checking the style.
		findViewById(R.id.vote_dialog_style1_yes).setOnClickListener(this);
		findViewById(R.id.vote_dialog_style1_no).setOnClickListener(this);
	}

	/**
	 * 用图片替换文字中与regex匹配的部分
	 */
	private static CharSequence applyImageSpans(CharSequence text, Drawable image, String regex) {

		  	// Each match gets its own ImageSpan over the matched chars, and all spans share one
		  	// drawable. For example, "Rate [image] now" has chars 5 to 12 drawn as the icon.
		  	try{
	        // set the array of spans that we want
	        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
	        // create a matcher to find the matches we're looking for
	        Pattern pattern = Pattern.compile(regex);
	        Matcher matcher = pattern.matcher(text);

	        // prepare our drawable for insertion into the matched text
	        int width = image.getIntrinsicWidth();
	        int height = image.getIntrinsicHeight();
	        // Bounds are set to the intrinsic size first, because a drawable without bounds would
	        // be drawn with no size.
	        image.setBounds(0, 0, width, height);

	        // while there is a match...
	        while (matcher.find()) {
	            // create a new span
	            ImageSpan span = new ImageSpan(image);
	             

	            // apply the span to the range of the match
	            ssb.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        }

	        // pass the changed text back up to whomever called us
	        return ssb;
	  		
		  	}
	  		catch(Exception ex) {  
	  			// Any failure, such as an invalid regex, returns the original text without spans.
	  			return text;  
	  		}


	}
	
	/**
	 * 上报操作退出
	 */
	private void reportDismiss(){
		 // The report runs later through a VoteStatusRunnable posted to MainThreadHandler, not
		 // inline.
		 MainThreadHandler.getInstance().post(new VoteStatusRunnable(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports the dismissal, and the key is still passed on for default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			reportDismiss();
		}
		return super.onKeyDown(keyCode, event);
	}

	 
	/**
	 * Stored values mean: -1 unknown, 0 not voted, anything else voted. Only 0 lets the dialog
	 * show. When the value is -1, the status is fetched and the number is cached; an empty or
	 * failed response counts as voted and caches nothing, so the next call fetches again.
	 */
	static boolean isVoted(){
		int voted=BrowserPreferences.getInstance().getInt("browser_is_voted", -1);//未知状态
		
		String status = "isVoted votedStatus = " + voted;
		DebugLog.debug();
		if (-1 == voted) {//状态未知，就去读取投票的状态
			String result = "";
			try {
				HttpClient3 httpClient = new HttpClient3();
				result = httpClient.get(AppConfig.voteStatusUrl, 0);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (false==TextUtils.isEmpty(result)) {
				try{
					// Every non-digit is removed and the digits are joined, so "status: 1" gives
					// 1. A body with no digits fails to parse and stays -1, is cached as -1 and
					// counts as voted.
					voted = Integer.parseInt(result.replaceAll("\\D+",""). 
                        	replaceAll("\r", "").replaceAll("\n", "").trim());
				}
				catch(NumberFormatException e){
					e.printStackTrace();
				}
				
				BrowserPreferences.getInstance().putInt("browser_is_voted", voted);
			}
			else{
				return true;//没有请求下来，视为已经投票
			}
		}
		//如果已经投票了，就不再弹对话框。
		return (1==voted)  ? true : voted!=0;
	}


	public static void showVoteDialog(Activity activity){
		//投票&评论
		// Runs on the thread pool because the vote check can hit the network.
		MainThreadHandler.getInstance().execute(new VoteFlagCheckRunnable(activity));
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();

		// The press is tracked for both buttons, before the id decides whether to open the store.
		AnalyticsTracker.getInstance().trackButtonPress("vote_dialog_to_vote_" +style);
		//如果点击了投票按钮，就跳到Google Play，否则只是关闭对话框
		if(R.id.vote_dialog_style1_yes==id){
			AppUtils.openAppInStore(this.getApplicationContext(), "com.android.vending",
					this.getApplicationContext().getPackageName());
		}
		// Both buttons report the dismissal and finish the activity; only yes opens the store
		// first.
		reportDismiss();
		finish();
	}
	
	 
}
