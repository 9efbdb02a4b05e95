/*
 * Holds a card template as a persisted entity: its footprint in grid cells and a blueprint of
 * margins, paddings, borders, image and up to three metadata text fields, all taken from a
 * delivery-service descriptor. distill resolves the blueprint into pixel positions and sizes for
 * one cell size, gutter and screen. It writes into a caller-supplied DistilledCardTemplate, which
 * it then keeps per matrix and screen for getDistilled. updateWith replaces the blueprint from any
 * full descriptor and drops every kept result, so the next layout distills again. Reads and writes
 * of the stored fields go through the entity's read and write locks.
 */
package com.gt.gtint.free.model;

import android.util.DisplayMetrics;

import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.vo.CardTemplateDescriptor;
import com.gt.gtint.free.model.vo.EntityDescriptor;
import com.gt.gtint.free.persistence.ModelObjectCache;
import com.gt.gtint.free.persistence.PersistenceManager;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.utils.EntityDeliveryServiceParser;
import com.gt.gtint.free.utils.EntityDeliveryServiceParserException;
import com.gt.gtint.free.utils.ModificationKey;
import com.gt.gtint.free.utils.UiUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

/**
 * The visual recipe of a browse-page card: its size in grid cells and its styling (the blueprint). distill turns
 * the recipe into pixel values for a cell size and screen; the results are kept per matrix and screen.
 */
@DatabaseTable
public class CardTemplate extends Entity<CardTemplate> {
	@Inject static PersistenceManager _persistenceManager;

	static Dao<CardTemplate, String> _dao = null;
	public static final Object DATABASE_LOCK = new Object();

	/** Gives every template of this process its own view-type index. */
	private static final AtomicInteger NEXT_INDEX = new AtomicInteger(0);

	private static final float DEFAULT_IMAGE_HEIGHT_RATIO = 0.6f;
	private static final int DEFAULT_FONT_SIZE = 14;
	private static final int DEFAULT_FONT_COLOR = 0xFF000000;

	@Inject EntityDeliveryServiceParser _entityParser;

	public enum GroupAlignment {
		TOP,
		CENTER,
		BOTTOM
	}

	public enum TextAlignment {
		LEFT,
		CENTER,
		RIGHT
	}

	/**
	 * The styling of a card as the delivery service describes it (lengths as dimension strings).
	 */
	public static class CardBlueprint implements Serializable {
		private static final long serialVersionUID = 1L;

		public Integer backgroundColor;
		public String marginTop;
		public String marginRight;
		public String marginBottom;
		public String marginLeft;
		public String paddingTop;
		public String paddingRight;
		public String paddingBottom;
		public String paddingLeft;
		public CardTemplateDescriptor.Border borderTop;
		public CardTemplateDescriptor.Border borderRight;
		public CardTemplateDescriptor.Border borderBottom;
		public CardTemplateDescriptor.Border borderLeft;
		public CardTemplateDescriptor.Image image;
		public CardTemplateDescriptor.MetadataGroup metadataGroup;

		/**
		 * Copies the descriptor's styling field by field and substitutes an empty metadata group
		 * when none is given, so metadataGroup is never null here.
		 */
		CardBlueprint(CardTemplateDescriptor desc) {
			backgroundColor = desc.backgroundColor;
			marginTop = desc.marginTop;
			marginRight = desc.marginRight;
			marginBottom = desc.marginBottom;
			marginLeft = desc.marginLeft;
			paddingTop = desc.paddingTop;
			paddingRight = desc.paddingRight;
			paddingBottom = desc.paddingBottom;
			paddingLeft = desc.paddingLeft;
			borderTop = desc.borderTop;
			borderRight = desc.borderRight;
			borderBottom = desc.borderBottom;
			borderLeft = desc.borderLeft;
			image = desc.image;
			metadataGroup = desc.metadataGroup != null ? desc.metadataGroup : new CardTemplateDescriptor.MetadataGroup();
		}
	}

