package com.gt.gtint.free.collectionview.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.Start;
import com.gt.gtint.free.analytics.AnalyticsTracker;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.Publication;
import com.gt.gtint.free.model.enums.AccessState;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.signal.Signal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MeteringDwellManagerTest
{
	/**
	 * J13 (from the end of the dwell on): the metered article is readable while previews are left (the
	 * device read two other articles meanwhile); the finished dwell counts its preview, which uses up the quota; the toast shows once per
	 * period; the article stays readable in this period, and the depletion is signalled (the article
	 * views then show the paywall for metered articles not previewed).
	 */
	@Test
	public void dwellCountsAPreviewUntilTheQuotaRunsOut() throws Exception
	{
		StubServer.start();
		Start.launch();
		final String uuid = MainApplication.getApplication().getApplicationGraph().get(AnalyticsTracker.class).getDeviceId();
		previews(uuid, "other-one");
		previews(uuid, "other-two");
		final PaywallDialogFragment paywall = new PaywallDialogFragment();
		MainApplication.getApplication().getApplicationGraph().inject(paywall);
		final EntitlementService service = paywall._entitlementService;
		final List<Boolean> depleted = new ArrayList<Boolean>();
		final Signal.Handler<Boolean> handler = depleted::add;
		service.getPreviewsDepletedSignal().add(handler);

		Article metered = null;
		final Collection top = (Collection) ((Publication) MainApplication.getPublication().getCurrent()).getTopLevelContent().getContentElement();
		for (CollectionElement element : top.getChunks().getLeadingChunk().getViewableElements())
		{
			if (element.getContentElement() instanceof Article && ((Article) element.getContentElement()).getAccessState() == AccessState.METERED)
			{
				metered = (Article) element.getContentElement();
			}
		}
		final Article article = metered;
		assertTrue(Start.runUntil(article::canPreview));
		assertTrue(service.shouldShowMeteringToast());
		assertFalse(service.shouldShowMeteringToast());

		service.registerArticleViewed(article);
		assertTrue(previews(uuid, null).contains("\"remainingPreviews\":0,\"consumedPreviews\":[\"other-one\",\"other-two\",\"metered-article\"]"));
		assertTrue(article.canPreview());
		assertEquals(java.util.Collections.singletonList(true), depleted);
	}

	/** The device's quota on the server; with an article, a preview of it is consumed first. */
	private static String previews(String uuid, String article) throws Exception
	{
		final HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8089/entitlement/previews?projectId=sample-publication&uuid="
				+ uuid + (article != null ? "&article=" + article : "")).openConnection();
		if (article != null)
		{
			connection.setRequestMethod("POST");
		}
		try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8"))
		{
			return scanner.useDelimiter("\\A").next();
		}
	}
}
