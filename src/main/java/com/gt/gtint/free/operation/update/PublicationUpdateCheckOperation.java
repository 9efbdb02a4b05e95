/*
 * Extends the generic entity update check for publications, so that after a new descriptor arrives
 * the publication's top-level collection is also brought up to date. processDependencies finds the
 * top-level collection descriptor, fails if there is none, and resolves the collection and its
 * reference through the entity factory. It loads or checks that collection only when it differs
 * from the one the current publication already points to, and it blocks until that work completes.
 */
package com.gt.gtint.free.operation.update;

import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.Publication;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.model.vo.CollectionDescriptor;
import com.gt.gtint.free.model.vo.EntityDescriptor;
import com.gt.gtint.free.model.vo.PublicationDescriptor;

public class PublicationUpdateCheckOperation extends
		EntityUpdateCheckOperation {

	private UnversionedReference<Publication> _publication;

	public PublicationUpdateCheckOperation(UnversionedReference<Publication> entity) {
		super(entity);
		_publication = entity;
	}

	@Override
	protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
		PublicationDescriptor desc = (PublicationDescriptor) newDesc;
		CollectionDescriptor topLevelContentDescriptor = Publication.getTopLevelContentDescriptor(desc);
		if (topLevelContentDescriptor == null) {
			throw new Exception("No top level collection in the publication descriptor");
		}
		
		Collection topLevelCollection = _entityFactory.getOrCreateFilteredCollection(topLevelContentDescriptor);
		UnversionedReference<Collection> reference = _entityFactory.getOrCreateUnversionedReference(topLevelContentDescriptor.entityId, topLevelCollection);
		// When the ids match, the current publication already holds this collection, so nothing is
		// fetched.
		if( !_publication.getCurrent().getTopLevelContent().getContentElement().getEntityId().equals(topLevelCollection.getEntityId()) ) {
			// A shell has no loaded content, so it is refreshed in full; a loaded collection only
			// gets an update check.
			if (reference.getCurrent().isShell()) {
				reference.getCurrent().refresh().waitForCompletion();
			} else {
				reference.checkForUpdate(true, false).waitForCompletion();
			}
		}
	}

}
