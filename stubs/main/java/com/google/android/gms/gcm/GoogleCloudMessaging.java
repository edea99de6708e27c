/*
 * Stand-in for Google Cloud Messaging (not served here): register gives this installation a
 * registration id of its own making, and getMessageType reads the type a GCM intent carries.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	static GoogleCloudMessaging instance = null;
	final Context context;

	GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null)
			instance = new GoogleCloudMessaging(context.getApplicationContext());
		return instance;
	}

	/** The id the push service would send to: one per sender and installation. */
	public String register(String... senderIds) {
		return "APA91" + UUID.nameUUIDFromBytes((context.getPackageName() + senderIds[0]).getBytes())
				+ UUID.randomUUID().toString().substring(0, 8);
	}

	/** A GCM intent without a message_type is a plain message. */
	public String getMessageType(Intent intent) {
		String strType = intent.getStringExtra("message_type");
		return strType == null ? MESSAGE_TYPE_MESSAGE : strType;
	}
}
