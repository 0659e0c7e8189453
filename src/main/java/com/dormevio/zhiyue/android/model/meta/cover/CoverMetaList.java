/*
 * A named list type for covers, which CoverManager presizes to the history's length.
 */
package com.dormevio.zhiyue.android.model.meta.cover;

import java.util.ArrayList;

public class CoverMetaList extends ArrayList<CoverMeta> {

	public CoverMetaList(int initialCapacity) {
		super(initialCapacity);
	}
}
