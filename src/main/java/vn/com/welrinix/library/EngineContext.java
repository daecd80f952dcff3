/*
 * Keeps one shared instance per registered service type. Register runs a callback that maps
 * service classes to implementation classes through a Builder, then builds each implementation and
 * caches it under its service class. Resolve returns the cached instance, and reset empties the
 * cache.
 */
package vn.com.welrinix.library;

import android.app.Application;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class EngineContext extends Application{
	private final Map<Class<?>, Object> CACHE ;
	public static final EngineContext Current = new EngineContext();
	
	public EngineContext(){
		CACHE = Collections.synchronizedMap(
				new WeakHashMap<Class<?>, Object>()
        );
	}
	
	public void reset(){
		CACHE.clear();
	}
	
	@SuppressWarnings("unchecked")
	public <T> T Resolve(Class<T> clss) throws Exception {
		// Checks the key instead of testing get for null, so a class never registered fails with
		// an exception rather than returning null.
		if(!CACHE.containsKey(clss))
			throw new Exception("Class not register");
		return (T) CACHE.get(clss);
	}
	
	public class Builder {
		private Map<Class<?>, Class<?>> LIST ;
		public Builder(){
			LIST = new HashMap<Class<?>, Class<?>>();
		}
		
		public Map<Class<?>, Class<?>> getLIST(){
			return this.LIST;
		}
		
		public <T extends IService, V extends T> void Register(Class<V> _impl,Class<T> _service) throws Exception{
			// Registering the same service twice keeps only the later implementation.
			LIST.put(_service, _impl);
		}
	}
	
	public interface BuilderCallback {
        abstract void run(Builder builder) ;
    }
	
	public <T extends IService, V extends T> void Register(BuilderCallback callback) throws Exception{
		// The cache is emptied before the callback runs, so each Register call replaces all
		// earlier registrations.
		CACHE.clear();
		Builder builder = new Builder();
		callback.run(builder);
		
		Map<Class<?>, Class<?>> list = builder.getLIST();
		if(list != null){
			Object instance = null;
			for(Class<?> service : list.keySet()){
				// Each implementation is built with its no-argument constructor. If one throws,
				// the exception propagates and the cache holds only the instances made before it.
				instance = list.get(service).newInstance();
				CACHE.put(service, instance);
			}
		}
	}
}
