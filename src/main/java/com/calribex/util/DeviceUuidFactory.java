/*
 * Reads a random device id from private preferences. On first use it creates and stores the id, so
 * later instances return the same UUID.
 */
package com.calribex.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** This device's id for the SDK: made once at random and kept in the SDK's preferences. */
public class DeviceUuidFactory {

	private final UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences sp = context.getSharedPreferences("xmw_device", Context.MODE_PRIVATE);
		String id = sp.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is on disk before the constructor returns.
			// Clearing the app's data yields a new id.
			sp.edit().putString("device_id", id).commit();
		}
		uuid = UUID.fromString(id);
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
