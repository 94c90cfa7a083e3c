package my.cyh.dota2baby;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
