/*
 * Wraps the java.io operations the content store needs behind one injected singleton: building
 * File handles, creating and probing directories, one-shot reads and writes, recursive purging and
 * space queries. Only the storage query touches the Android Context; everything else works on
 * paths alone. The largest flow is copyMatchingResourcesBetweenPurgeables, which pairs each
 * destination resource with a source file by md5 and hands matching pairs to copy. copy stages the
 * bytes in a temporary file and renames it into place. Failures are thrown as IOException, or are
 * logged and skipped for best-effort steps such as creating directories and deleting files.
 */
package com.gt.gtint.free.utils;

import android.content.Context;
import android.util.Pair;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Purgeable;
import com.gt.gtint.free.model.vo.Resource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.Normalizer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * File-system helpers for the content store: creating, reading, copying and deleting files, and free space.
 */
@Singleton
public class FileUtils
{
	/**
	 * Indexed by the power of 1024 that getReadableFileSize picks; sizes past the last entry stay
	 * in TB with a larger number.
	 */
	private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

	/**
	 * Needed only to locate the app's storage folders in getAvailableSpaceOnSdCard.
	 */
	private final Context _context;

	@Inject
	public FileUtils(final Context context)
	{
		_context = context;
	}

	public File createFile(final String path)
	{
		// Builds a handle only; nothing is checked or created on disk.
		return new File(path);
	}

	public File createFile(final File parent, final String name)
	{
		return new File(parent, name);
	}

	public File appendPathToFile(final File base, final String path)
	{
		return new File(base, path);
	}

	/**
	 * Creates the directory and its parents when missing; a failure is only logged, since writing into it fails anyway.
	 */
	public void ensureDirExists(final File dir)
	{
		// isDirectory is tested first because mkdirs also returns false when the directory already
		// exists, and that case must not be logged as a failure.
		if (!dir.isDirectory() && !dir.mkdirs())
		{
			DpsLog.w(DpsLogCategory.UTILS, "Could not create directory %s", dir);
		}
	}

