/*
 * Makes sure a collection descriptor has its elements, its layout and, optionally, its content
 * visibility before it is used, fetching the missing parts in parallel on the background executor.
 * updateDependencies starts up to three tasks, waits on a CountDownLatch until all of them finish,
 * and then copies their results back into the descriptor. Failures from the tasks are gathered in
 * a shared AtomicReference and rethrown after the wait. For a top-level collection, it then
 * refreshes the first collection or article among the elements if that entity is still a shell.
 */
package com.gt.gtint.free.operation.helpers;

import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.entitlement.ContentVisibilityResponse;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.model.Entity;
import com.gt.gtint.free.model.Layout;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.model.vo.ArticleDescriptor;
import com.gt.gtint.free.model.vo.CollectionDescriptor;
import com.gt.gtint.free.model.vo.ContentDescriptor;
import com.gt.gtint.free.model.vo.ElementsDescriptor;
import com.gt.gtint.free.model.vo.LayoutDescriptor;
import com.gt.gtint.free.model.vo.LinkDescriptor;
import com.gt.gtint.free.operation.OperationState;
import com.gt.gtint.free.operation.VersionedEntityMimeTypes;
import com.gt.gtint.free.operation.exceptions.OperationException;
import com.gt.gtint.free.operation.refresh.EntityRefreshOperation;
import com.gt.gtint.free.utils.EntityDeliveryServiceParser;
import com.gt.gtint.free.utils.EntityDeliveryServiceParserException;
import com.gt.gtint.free.utils.HttpUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton public class CollectionDependencyHelper {
  @Inject EntityDeliveryServiceParser _entityParser;
  @Inject EntityFactory _entityFactory;
  @Inject BackgroundExecutor _executor;
  @Inject SettingsService _settingsService;
  @Inject HttpUtils _httpUtils;
  @Inject EntitlementService _entitlementService;

  @Inject
  public CollectionDependencyHelper() {
  }

  /**
   * Blocks the calling thread until every background task has finished, so it must not be called
   * from a thread that the background executor itself needs.
   */
  public void updateDependencies(final CollectionDescriptor desc, boolean isTopLevelCollection, boolean shouldCheckForContentVisibility) throws Throwable {
    // handle dependencies on elements and layout
    boolean shouldCheckForElementsAndLayout = true;
    // When both elements and layout are already embedded in the descriptor, no fetch is needed;
    // the layout is only given a self link taken from the descriptor's "layout" link and is then
    // persisted.
    if (desc.elements != null && desc.layout != null) {
      desc.isShell = false;
      shouldCheckForElementsAndLayout = false;
      desc.layout.links = new HashMap<String, LinkDescriptor>();
      LinkDescriptor selfLink = new LinkDescriptor();
      selfLink.name = "self";
      selfLink.href = desc.links.get("layout").href;
      desc.layout.links.put("self", selfLink);
      desc.layout.selfHref = selfLink.href;

      // if card templates exist, overwrite layout's and set shell status to false
      if (desc.cardTemplates != null){
        desc.layout.cardTemplates = desc.cardTemplates;
        desc.layout.isShell = false;
      }

      Layout l = _entityFactory.getOrCreateLayout(desc.layout);
      l.persist();
    }

    // run the updates in parallel on the background executor
    CountDownLatch latch = new CountDownLatch((shouldCheckForContentVisibility ? 1 : 0) + (shouldCheckForElementsAndLayout ? 2 : 0));
    final AtomicReference<ElementsDescriptor> elementsDesc = new AtomicReference<ElementsDescriptor>();
    final AtomicReference<ContentVisibilityResponse> contentVisibilityResponse = new AtomicReference<ContentVisibilityResponse>();
    // Every task writes to this one reference, so when several fail, only the last exception
    // written is rethrown.
    final AtomicReference<Exception> exception = new AtomicReference<Exception>();
    if(shouldCheckForElementsAndLayout) {
      // A missing links map fails before any task is started, so the latch is never waited on in
      // that case.
      if(desc.links == null) {
        throw new Exception("No links in Collection descriptor.");
      }
      final LinkDescriptor elementsLink = desc.links.get("elements");
      final LinkDescriptor layoutLink = desc.links.get("layout");

      _executor.execute(new Runnable() {
        @Override public void run() {
          DpsLog.i(DpsLogCategory.PERFORMANCE, "Requesting Elements: %s", desc.name);
          Response response = null;
          try {
            // With no elements link the task only counts down, elementsDesc stays null and
            // desc.elements is left as it was.
            if(elementsLink != null) {
              String elementsUrl = _settingsService.createDeliveryUrl(elementsLink.href);
              Request request = _httpUtils.createRequestBuilder().url(elementsUrl)
                  .addHeader("Accept", VersionedEntityMimeTypes.VIEW_ELEMENTS)
                  .build();
              response = _httpUtils.getHttpClient().newCall(request).execute();
              ResponseBody body = response.body();
              try {
                DpsLog.i(DpsLogCategory.PERFORMANCE, "Elements Response: %s", desc.name);
                // A response is parsed only when it is successful and its content type matches the
                // versioned elements MIME type; otherwise the HTTP status code is recorded as the
                // failure.
                if (response.isSuccessful() && _httpUtils.isContentTypeValid(response, VersionedEntityMimeTypes.VIEW_ELEMENTS)) {
                  elementsDesc.set(_entityParser.parseElements(body.byteStream()));
                  DpsLog.i(DpsLogCategory.PERFORMANCE, "Elements Done Parsing: %s", desc.name);
                } else {
                  exception.set(new Exception("Elements update failed", new Exception("Invalid Server Response: " + response.code())));
                }
              } finally {
                if (body != null) {
                  // a failure while closing the body is ignored
                  try {
                    body.close();
                  } catch (IOException ignored) {
                  }
                }
              }
            }
          } catch (EntityDeliveryServiceParserException e) {
            exception.set(new Exception("Elements update failed", e));
          } catch (IOException e) {
            exception.set(new Exception("Elements update failed", e));
          } finally {
            // Counting down in finally releases the waiting thread even when a runtime exception
            // escapes the task.
            latch.countDown();
          }
        }
      });

      _executor.execute(new Runnable() {
        @Override public void run() {
          try {
            if(layoutLink != null) {
              // Inside this task, desc refers to the parsed layout descriptor and shadows the
              // collection descriptor.
              LayoutDescriptor desc = _entityParser.linkToLayoutDescriptor(layoutLink);
              Layout l = _entityFactory.getOrCreateLayout(desc);
              // A persist failure is recorded, but the task still goes on to refresh a shell
              // layout.
              try {
                l.persist();
              } catch (SQLException e) {
                exception.set(e);
              }
              // A shell layout is refreshed synchronously in this task, and anything other than a
              // COMPLETED state counts as a failure.
              if(l.isShell()) {
                try {
                  EntityRefreshOperation op = l.refresh();
                  op.waitForCompletion();
                  if(!op.getState().equals(OperationState.COMPLETED)) {
                    exception.set(new Exception("Failed to update Layout"));
                  }
                } catch (InterruptedException e) {
                  exception.set(new Exception("Layout update was interrupted", e));
                } catch (OperationException e) {
                  exception.set(new Exception("Layout update didn't start correctly", e));
                }
              }
            }
          } finally {
            latch.countDown();
          }
        }
      });
    }

    if (shouldCheckForContentVisibility) {
      _executor.execute(new Runnable() {
        @Override public void run() {
          DpsLog.i(DpsLogCategory.PERFORMANCE, "Content Visibility Check: %s", desc.name);
          try {
            // This task yields null when the collection has no restricted map, and in that case
            // the descriptor's existing visibility response is kept.
            contentVisibilityResponse.set(checkRestrictedContentVisibility(desc));
          } catch (IOException e) {
            exception.set(new Exception("Check content visibility failed", e));
          } finally {
            latch.countDown();
          }
        }
      });
    }

    // All results are read only after the wait, so the latch provides the ordering between the
    // writes made by the tasks and the reads made here.
    latch.await();

    if(exception.get() != null) {
      throw exception.get();
    }
    // Only non-null results replace descriptor fields; a task that fetched nothing leaves the
    // previous value untouched.
    if(elementsDesc.get() != null) {
      desc.elements = elementsDesc.get();
    }
    if(contentVisibilityResponse.get() != null) {
      desc.contentVisibilityResponse = contentVisibilityResponse.get();
      DpsLog.i(DpsLogCategory.PERFORMANCE, "Content Visibility Check Done: %s", desc.name);
    }

    // handle case of top level collection
    if (isTopLevelCollection) {
      // This step runs after the elements are merged, so it sees freshly fetched elements when
      // there were any.
      updateTLCDependencies(desc);
    }
  }

  /**
   * Returns null without calling the entitlement service when there is no restricted collection
   * map.
   */
  public ContentVisibilityResponse checkRestrictedContentVisibility(CollectionDescriptor desc) throws IOException {
    if (desc.restrictedCollectionMap != null) {
      return _entitlementService.getContentVisibility(desc.restrictedCollectionMap);
    }
    return null;
  }

  /**
   * Throws when no collection or article is found, which includes the case where the collection
   * has no elements descriptor at all.
   */
  private void updateTLCDependencies(CollectionDescriptor desc) throws Throwable {
    ContentDescriptor firstViewableDescriptor = getFirstViewableContentDescriptor(desc.elements);

    if(firstViewableDescriptor == null) {
      throw new Exception("Top level collection " + desc.title + " does not contain any viewable elements");
    } else {
      Entity firstViewableEntity = _entityFactory.getOrCreateEntity(firstViewableDescriptor);
      // Only a shell entity is refreshed, and the refresh is awaited synchronously; an entity that
      // is already loaded is left untouched.
      if(firstViewableEntity != null && firstViewableEntity.isShell()) {
        try {
          EntityRefreshOperation op = firstViewableEntity.refresh();
          op.waitForCompletion();
          if (!op.getState().equals(OperationState.COMPLETED)) {
            throw new Exception("Failed to update first top level entity");
          }
        } catch (InterruptedException e) {
          throw new Exception("Entity update was interrupted", e);
        } catch (OperationException e) {
          throw new Exception("Entity update didn't start correctly", e);
        }
      }
    }
  }

  /**
   * Get the first collection or article among the elements
   *
   * @param elementsDescriptor
   *
   * @return the first viewable content descriptor, or null if there is none
   */
  private ContentDescriptor getFirstViewableContentDescriptor(ElementsDescriptor elementsDescriptor) {
    // Elements are checked in their listed order, and any other descriptor types are skipped.
    if(elementsDescriptor != null) {
      for (ContentDescriptor cd : elementsDescriptor.elements) {
        if (cd instanceof CollectionDescriptor || cd instanceof ArticleDescriptor) {
          return cd;
        }
      }
    }
    return null;
  }
}
