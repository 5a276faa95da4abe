/*
 * Builds an SMS send intent from a URI string, taking its query value as the message body; the
 * lazily created singleton is separate from the static builder.
 */
package com.mx.garralia;

import android.content.Intent;
import android.net.Uri;

public class SmsIntentFactory {
	
	private SmsIntentFactory(){};
	private static SmsIntentFactory instance;
	public static SmsIntentFactory getInstance() {
		if (instance == null) {
			synchronized (SmsIntentFactory.class) {
				if (instance == null) {
					instance = new SmsIntentFactory();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Create a SENDTO Intent whose message body is taken from the query part of the uri
	 */
	public static Intent createSmsIntent(String uri) {
		String phoneUri = uri;
		// Without a '?', the whole string is the address and the body ends up empty.
		if (uri.contains("?")) {
			phoneUri = 	uri.substring(0, uri.indexOf('?'));
		}
		// For example, "sms:123?body=hi%20there" leaves "?body=hi%20there". Cutting after the
		// first '=' gives "hi%20there", which decodes to "hi there".
		String smsUri = uri.replace(phoneUri, "");
		if (smsUri.contains("=")) {
			smsUri = smsUri.substring(smsUri.indexOf('=') + 1);
		}
		smsUri = Uri.decode(smsUri);
		
		Uri uri2 = Uri.parse(phoneUri);
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri2);
		sendIntent.putExtra("sms_body", smsUri);
		return sendIntent;
	}

}
