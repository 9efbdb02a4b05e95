/*
 * Reads the whole response into a Jackson tree, then walks masterAccounts and each account's
 * publications, building objects through EntityFactory. The helpers text, title and strings turn
 * missing, null or non-scalar fields into null or empty lists, so malformed entries degrade
 * instead of throwing. Only an entry without an id is dropped, with a warning. One ObjectMapper is
 * kept per parser and reused for every call.
 */
package com.gt.gtint.free.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.model.preflight.MasterAccount;
import com.gt.gtint.free.model.preflight.PreflightPublication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Parses the preview-accounts service's (AMAS) GET /permissions response into MasterAccounts and
 * their PreflightPublications.
 * <p>
 * The response is an object {"masterAccounts": [account, ...]}; an account is
 * {"id", "title", "permissions": [String, ...], "publications": [publication, ...]} and a
 * publication is {"id", "title", "name", "href", "permissions": [String, ...]}. "href" is optional
 * (PreflightPublication then uses "/publication/&lt;id&gt;"). A missing title falls back to the name,
 * then the id, and missing lists are empty, because PreflightModel sorts by title and filters on
 * the permissions ("master_admin" on the account, "producer_*" on a publication).
 */
@Singleton
public class AmasParser {
	@Inject
	EntityFactory _entityFactory;

	/**
	 * Created once and never reconfigured; each call only reads a tree with it.
	 */
	private final ObjectMapper _mapper = new ObjectMapper();

	@Inject
	public AmasParser() {
	}

	/**
	 * @return the accounts, or null when the response holds no "masterAccounts" array
	 * @throws IOException when the stream can't be read or is not JSON
	 */
	public ArrayList<MasterAccount> parsePermissionResponse(InputStream in) throws IOException {
		final JsonNode root = _mapper.readTree(in);
		// JsonNode.get returns null on a non-object root such as a JSON array. A masterAccounts
		// value that is an object rather than an array fails the isArray check below; both cases
		// return null.
		final JsonNode accountsNode = root != null ? root.get("masterAccounts") : null;
		if (accountsNode == null || !accountsNode.isArray()) {
			DpsLog.w(DpsLogCategory.PREFLIGHT, "AMAS permission response has no masterAccounts list");
			return null;
		}

		final ArrayList<MasterAccount> accounts = new ArrayList<MasterAccount>();
		for (JsonNode accountNode : accountsNode) {
			final String id = text(accountNode, "id");
			// Dropping the account also drops all of its publications.
			if (id == null) {
				DpsLog.w(DpsLogCategory.PREFLIGHT, "Skipping an AMAS account without id");
				continue;
			}
			final ArrayList<PreflightPublication> publications = new ArrayList<PreflightPublication>();
			final JsonNode publicationsNode = accountNode.get("publications");
			if (publicationsNode != null && publicationsNode.isArray()) {
				for (JsonNode publicationNode : publicationsNode) {
					final PreflightPublication publication = parsePublication(publicationNode);
					if (publication != null) {
						publications.add(publication);
					}
				}
			}
			// For example, {"id":"a1","name":"Team"} yields an account titled "Team" with empty
			// permissions and no publications.
			accounts.add(_entityFactory.createMasterAccount(id, title(accountNode, id),
					strings(accountNode.get("permissions")), publications));
		}
		return accounts;
	}

	private PreflightPublication parsePublication(JsonNode node) {
		final String id = text(node, "id");
		if (id == null) {
			DpsLog.w(DpsLogCategory.PREFLIGHT, "Skipping an AMAS publication without id");
			return null;
		}
		// href and name may be null here when absent from the JSON.
		return _entityFactory.createPreflightPublication(id, title(node, id), text(node, "name"),
				text(node, "href"), strings(node.get("permissions")));
	}

	private static String title(JsonNode node, String id) {
		String title = text(node, "title");
		if (title == null) {
			title = text(node, "name");
		}
		// For {"id":"p7","title":null,"name":"Mag"}, the JSON null counts as missing, so the title
		// is "Mag"; without a name as well, it would be "p7".
		return title != null ? title : id;
	}

	private static String text(JsonNode node, String field) {
		final JsonNode value = node.get(field);
		// Strings, numbers and booleans are value nodes, so {"id": 42} gives "42"; an object, an
		// array or JSON null gives null.
		return value != null && value.isValueNode() && !value.isNull() ? value.asText() : null;
	}

	private static ArrayList<String> strings(JsonNode node) {
		final ArrayList<String> list = new ArrayList<String>();
		if (node != null && node.isArray()) {
			for (JsonNode value : node) {
				// Objects, arrays and nulls inside the list are dropped, so ["producer_edit",
				// null, 3] becomes ["producer_edit", "3"].
				if (value.isValueNode() && !value.isNull()) {
					list.add(value.asText());
				}
			}
		}
		return list;
	}
}
