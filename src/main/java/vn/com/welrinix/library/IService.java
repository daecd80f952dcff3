/*
 * Marker type that every service passed to EngineContext's Builder must extend.
 */
package vn.com.welrinix.library;

public interface IService {
	
}
