package vn.com.garromex.lenovo;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