	@DatabaseField(columnName = "width")
	private int _width = 1;
	@DatabaseField(columnName = "height")
	private int _height = 1;
	@DatabaseField(columnName = "blueprint", dataType = DataType.SERIALIZABLE)
	private CardBlueprint _blueprint;

	/**
	 * Not a database column: every instance, including one loaded from the database, takes the
	 * next counter value when it is built.
	 */
	private final int _index = NEXT_INDEX.getAndIncrement();
	/**
	 * Weak on the matrix, so results for a matrix that nothing else holds can be dropped with it;
	 * access is synchronised on the map itself.
	 */
	private final Map<CardMatrix, Map<Dimension, DistilledCardTemplate>> _distilled = new WeakHashMap<CardMatrix, Map<Dimension, DistilledCardTemplate>>();

	/**
	 * Created on the first call and then shared by every template.
	 */
	public static Dao<CardTemplate, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(CardTemplate.class, "CardTemplate");
		}
		return _dao;
	}

	CardTemplate() {
		super();
	}

	public CardTemplate(CardTemplateDescriptor desc) {
		super(desc);
		// Absent sizes keep the default of 1 by 1.
		if (desc.width != null) {
			_width = desc.width;
		}
		if (desc.height != null) {
			_height = desc.height;
		}
		_blueprint = new CardBlueprint(desc);
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		// Registers this instance in the DAO's object cache without a change notice so lookups by
		// id return it; a failure is only logged.
		try {
			((ModelObjectCache) getDao().getObjectCache()).silentPut(CardTemplate.class, getId(), this);
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a CardTemplate to the ModelObjectCache");
		}
	}

	@Override
	public String getType() {
		return "CardTemplate";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
		return _entityParser.parseCardTemplate(json);
	}

	@Override
	public List<PropertyChange<CardTemplate>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
		if (!(desc instanceof CardTemplateDescriptor)) {
			throw new IllegalArgumentException("You must provide a CardTemplateDescriptor to update a CardTemplate");
		}
		final CardTemplateDescriptor templateDescriptor = (CardTemplateDescriptor) desc;

		_writeLock.lock();
		final List<PropertyChange<CardTemplate>> changes;
		try {
			changes = super.updateWith(key, caller, desc, true);
			if (templateDescriptor.width != null && templateDescriptor.width != _width) {
				changes.add(new PropertyChange<CardTemplate>(this, "width", _width, templateDescriptor.width, caller));
				_width = templateDescriptor.width;
			}
			if (templateDescriptor.height != null && templateDescriptor.height != _height) {
				changes.add(new PropertyChange<CardTemplate>(this, "height", _height, templateDescriptor.height, caller));
				_height = templateDescriptor.height;
			}
			// A full (non-shell) descriptor carries the styling; a shell one only names the template.
			if (templateDescriptor.isShell == null || !templateDescriptor.isShell) {
				// A full descriptor always records a blueprint change, even when the styling
				// matches, so it always marks the template unpersisted and yields a change.
				final CardBlueprint blueprint = new CardBlueprint(templateDescriptor);
				changes.add(new PropertyChange<CardTemplate>(this, "blueprint", _blueprint, blueprint, caller));
				_blueprint = blueprint;
				// Results distilled from the old blueprint are dropped so that no card keeps the
				// earlier styling.
				synchronized (_distilled) {
					_distilled.clear();
				}
			}
			if (!changes.isEmpty()) {
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}

		if (!changes.isEmpty() && !suppressChangeSignal) {
			_changedSignal.dispatch(changes);
		}
		return changes;
	}

	/** The view-type key of this template; unique within the process. */
	public int getIndex() {
		return _index;
	}

	/** Width in grid cells; -1 spans the whole matrix width. */
	public int getWidth() {
		_readLock.lock();
		try {
			return _width;
		} finally {
			_readLock.unlock();
		}
	}

	/** Height in grid cells. */
	public int getHeight() {
		_readLock.lock();
		try {
			return _height;
		} finally {
			_readLock.unlock();
		}
	}

	public CardTemplateDescriptor.MetadataGroup getMetadataGroup() {
		_readLock.lock();
		try {
			// Falls back to an empty group when no blueprint has been stored yet.
			return _blueprint != null ? _blueprint.metadataGroup : new CardTemplateDescriptor.MetadataGroup();
		} finally {
			_readLock.unlock();
		}
	}

	public boolean hasDistilled(CardMatrix matrix, Dimension screen) {
		return getDistilled(matrix, screen) != null;
	}

	public DistilledCardTemplate getDistilled(CardMatrix matrix, Dimension screen) {
		synchronized (_distilled) {
			final Map<Dimension, DistilledCardTemplate> byScreen = _distilled.get(matrix);
			return byScreen == null ? null : byScreen.get(screen);
		}
	}

	/**
	 * Computes the card's pixel geometry and styling into target for the given cell size, gutter and screen,
	 * keeps it for (matrix, screen), marks it initialized and dispatches its distillationComplete signal.
	 */
	public void distill(DistilledCardTemplate target, int cellWidth, int cellHeight, int lateralMarginPx, int gutterPx,
			int columns, DisplayMetrics metrics, CardMatrix matrix, Dimension screen) {
		final CardBlueprint bp;
		final int widthCells;
		final int heightCells;
		// Copies the blueprint and the clamped size under the read lock, then does all pixel work
		// without holding it.
		_readLock.lock();
		try {
			bp = _blueprint != null ? _blueprint : new CardBlueprint(new CardTemplateDescriptor());
			// Width -1, or a width larger than the grid, spans all columns; otherwise the width is
			// at least 1, so a width of 0 still takes one cell.
			widthCells = (_width == -1 || _width > columns) ? columns : Math.max(1, _width);
			heightCells = Math.max(1, _height);
		} finally {
			_readLock.unlock();
		}

		// Spans include the gutters between cells but not the outer ones: 3 cells of 100 px with a
		// 10 px gutter give 100 * 3 + 10 * 2 = 320 px.
		final int spanWidth = cellWidth * widthCells + gutterPx * (widthCells - 1);
		final int spanHeight = cellHeight * heightCells + gutterPx * (heightCells - 1);

		target.blueprint = bp;
		// Colors that are absent become 0 here and throughout distill.
		target.backgroundColor = bp.backgroundColor != null ? bp.backgroundColor : 0;
		// Vertical margins use the span height and horizontal ones the span width as the reference
		// length passed to UiUtils.dimensionalStringToPx.
		target.marginTop = px(bp.marginTop, spanHeight, metrics);
		target.marginBottom = px(bp.marginBottom, spanHeight, metrics);
		target.marginLeft = px(bp.marginLeft, spanWidth, metrics);
		target.marginRight = px(bp.marginRight, spanWidth, metrics);
		target.width = Math.max(0, spanWidth - target.marginLeft - target.marginRight);
		target.height = Math.max(0, spanHeight - target.marginTop - target.marginBottom);
		// Paddings are resolved against the box left after margins, and only they shrink the
		// internal area; borders are computed below but never subtracted.
		target.paddingTop = px(bp.paddingTop, target.height, metrics);
		target.paddingBottom = px(bp.paddingBottom, target.height, metrics);
		target.paddingLeft = px(bp.paddingLeft, target.width, metrics);
		target.paddingRight = px(bp.paddingRight, target.width, metrics);
		target.internalWidth = Math.max(0, target.width - target.paddingLeft - target.paddingRight);
		target.internalHeight = Math.max(0, target.height - target.paddingTop - target.paddingBottom);
		target.borderTop = border(bp.borderTop, target.height, metrics);
		target.borderRight = border(bp.borderRight, target.width, metrics);
		target.borderBottom = border(bp.borderBottom, target.height, metrics);
		target.borderLeft = border(bp.borderLeft, target.width, metrics);

		final CardTemplateDescriptor.MetadataGroup group = bp.metadataGroup != null ? bp.metadataGroup : new CardTemplateDescriptor.MetadataGroup();
		// Text counts as present when any of the three fields is set; the group's own styling does
		// not count.
		final boolean hasText = group.field1 != null || group.field2 != null || group.field3 != null;

		final DistilledCardTemplate.DistilledTemplateImage image = new DistilledCardTemplate.DistilledTemplateImage();
		// The image shows unless the blueprint explicitly sets isVisible to false.
		image.isVisible = bp.image == null || bp.image.isVisible == null || bp.image.isVisible;
		image.backgroundColor = bp.image != null && bp.image.backgroundColor != null ? bp.image.backgroundColor : 0;
		image.overlayColor = bp.image != null && bp.image.overlayColor != null ? bp.image.overlayColor : 0;
		// The image starts at the padding corner and fills the internal width when visible.
		image.left = target.paddingLeft;
		image.top = target.paddingTop;
		image.width = image.isVisible ? target.internalWidth : 0;
		// With any text field the image defaults to 60 percent of the internal height, and
		// otherwise to all of it: an internal height of 200 gives 120 with text and 200 without.
		final int defaultImageHeight = hasText ? Math.round(target.internalHeight * DEFAULT_IMAGE_HEIGHT_RATIO) : target.internalHeight;
		// An image height taken from the blueprint is capped at the internal height.
		image.height = image.isVisible
				? Math.min(target.internalHeight, UiUtils.dimensionalStringToPx(bp.image != null ? bp.image.height : null, defaultImageHeight, target.internalHeight, metrics))
				: 0;
		image.right = image.left + image.width;
		image.bottom = image.top + image.height;
		target.image = image;

		final DistilledCardTemplate.DistilledMetadataGroup metadata = new DistilledCardTemplate.DistilledMetadataGroup();
		metadata.backgroundColor = group.backgroundColor != null ? group.backgroundColor : 0;
		metadata.align = parseGroupAlignment(group.align);
		metadata.left = target.paddingLeft;
		// The metadata group sits directly under the image and takes the rest of the internal
		// height, so 200 - 120 leaves it 80 px.
		metadata.top = target.paddingTop + image.height;
		metadata.width = target.internalWidth;
		metadata.height = Math.max(0, target.internalHeight - image.height);
		metadata.right = metadata.left + metadata.width;
		metadata.bottom = metadata.top + metadata.height;
		metadata.paddingTop = px(group.paddingTop, metadata.height, metrics);
		metadata.paddingBottom = px(group.paddingBottom, metadata.height, metrics);
		metadata.paddingLeft = px(group.paddingLeft, metadata.width, metrics);
		metadata.paddingRight = px(group.paddingRight, metadata.width, metrics);
		// Text fields share the group's width minus its horizontal padding.
		final int fieldAreaWidth = Math.max(0, metadata.width - metadata.paddingLeft - metadata.paddingRight);
		metadata.field1 = textField(group.field1, fieldAreaWidth, metrics);
		metadata.field2 = textField(group.field2, fieldAreaWidth, metrics);
		metadata.field3 = textField(group.field3, fieldAreaWidth, metrics);
		target.metadataGroup = metadata;

		// The result is marked initialized and stored before the signal fires, so listeners that
		// call getDistilled or hasDistilled find it.
		target.initialized = true;
		synchronized (_distilled) {
			Map<Dimension, DistilledCardTemplate> byScreen = _distilled.get(matrix);
			if (byScreen == null) {
				byScreen = new HashMap<Dimension, DistilledCardTemplate>();
				_distilled.put(matrix, byScreen);
			}
			// A later distill for the same matrix and screen replaces the stored target.
			byScreen.put(screen, target);
		}
		// Dispatched outside the map lock, with a null payload.
		target.distillationComplete.dispatch(null);
	}

	/**
	 * Passes 0 as the default to UiUtils.dimensionalStringToPx along with the reference length.
	 */
	private static int px(String value, int referencePx, DisplayMetrics metrics) {
		return UiUtils.dimensionalStringToPx(value, 0, referencePx, metrics);
	}

	private static DistilledCardTemplate.DistilledBorder border(CardTemplateDescriptor.Border border, int referencePx, DisplayMetrics metrics) {
		final DistilledCardTemplate.DistilledBorder result = new DistilledCardTemplate.DistilledBorder();
		if (border == null) {
			// No border on this side: CardView draws every side, so it gets a transparent, zero-width one.
			return result;
		}
		result.color = border.color != null ? border.color : 0;
		result.stroke = px(border.stroke, referencePx, metrics);
		return result;
	}

	private static DistilledCardTemplate.DistilledTextField textField(CardTemplateDescriptor.TextField field, int areaWidth, DisplayMetrics metrics) {
		// An absent field stays null in the distilled group.
		if (field == null) {
			return null;
		}
		final DistilledCardTemplate.DistilledTextField result = new DistilledCardTemplate.DistilledTextField();
		result.backgroundColor = field.backgroundColor != null ? field.backgroundColor : 0;
		// TextView.setTextSize takes scaled pixels, so the number is used as it is.
		result.fontSize = parseNumber(field.fontSize, DEFAULT_FONT_SIZE);
		// Unlike the other colors, a missing font color takes DEFAULT_FONT_COLOR rather than 0.
		result.fontColor = field.fontColor != null ? field.fontColor : DEFAULT_FONT_COLOR;
		result.fontFace = field.fontFace;
		result.letterSpacing = field.letterSpacing != null ? field.letterSpacing : 0f;
		// Line height, vertical margins and vertical paddings get a reference length of 0; only
		// horizontal spacing is resolved against the field area width.
		result.addedLineHeight = px(field.lineHeight, 0, metrics);
		result.align = parseTextAlignment(field.align);
		result.marginTop = px(field.marginTop, 0, metrics);
		result.marginBottom = px(field.marginBottom, 0, metrics);
		result.marginLeft = px(field.marginLeft, areaWidth, metrics);
		result.marginRight = px(field.marginRight, areaWidth, metrics);
		result.paddingTop = px(field.paddingTop, 0, metrics);
		result.paddingBottom = px(field.paddingBottom, 0, metrics);
		result.paddingLeft = px(field.paddingLeft, areaWidth, metrics);
		result.paddingRight = px(field.paddingRight, areaWidth, metrics);
		// The field is as wide as the area minus its horizontal margins; its own paddings are kept
		// separately.
		result.width = Math.max(0, areaWidth - result.marginLeft - result.marginRight);
		return result;
	}

	private static int parseNumber(String value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		// Keeps only digits and dots before parsing, then rounds: "16px" gives 16 and "12.6" gives
		// 13; no digits, or more than one dot as in "1.2.3", gives the default.
		final String digits = value.replaceAll("[^0-9.]", "");
		try {
			return digits.isEmpty() ? defaultValue : Math.round(Float.parseFloat(digits));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Matches the constant name while ignoring case; null or an unknown value gives TOP.
	 */
	private static GroupAlignment parseGroupAlignment(String value) {
		if (value != null) {
			for (GroupAlignment alignment : GroupAlignment.values()) {
				if (alignment.name().equalsIgnoreCase(value)) {
					return alignment;
				}
			}
		}
		return GroupAlignment.TOP;
	}

	/**
	 * Follows the same rule as parseGroupAlignment, with LEFT as the fallback.
	 */
	private static TextAlignment parseTextAlignment(String value) {
		if (value != null) {
			for (TextAlignment alignment : TextAlignment.values()) {
				if (alignment.name().equalsIgnoreCase(value)) {
					return alignment;
				}
			}
		}
		return TextAlignment.LEFT;
	}

	@Override
	protected Dao<CardTemplate, String> getInternalDao() throws SQLException {
		return getDao();
	}

	@Override
	protected Object getDatabaseLock() {
		return DATABASE_LOCK;
	}
}
