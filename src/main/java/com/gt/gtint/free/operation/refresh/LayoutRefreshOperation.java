/*
 * Refreshes a Layout and makes sure its card templates exist before the layout is applied.
 * processDependencies reads the card template descriptors from the layout's "cardTemplates" link,
 * creates or looks up and persists each template, and refreshes shell templates in parallel on the
 * background executor. A CountDownLatch sized to the template list blocks until every template has
 * been handled, and any worker failure recorded in _exception is rethrown, which aborts the layout
 * refresh.
 */
package com.gt.gtint.free.operation.refresh;

import com.gt.gtint.free.model.CardTemplate;
import com.gt.gtint.free.model.Layout;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.model.vo.CardTemplateDescriptor;
import com.gt.gtint.free.model.vo.EntityDescriptor;
import com.gt.gtint.free.model.vo.LayoutDescriptor;
import com.gt.gtint.free.model.vo.LinkDescriptor;
import com.gt.gtint.free.operation.OperationState;
import com.gt.gtint.free.operation.exceptions.OperationException;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class LayoutRefreshOperation extends EntityRefreshOperation
{
    @Inject EntityFactory _entityFactory;
    @Inject BackgroundExecutor _executor;
    private final Layout _layout;
    /**
     * Written by the worker runnables and read after the latch opens; if several templates fail,
     * the one rethrown is whichever write came last.
     */
    private Exception _exception;

    public LayoutRefreshOperation(Layout layout)
    {
        super(layout);
        _layout = layout;
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable
    {
        LayoutDescriptor desc = (LayoutDescriptor) newDesc;

        LinkDescriptor link = desc.links.get("cardTemplates");

        // Without a cardTemplates link the layout is applied with no template work.
        if (link != null)
        {
            List<CardTemplateDescriptor> cardTemplateDescriptors = (List<CardTemplateDescriptor>) link.otherData.get("cardTemplates");

            // One count per descriptor, counted down by either branch below, so await opens only
            // after all are handled; an empty list gives a zero count and await returns at once.
            final CountDownLatch latch = new CountDownLatch(cardTemplateDescriptors.size());

            for (CardTemplateDescriptor cardTemplateDescriptor : cardTemplateDescriptors)
            {
                CardTemplate template = _entityFactory.getOrCreateCardTemplate(cardTemplateDescriptor);
                template.persist();

                // Only shell templates need a network refresh; a template that is already
                // populated counts down immediately.
                if (template.isShell())
                {
                    _executor.execute(refreshCardTemplate(template, latch));
                }
                else
                {
                    latch.countDown();
                }
            }

            // Blocks this operation's thread; for example, three templates with two shells wait
            // for both background refreshes.
            latch.await();

            if (_exception != null)
            {
                throw _exception;
            }
        }
    }

    private Runnable refreshCardTemplate(final CardTemplate template, final CountDownLatch latch)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Starts the template's own refresh operation and waits for it, so this
                    // runnable finishes only when that refresh is done.
                    EntityRefreshOperation op = template.refresh();
                    op.waitForCompletion();

                    // Any end state other than COMPLETED counts as a failure.
                    if (!op.getState().equals(OperationState.COMPLETED))
                    {
                        _exception = new Exception("Failed to refresh CardTemplate");
                    }
                }
                catch (InterruptedException e)
                {
                    _exception = new Exception("CardTemplate update was interrupted", e);
                }
                catch (OperationException e)
                {
                    _exception = new Exception("CardTemplate update didn't start correctly", e);
                }
                finally
                {
                    // Counting down in finally keeps the latch from hanging when a template
                    // refresh fails or throws.
                    latch.countDown();
                }
            }
        };
    }

    @Override
    public String getThreadDescription()
    {
        // Labels the worker thread with the layout's string form.
        return _layout.toString();
    }

}
