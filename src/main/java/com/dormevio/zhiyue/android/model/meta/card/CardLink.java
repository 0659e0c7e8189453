package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The cards of a feed loaded so far, in order, its headlines, and the cursor of the next page.
 */
public class CardLink {

	/**
	 * How a clip's feed shows: as a list of cards or as a grid.
	 */
	public enum ShowType {
		list, grid
	}

	final List<CardMetaAtom> atoms = new ArrayList<CardMetaAtom>();
	final List<HeadLine> headLines = new ArrayList<HeadLine>();
	String next;

	/**
	 * The atoms are copied into this list, so later changes to the given list do not reach it.
	 */
	public CardLink(List<CardMetaAtom> atoms, String next) {
		this.atoms.addAll(atoms);
		this.next = next;
	}

	public CardMetaAtom getAtom(int i) {
		return atoms.get(i);
	}

	public int atomSize() {
		return atoms.size();
	}

	/**
	 * Adds a following page.
	 */
	public void addMore(List<CardMetaAtom> more, String next) {
		atoms.addAll(more);
		this.next = next;
	}

	public String getNext() {
		return next;
	}

	/**
	 * Once this is true, ClipItemManager.getMore makes no request and returns 0.
	 */
	public boolean noMore() {
		return StringUtils.isBlank(next);
	}

	/**
	 * Takes the atoms whose article is a headline out of the list, as headlines.
	 */
	public void splitHeadline() {
		// Removes through the iterator so the list can shrink during the loop. Headlines already
		// taken out are not seen again; a later call only takes those added since.
		Iterator<CardMetaAtom> iterator = atoms.iterator();
		while (iterator.hasNext()) {
			CardMetaAtom atom = iterator.next();
			if (atom.getArticle() != null && atom.getArticle().isHeadline()) {
				iterator.remove();
				// A headline without images gets a null image id.
				String imageId = atom.getImages().isEmpty() ? null : atom.getImages().get(0).getImageId();
				headLines.add(new HeadLine(atom.getArticleTitle(), imageId, atom));
			}
		}
	}

	public List<HeadLine> getHeadLines() {
		return headLines;
	}
}
