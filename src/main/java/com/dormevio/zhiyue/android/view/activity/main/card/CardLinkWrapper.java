/*
 * Keeps a feed reference that may be null and reports zero atoms while none is held, so callers
 * should read atoms only at indexes below getListAtomCount.
 */
package com.dormevio.zhiyue.android.view.activity.main.card;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

/**
 * Holds a feed that may be missing.
 */
public class CardLinkWrapper {

	CardLink cardLink;

	public CardLinkWrapper(CardLink cardLink) {
		this.cardLink = cardLink;
	}

	public CardLink getCardLink() {
		return cardLink;
	}

	public void setCardLink(CardLink cardLink) {
		this.cardLink = cardLink;
	}

	public int getListAtomCount() {
		return cardLink == null ? 0 : cardLink.atomSize();
	}

	/**
	 * Needs a feed to be held: the null check in getListAtomCount is not made here.
	 */
	public CardMetaAtom getListAtom(int i) {
		return cardLink.getAtom(i);
	}
}