	/**
	 * Whether files can be written in the directory. File.canWrite() is not reliable on removable storage, so for a
	 * directory a probe file is created and deleted.
	 */
	public boolean canWriteCompat(final File file)
	{
		// A missing file counts as not writable, even when its parent directory would accept it.
		if (file == null || !file.exists())
		{
			return false;
		}
		if (!file.isDirectory())
		{
			return file.canWrite();
		}
		try
		{
			// createTempFile picks an unused name, so no existing file is overwritten; the answer
			// is whether the probe could be both created and deleted.
			final File probe = File.createTempFile("probe", null, file);
			return probe.delete();
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * @return the first line, or null when the file is empty
	 */
	public String readFirstLine(final File file, final Charset charset) throws IOException
	{
		// If opening the file throws, nothing is left open; closing the reader also closes the
		// underlying stream.
		final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
		try
		{
			return reader.readLine();
		}
		finally
		{
			reader.close();
		}
	}

	/**
	 * Writes the bytes to the file, replacing its content.
	 */
	public void write(final byte[] bytes, final File file) throws IOException
	{
		// false truncates an existing file; an empty array leaves an empty file.
		final OutputStream out = new FileOutputStream(file, false);
		try
		{
			out.write(bytes);
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * Creates an empty file, or updates the modification time of an existing one.
	 */
	public void touch(final File file) throws IOException
	{
		// createNewFile returns false when the file already exists, and only then is the timestamp
		// set, since a new file already has the current time. A missing parent directory makes
		// createNewFile throw.
		if (!file.createNewFile() && !file.setLastModified(System.currentTimeMillis()))
		{
			throw new IOException("Unable to update modification time of " + file);
		}
	}

	/**
	 * Deletes the file, or the directory with everything in it, except the files the filter accepts (and the
	 * directories that still hold such files). The filter may be null.
	 *
	 * @return the number of bytes freed
	 */
	public long recursiveDelete(final File root, final FileFilter exclude)
	{
		long bytesFreed = 0;
		// Tested before descending, so an accepted directory is kept whole and its contents are
		// never visited.
		if (exclude != null && exclude.accept(root))
		{
			return 0;
		}

		if (root.isDirectory())
		{
			// listFiles gives null on an I/O error, and the directory is then left with its
			// contents.
			final File[] children = root.listFiles();
			if (children != null)
			{
				for (File child : children)
				{
					bytesFreed += recursiveDelete(child, exclude);
				}
			}
			// The result is ignored because deletion fails while excluded files remain below,
			// which is what keeps their directory. Directories add nothing to the count; only file
			// lengths do.
			root.delete();
		}
		else
		{
			// Read before deleting, because a deleted file reports length 0.
			final long length = root.length();
			if (root.delete())
			{
				bytesFreed += length;
			}
			else if (root.exists())
			{
				// A file that has vanished in the meantime is not reported.
				DpsLog.w(DpsLogCategory.FILE_PURGE, "Could not delete %s", root);
			}
		}
		return bytesFreed;
	}

	/**
	 * The usable bytes on the storage that holds the downloaded content (the app's external files folder, else its
	 * internal one).
	 */
	public long getAvailableSpaceOnSdCard()
	{
		// getExternalFilesDir gives null when external storage is not available.
		File dir = _context.getExternalFilesDir(null);
		if (dir == null)
		{
			dir = _context.getFilesDir();
		}
		return dir.getUsableSpace();
	}

	/**
	 * A byte count as a readable value and unit (1024-based), e.g. 1536 gives ("1.5", "KB").
	 */
	public Pair<String, String> getReadableFileSize(final long size)
	{
		// Negative sizes show as 0 B; 1023 stays 1023 B without a decimal.
		if (size < 1024)
		{
			return new Pair<String, String>(String.valueOf(Math.max(size, 0)), SIZE_UNITS[0]);
		}
		// The unit is floor(log base 1024 of size), capped at TB. For 5000000, log10 is about
		// 6.70, and dividing by about 3.01 gives 2.22, so the unit is 2 and the value is 5000000 /
		// 1048576 = 4.77, shown as ("4.8", "MB").
		final int unit = Math.min((int)(Math.log10(size) / Math.log10(1024)), SIZE_UNITS.length - 1);
		final double value = size / Math.pow(1024, unit);
		// With the default locale the decimal separator may come out as a comma.
		return new Pair<String, String>(String.format(Locale.getDefault(), "%.1f", value), SIZE_UNITS[unit]);
	}

	/**
	 * File names written from manifests and paths from content may use different Unicode normal forms (NFC, NFD).
	 * Returns the path in the form that exists on disk, or the path unchanged when neither does.
	 */
	public String normalizeUnicodeInFilePath(final String path)
	{
		// A path that exists as given is returned without normalising; NFC is tried before NFD.
		if (path == null || new File(path).exists())
		{
			return path;
		}
		final String nfc = Normalizer.normalize(path, Normalizer.Form.NFC);
		if (new File(nfc).exists())
		{
			return nfc;
		}
		final String nfd = Normalizer.normalize(path, Normalizer.Form.NFD);
		if (new File(nfd).exists())
		{
			return nfd;
		}
		return path;
	}

	/**
	 * Copies into the destination's root each of its resources that is not there yet but exists, with the same md5, in
	 * the source's root. A resource's file is its href minus the first hrefFrontTrim characters, below the root.
	 *
	 * @param sourceResourcesByMd5 the source's resources keyed by md5
	 * @return true if any file was copied
	 */
	public boolean copyMatchingResourcesBetweenPurgeables(final Purgeable source, final HashMap<String, Resource> sourceResourcesByMd5,
			final int sourceHrefFrontTrim, final Purgeable destination, final Collection<Resource> destinationResources,
			final int destinationHrefFrontTrim) throws IOException
	{
		boolean wasFileCopied = false;
		final File sourceRoot = source.getRoot();
		final File destinationRoot = destination.getRoot();
		// Without both roots there is nowhere to resolve hrefs, so nothing is copied.
		if (sourceRoot == null || destinationRoot == null)
		{
			return false;
		}

		for (Resource resource : destinationResources)
		{
			// Resources are matched only by md5, so their hrefs may differ between source and
			// destination.
			if (resource.md5 == null)
			{
				continue;
			}
			final Resource sourceResource = sourceResourcesByMd5.get(resource.md5);
			if (sourceResource == null)
			{
				continue;
			}

			// Each trim must not exceed its href's length. For example, href "/images/a.png" with
			// trim 1 gives images/a.png below the root.
			final File destinationFile = new File(destinationRoot, resource.href.substring(destinationHrefFrontTrim));
			final File sourceFile = new File(sourceRoot, sourceResource.href.substring(sourceHrefFrontTrim));
			// An existing destination file is never overwritten, and a source that is missing or
			// is a directory is skipped.
			if (destinationFile.exists() || !sourceFile.isFile())
			{
				continue;
			}

			// Hrefs may point into subfolders that do not exist yet in the destination.
			ensureDirExists(destinationFile.getParentFile());
			// An IOException here ends the loop, and files copied before it stay in place.
			copy(sourceFile, destinationFile);
			DpsLog.v(DpsLogCategory.CONTENT_PROCESSING, "Copied %s from %s", destinationFile, sourceFile);
			wasFileCopied = true;
		}
		return wasFileCopied;
	}

	/**
	 * Copies through a temporary file, so an interrupted copy never leaves a partial file under the final name.
	 */
	private void copy(final File from, final File to) throws IOException
	{
		// The temporary file sits beside the target, so the final rename stays within one
		// directory.
		final File temp = new File(to.getParentFile(), to.getName() + ".copying");
		final InputStream in = new FileInputStream(from);
		try
		{
			final OutputStream out = new FileOutputStream(temp);
			try
			{
				final byte[] buffer = new byte[16 * 1024];
				int read;
				while ((read = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, read);
				}
			}
			finally
			{
				// The output is closed before the rename, so all bytes are written by the time the
				// file appears under its final name.
				out.close();
			}
		}
		finally
		{
			in.close();
		}
		if (!temp.renameTo(to))
		{
			// The staged copy is removed so that a failed move does not leave it behind.
			temp.delete();
			throw new IOException("Could not move " + temp + " to " + to);
		}
	}
}
