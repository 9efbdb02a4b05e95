/*
 * Checks that an Article accepts setLastAccessedTime only with the key of a running operation that
 * owns it. A freshly made ModificationKey is refused. An UpdateAccessedTimeOperation built by the
 * factory sets the time to 5. Once that operation has completed, its key is refused as well.
 */
package com.gt.gtint.free.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.operation.purge.UpdateAccessedTimeOperation;
import com.gt.gtint.free.utils.ModificationKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dagger.ObjectGraph;

@RunWith(RobolectricTestRunner.class)
public class OperationOwnerDelegateTest {

	/** A model takes a change only with the ModificationKey of a running state-changing operation it owns. */
	@Test
	public void onlyTheKeyOfARunningOwnedOperationIsAccepted() throws Exception {
		ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
		Article article = graph.get(EntityFactory.class).getOrCreateArticle("key-test");
		assertRejected(article, new ModificationKey());

		UpdateAccessedTimeOperation operation = graph.get(OperationFactory.class).createUpdateAccessedTimeOperation(article, 5);
		// run() is called directly, and its state and the new time are checked right after it
		// returns.
		operation.run();
		assertEquals(OperationState.COMPLETED, operation.getState());
		assertEquals(5, article.getLastAccessedTime());
		// Same key, but the operation is no longer running, so the change is refused.
		assertRejected(article, operation._key);
	}

	private static void assertRejected(Article article, ModificationKey key) {
		try {
			article.setLastAccessedTime(key, 7);
			fail("Change accepted with " + key);
		} catch (IllegalArgumentException expected) {
		}
	}
}
