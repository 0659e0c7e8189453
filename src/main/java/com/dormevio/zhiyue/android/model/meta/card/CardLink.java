package com.dormevio.zhiyue.android.model.meta.card;

/**
 * A page of feed cards.
 */
public class CardLink {

	/**
	 * How a clip's feed shows: as a list of cards or as a grid.
	 */
	public enum ShowType {
		list, grid
	}
}
