package vn.com.welrinix.library.core;

/**
 * A screen's own image loader; its images go through ImageLoader, so it holds no state yet.
 */
public class ImageThreadLoader {
}
