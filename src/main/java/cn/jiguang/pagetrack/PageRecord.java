package cn.jiguang.pagetrack;

/**
 * A page shown and for how many seconds.
 */
final class PageRecord {
	final String name;
	final long duration;

	PageRecord(String name,long duration) {
		this.name=name;
		this.duration=duration;
	}
}
