// Stand-in for the maker's analytics SDK class com.adobe.mobile.MediaSettings (how one video is tracked).
package com.adobe.mobile;

/** How one media item is tracked: its name, length and player, and its milestones. */
public class MediaSettings {
	public String name;
	public double length;
	public String playerName;
	public String playerID;
	/** Percentages of the length, comma separated, e.g. "25,50,75". */
	public String milestones;
	public boolean segmentByMilestones;
	/** Seconds before the end at which the item counts as complete. */
	public int completeCloseOffsetThreshold;
}
