/*
 * Extends AppProtectRisk with an online flag stored as given, and all threat parsing happens in
 * the base constructor.
 */
package com.gallarix.sdk.details;

import com.gallarix.core.shared.model.BasicThreatModel;

public class AppProtectFileRisk extends AppProtectRisk {
	public final boolean online;

	public AppProtectFileRisk(BasicThreatModel threat, boolean online) {
		super(threat);
		this.online = online;
	}

	@Override
	public String toString() {
		return "AppProtectFileRisk(super=" + super.toString() + ", online=" + this.online + ")";
	}
}
