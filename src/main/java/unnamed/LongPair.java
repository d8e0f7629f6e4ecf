/*
 * Holds two public longs, set together or copied from another pair, which must not be null.
 */
package unnamed;

public class LongPair {

	public long major;
	public long minor;
	
	public void setValues(long major, long minor) {
		this.major = major;
		this.minor = minor;
	}
	
	public void copyFrom(LongPair source) {
		this.major = source.major;
		this.minor = source.minor;
	}
}
