/*
 * Localized exception for the mobile data sync code. Each constructor hands LocalizedException a
 * message key, optional parameters and cause, a resource bundle name and a class loader. No
 * constructor here builds message text itself.
 */
package wm.mobile.datasync.exceptions;

import com.webmethods.sc.LocalizedException;

import wm.mobile.datasync.logging.MSLoggingResources;

public class MobileServerException extends LocalizedException
{
    private static final long serialVersionUID = 1L;

    /**
     * The bundle name comes from MSLoggingResources' class-to-facility table. A class that no
     * MSLoggingResources instance was built for therefore resolves to DEFAULT_BUNDLE, loaded
     * through that class's loader.
     */
    public MobileServerException(Class<?> inClass, String inKey, Object... inParams )
    {
        super(inKey, inParams, MSLoggingResources.getBundleName(inClass), inClass.getClassLoader());
    }
    
    public MobileServerException(Class<?> inClass, Throwable t, String inKey, Object... inParams )
    {
        super(inKey, inParams, t, MSLoggingResources.getBundleName(inClass), inClass.getClassLoader());
    }

	public MobileServerException(String bundle, String key) {
		super(key, bundle, MobileServerException.class.getClassLoader());
	}

	public MobileServerException(String bundle, String key, Object... params) {
		super(key, params, bundle, MobileServerException.class.getClassLoader());
	}

	public MobileServerException(String bundle, String key, Throwable wrapped) {
		super(key, null, wrapped, bundle, MobileServerException.class.getClassLoader());
	}
    
    /**
     * These explicit-bundle forms load through MobileServerException's own loader, except the
     * parameter form below, which uses inClass's loader.
     */
    public MobileServerException(Class<?> inClass, String bundle, String key )
    {
        super(key, bundle, MobileServerException.class.getClassLoader());
    }

    public MobileServerException(Class<?> inClass, String bundle, String key, Throwable wrapped)
    {
        super(key, wrapped, bundle, MobileServerException.class.getClassLoader());
    }

    public MobileServerException(Class<?> inClass, String bundle, String key, Object... params)
    {
        super(key, params, bundle, inClass.getClassLoader());
    }


}
