/*
 * Links one browse-grid card to its collection element and records where the CardMatrix placed it.
 * The element reference is transient, so after the matrix is deserialised getCollectionElement
 * reloads it by id, and the template and content accessors go through that reload.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.joins.CollectionElement;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * One placed item of a browse grid. Stored inside the CardMatrix, so only the collection element's id and the
 * card's location are serialised; the element itself is reloaded on demand.
 */
public class Card implements Serializable {
	private static final long serialVersionUID = 1L;

	private int _collectionElementId;
	private transient CollectionElement _collectionElement;
	private CardMatrix.MatrixIndex _location;

	public Card(CollectionElement collectionElement) {
		_collectionElement = collectionElement;
		_collectionElementId = collectionElement.getId();
	}

	public synchronized CollectionElement getCollectionElement() {
		// The reference is null after deserialisation or after a failed load; a failed query is
		// only logged and returns null, so the next call tries again.
		if (_collectionElement == null) {
			try {
				synchronized (CollectionElement.DATABASE_LOCK) {
					_collectionElement = CollectionElement.getDao().queryForId(_collectionElementId);
				}
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the CollectionElement of a Card");
			}
		}
		return _collectionElement;
	}

	public ContentElement<?> getContentElement() {
		final CollectionElement element = getCollectionElement();
		// Yields null when the element cannot be loaded, and getTemplate does the same.
		return element == null ? null : element.getContentElement();
	}

	public CardTemplate getTemplate() {
		final CollectionElement element = getCollectionElement();
		return element == null ? null : element.getCardTemplate();
	}

	/**
	 * Where the card was placed in its matrix, or null while it is not placed.
	 */
	public CardMatrix.MatrixIndex getLocation() {
		return _location;
	}

	/**
	 * Package-private: set by CardMatrix.add when it places the card.
	 */
	void setLocation(CardMatrix.MatrixIndex location) {
		_location = location;
	}

	private synchronized void writeObject(ObjectOutputStream out) throws IOException {
		// The element gets its id when first stored, which may be after this card was made.
		if (_collectionElement != null) {
			_collectionElementId = _collectionElement.getId();
		}
		out.defaultWriteObject();
	}
}
