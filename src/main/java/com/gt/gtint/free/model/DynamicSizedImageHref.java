/*
 * Holds an image's default URL plus down-sampled variants keyed by an integer edge length, and
 * picks the smallest variant that covers a requested display size. The constructor fills the
 * fields from a LinkDescriptor. writeObject and readObject store the fields in a fixed order.
 * getHrefForSize walks the variants in ascending key order and turns each key into a width and
 * height through the aspect ratio that getImageRatio computes and caches.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.vo.DownSamplesLinkDescriptor;
import com.gt.gtint.free.model.vo.LinkDescriptor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DynamicSizedImageHref implements Serializable {
	public static String WIDTH = "width";
	public static String HEIGHT = "height";

	private static final long serialVersionUID = 1L;

	private String _defaultHref = null;
	/**
	 * -1 means the size is unknown; both values stay -1 unless otherData has both a width and a
	 * height.
	 */
	private int _width = -1;
	private int _height = -1;
	/**
	 * The TreeMap keeps the keys ascending, so getHrefForSize tries the smallest variant first.
	 */
	private Map<Integer, String> _downSampledList = new TreeMap<Integer, String>();
	private Float _ratio = null;

	public DynamicSizedImageHref(LinkDescriptor descriptor) {
		_defaultHref = descriptor.href;

		if (descriptor.otherData != null && descriptor.otherData.containsKey(DynamicSizedImageHref.WIDTH) && descriptor.otherData.containsKey(DynamicSizedImageHref.HEIGHT)) {
			// The values must be numeric Strings, or the cast or parseInt throws.
			_width = Integer.parseInt((String) descriptor.otherData.get(DynamicSizedImageHref.WIDTH));
			_height = Integer.parseInt((String) descriptor.otherData.get(DynamicSizedImageHref.HEIGHT));
		}

		DownSamplesLinkDescriptor downSamplesLink = descriptor.downSamplesDescriptor;
		if (downSamplesLink != null && !downSamplesLink.downSamples.isEmpty()) {
			for (Map.Entry<Integer, String> entry : downSamplesLink.downSamples.entrySet()) {
				_downSampledList.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/** @see java.io.Serializable#writeObject ( java.io.ObjectOutputStream ) */
	private void writeObject( ObjectOutputStream out ) throws IOException {
		// The values are read back in this same order, and the version value is read and
		// discarded; _ratio is not written, so it starts null again after reading.
		out.writeLong(serialVersionUID);
		out.writeObject(_defaultHref);
		out.writeInt(_width);
		out.writeInt(_height);
		out.writeObject(_downSampledList);
	}

	/**
	 * @see java.io.Serializable#readObject ( java.io.ObjectInputStream )
	 */
	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
		// Read our version number but we can ignore it for now since there is only one version
		in.readLong();
		_defaultHref = (String) in.readObject();
		_width = in.readInt();
		_height = in.readInt();
		_downSampledList = (TreeMap<Integer, String>) in.readObject();
	}

	public String getDefaultHref() {
		return _defaultHref;
	}

	public String getHrefForSize(int width, int height, float optimizedPercent) {
		// For example, a 1000x800 request at 0.5 becomes 500x400.
		int optimizedWidth = Math.round(((float) width * optimizedPercent));
		int optimizedHeight = Math.round(((float) height * optimizedPercent));

		DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "Requesting URL value to get image with width: %d height: %d optimizedPercent: %.2f", width, height,
				optimizedPercent);
		DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "Looking for image with optimizedWidth: %d optimizedHeight %d", optimizedWidth, optimizedHeight);
		for (Map.Entry<Integer, String> value : _downSampledList.entrySet()) {
			int testWidth = 0;
			int testHeight = 0;

			// The key is taken as the image's long edge, and the other edge comes from the ratio.
			// For a 1600x900 image (ratio about 1.78), key 800 gives 800x450.
			if (isImageLandscape()) {
				testWidth = value.getKey();
				testHeight = (int) (value.getKey() / getImageRatio());
			} else {
				testWidth = (int) (value.getKey() * getImageRatio());
				testHeight = value.getKey();
			}

			// The first entry that is wide and tall enough wins. For a 500x400 target on that
			// 1600x900 image, 512 gives 512x288 and is rejected, while 1024 gives 1024x576 and is
			// accepted.
			if (testWidth >= optimizedWidth && testHeight >= optimizedHeight) {
				DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "Found image size that fits our criteria: %dx%d", testWidth, testHeight);
				return value.getValue();
			} else {
				DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "Rejecting image size: %dx%d", testWidth, testHeight);
			}
		}

		DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "Could not find an optimal image so just going with the default.");
		// Reached when the map is empty or no variant covers the target.
		return _defaultHref;
	}

	public List<String> getHrefsForAllSizes() {
		final List<String> all = new ArrayList<String>(_downSampledList.size() + 1);
		// The list holds the default first, then the variants in ascending key order.
		all.add(_defaultHref);
		all.addAll(_downSampledList.values());
		return all;
	}

	@Override
	public String toString() {
		String returnString = "Size : " + _width + "x" + _height + "\nDefault : " + _defaultHref;

		for (Map.Entry<Integer, String> href : _downSampledList.entrySet()) {
			returnString = returnString.concat("\n" + href.getKey() + " : " + href.getValue());
		}

		return returnString;
	}

	private float getImageRatio() {
		if (_ratio == null) {
			// A ratio of 1.0 is used while either dimension is unknown or zero. Both landscape
			// branches then give a square.
			_ratio = 1.0f;

			if (_width > 0 && _height > 0) {
				_ratio = (float) _width / (float) _height;
			}
		}

		return _ratio;
	}

	private boolean isImageLandscape() {
		// Unknown sizes (-1 and -1) and square images take the non-landscape branch.
		return _width > _height;
	}
}
