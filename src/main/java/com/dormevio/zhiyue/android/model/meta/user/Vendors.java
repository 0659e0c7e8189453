package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.utils.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/**
 * The vendors configured for a user, found by vendor id.
 */
public class Vendors {

	final List<Vender> venders;
	@JsonIgnore
	final User owner;

	public Vendors(List<Vender> venders, User owner) {
		this.venders = venders;
		this.owner = owner;
	}

	/**
	 * Null when the vendor is not configured.
	 */
	public Vender getVendor(String venderId) {
		// The match is case-sensitive. With duplicate ids the first vender in list order wins, and
		// a null id finds a vender whose id is null.
		for (Vender vender : venders) {
			if (StringUtils.equals(vender.getId(), venderId)) {
				return vender;
			}
		}
		return null;
	}
}
