/*
 * Feeds inline JSON to the delivery-service parser and checks the descriptors it builds: entity
 * pages with mixed element types, layouts with linked card templates, card templates with colors,
 * and publications whose top-level collection may come from a link, from embedded content, or not
 * at all. It also covers the error for a response that is not an entity object.
 */
package com.gt.gtint.free.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gt.gtint.free.model.Publication;
import com.gt.gtint.free.model.vo.ArticleDescriptor;
import com.gt.gtint.free.model.vo.BannerDescriptor;
import com.gt.gtint.free.model.vo.CardTemplateDescriptor;
import com.gt.gtint.free.model.vo.CollectionDescriptor;
import com.gt.gtint.free.model.vo.DynamicBannerDescriptor;
import com.gt.gtint.free.model.vo.ElementsDescriptor;
import com.gt.gtint.free.model.vo.LayoutDescriptor;
import com.gt.gtint.free.model.vo.PublicationDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The delivery service's entities as the parser turns them into descriptors. */
@RunWith(RobolectricTestRunner.class)
public class EntityDeliveryServiceParserTest {
	/**
	 * JUnit creates a new test instance for each method, so each test gets its own parser.
	 */
	private final EntityDeliveryServiceParser _parser = new EntityDeliveryServiceParser();

	private static InputStream json(String text) {
		// Single quotes become double quotes so the JSON can be written inside Java string
		// literals; test data must therefore contain no apostrophes meant as text.
		return new ByteArrayInputStream(text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void elementsPageGivesEachEntityTypeAndSkipsUnknownOnes() throws Exception {
		// Five elements go in; the podcast type is not recognised and is skipped, so four come out
		// while the reported total stays 5.
		final ElementsDescriptor page = _parser.parseElements(json("{'totalNumberOfItems': 5, '_links': {'next': {'href': '/e?page=2'}},"
				+ "'elements': ["
				+ "{'entityName': 'a', 'entityType': 'article', 'accessState': 'protected', 'productIds': ['p'], 'dimensions': '612x792',"
				+ " 'layoutPolicy': 'VERTICAL', 'published': '2026-01-05T10:00:00Z',"
				+ " '_links': {'cardTemplate': {'href': '/t', 'entityName': 'standard'}, 'thumbnail': {'href': '/a.png', 'downSamples': {'100': '/a100.png'}}}},"
				+ "{'entityName': 'v', 'entityId': 'urn:p:view:v', 'allowDownload': true},"
				+ "{'entityName': 'b', 'entityType': 'banner', '_links': {'webLink': {'href': 'http://x/'}}},"
				+ "{'entityName': 'd', 'entityType': 'dynamicBanner', 'isTrustedContent': true},"
				+ "{'entityName': 'x', 'entityType': 'podcast'}]}"));

		assertEquals(Integer.valueOf(5), page.totalNumberOfItems);
		assertEquals("/e?page=2", page.links.get("next").href);
		assertEquals(4, page.elements.size());
		final ArticleDescriptor article = (ArticleDescriptor) page.elements.get(0);
		assertEquals("protected", article.accessState);
		assertEquals("[p]", article.productIds.toString());
		// The dimensions string 612x792 is split into width 612 and height 792.
		assertEquals(612, article.dimensions.width);
		assertEquals("VERTICAL", article.layoutPolicy.name());
		// The time string must become this exact millisecond value, so any time-zone shift during
		// parsing fails the test.
		assertEquals(1767607200000L, article.published.getTime());
		// Link fields other than href are kept in otherData under their JSON names.
		assertEquals("standard", article.links.get("cardTemplate").otherData.get("entityName"));
		assertEquals("/a100.png", article.links.get("thumbnail").downSamplesDescriptor.downSamples.get(100));
		// This element has no entityType, yet it must parse as a collection descriptor with its
		// download flag set.
		assertTrue(((CollectionDescriptor) page.elements.get(1)).allowDownload);
		assertEquals("http://x/", ((BannerDescriptor) page.elements.get(2)).webLinkUrl);
		assertTrue(((DynamicBannerDescriptor) page.elements.get(3)).isTrustedContent);
	}

	@Test
	public void layoutLinksItsCardTemplatesAsShellsAndCardTemplateColorsBecomeArgb() throws Exception {
		// cellsPerLine is given as the string '2' and must come out as the Integer 2.
		final LayoutDescriptor layout = _parser.parseLayout(json("{'entityName': 'grid', 'cellsPerLine': '2', 'backgroundColor': '#F4F4F4',"
				+ "'_links': {'cardTemplates': [{'href': '/t/standard;version=1', 'entityName': 'standard', 'entityId': 'urn:p:cardtemplate:standard'}]}}"));
		assertEquals(Integer.valueOf(2), layout.cellsPerLine);
		// A six-digit color gets full alpha: F4F4F4 becomes 0xFFF4F4F4.
		assertEquals(Integer.valueOf(0xFFF4F4F4), layout.backgroundColor);
		@SuppressWarnings("unchecked")
		final List<CardTemplateDescriptor> shells = (List<CardTemplateDescriptor>) layout.links.get("cardTemplates").otherData.get("cardTemplates");
		assertEquals("standard", shells.get(0).name);
		assertTrue(shells.get(0).isShell);
		assertEquals("/t/standard;version=1", shells.get(0).selfHref);

		final CardTemplateDescriptor template = _parser.parseCardTemplate(json("{'entityName': 'standard', 'backgroundColor': '#80FFFFFF',"
				+ "'borderBottom': {'color': '#CCCCCC', 'stroke': '1px'}, 'metadataGroup': {'field1': {'text': '{{title}}', 'fontColor': 'red'}}}"));
		// An eight-digit color keeps the alpha it gives, here 0x80, in front of FFFFFF.
		assertEquals(Integer.valueOf(0x80FFFFFF), template.backgroundColor);
		assertEquals(Integer.valueOf(0xFFCCCCCC), template.borderBottom.color);
		assertEquals("{{title}}", template.metadataGroup.field1.text);
		// A color name such as red is not a hex color, so the parser leaves the field null.
		assertNull(template.metadataGroup.field1.fontColor);
	}

	@Test
	public void publicationTopLevelCollectionComesFromItsLinkOrItsContentAndMayBeMissing() throws Exception {
		final PublicationDescriptor linked = _parser.parsePublication(json("{'entityName': 'p', '_links': {"
				+ "'topLevelContentBrowsePage': {'href': '/publication/p/view/top', 'entityName': 'top', 'entityId': 'urn:p:view:top'}}}"));
		// With a browse-page link, the descriptor is a shell carrying the link's entity id and
		// name.
		final CollectionDescriptor top = Publication.getTopLevelContentDescriptor(linked);
		assertEquals("urn:p:view:top", top.entityId);
		assertEquals("top", top.name);
		assertTrue(top.isShell);

		final PublicationDescriptor embedded = _parser.parsePublication(json("{'entityName': 'p', 'topLevelContent': {'entityName': 'home', 'entityType': 'view'}}"));
		// Without a link, the embedded top-level content supplies the descriptor.
		assertEquals("home", Publication.getTopLevelContentDescriptor(embedded).name);

		// A publication with neither a link nor embedded content yields null instead of throwing.
		assertNull(Publication.getTopLevelContentDescriptor(_parser.parsePublication(json("{'entityName': 'p', '_links': {'self': {'href': '/publication/p'}}}"))));
		try {
			// A JSON array at the top level must be rejected with the parser's own exception type.
			_parser.parsePublication(json("['not an entity']"));
			fail();
		} catch (EntityDeliveryServiceParserException expected) {
			// a response that isn't an entity is an error
		}
	}
}
