package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

import java.util.Objects;

/**
 * A headline in the pager: its title, image and the atom it opens. Two headlines are equal when
 * their title, image and article are.
 */
public class HeadLine {

	final String title;
	final String imageId;
	final CardMetaAtom atom;

	public HeadLine(String title, String imageId, CardMetaAtom atom) {
		this.title = title;
		this.imageId = imageId;
		this.atom = atom;
	}

	public String getTitle() {
		return title;
	}

	public String getImageId() {
		return imageId;
	}

	/**
	 * May be null.
	 */
	public CardMetaAtom getAtom() {
		return atom;
	}

	private String articleId() {
		// This is null when there is no atom or the atom has no article; such headlines then
		// compare on title and image alone.
		return atom == null || atom.getArticle() == null ? null : atom.getArticle().getId();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof HeadLine)) {
			return false;
		}
		HeadLine other = (HeadLine) o;
		// Only the atom's article id is compared, so headlines whose atoms differ otherwise still
		// count as equal. hashCode uses the same three values; change both together.
		return Objects.equals(title, other.title) && Objects.equals(imageId, other.imageId)
				&& Objects.equals(articleId(), other.articleId());
	}

	@Override
	public int hashCode() {
		return Objects.hash(title, imageId, articleId());
	}
}
