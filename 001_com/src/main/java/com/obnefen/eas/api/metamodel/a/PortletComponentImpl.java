/*
 * Models a portlet as plain fields. These include string lists for locales, MIME types, modes,
 * processing events, publishing events and shared render parameters, plus titles, scope, keywords,
 * two classes, an expiration time and a resource bundle name. Each of those lists has the same
 * three accessors: a setter that replaces the contents, an adder that appends, and a getter that
 * returns a fresh array copy. Display names are held in one field whatever locale is given. accept
 * visits the portlet before its children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.PortletComponent;

import java.util.ArrayList;

/** Implementation of the PortletComponent class.
 **/

public class PortletComponentImpl extends WebComponentBase
    implements PortletComponent
{

    protected String			            displayName;
    protected Class					validatorClass;
    protected ArrayList     sharedRenderParameters = new ArrayList();
    protected ArrayList		            supportedLocales = new ArrayList();
    protected ArrayList		            supportedMimeTypes = new ArrayList();
    protected ArrayList		            supportedModes = new ArrayList();
    protected ArrayList		            supportedProcessingEvents = new ArrayList();
    protected ArrayList		            supportedPublishingEvents = new ArrayList();
    protected ArrayList		            supportedSharedRenderParameters = new ArrayList();
    protected String			            title;
    protected String			            shortTitle;
    protected String			            scope;
    protected Class					portletClass;
    protected String			            keywords;
    /**
     * Stays 0 until setExpirationCache runs.
     */
    protected long					expTime;
    protected String                         resourceBundleName;

    public void setSupportedLocales( String [] locales )
    {
        // The list is cleared before the array is read. A null array therefore empties the list
        // and then throws NullPointerException on locales.length.
        supportedLocales.clear();
        for( int i = 0; i < locales.length; i++ )
        {
            supportedLocales.add( locales[i] );
        }
    }

    public String[] getSupportedLocales()
    {
        // The array is sized to the list and filled by toArray, so the caller gets a copy:
        // changing it does not change the stored locales. An empty list yields a zero-length
        // array.
        String [] sl = new String[supportedLocales.size()];
        supportedLocales.toArray( sl );
        return sl;
    }

    public void addSupportedLocale( String locale )
    {
        // Appends with no duplicate check, so adding "en" twice makes getSupportedLocales return
        // it twice. A null argument is stored as an element.
        supportedLocales.add( locale );
    }

    public void setSupportedMimeTypes( String [] mimetypes )
    {
        // Uses the same replace semantics as setSupportedLocales, and the other list setters below
        // follow it too.
        supportedMimeTypes.clear();
        for( int i = 0; i < mimetypes.length; i++ )
        {
            supportedMimeTypes.add( mimetypes[i] );
        }
    }

    public String[] getSupportedMimeTypes()
    {
        String [] sm = new String[supportedMimeTypes.size()];
        supportedMimeTypes.toArray( sm );
        return sm;
    }

    public void addSupportedMimeType( String mimetype )
    {
        supportedMimeTypes.add( mimetype );
    }

    public void setSupportedModes( String [] modes )
    {
        supportedModes.clear();
        for( int i = 0; i < modes.length; i++ )
        {
            supportedModes.add( modes[i] );
        }
    }

    public String[] getSupportedModes()
    {
        String [] sm = new String[supportedModes.size()];
        supportedModes.toArray( sm );
        return sm;
    }

    public void addSupportedMode( String mode )
    {
        supportedModes.add( mode );
    }

    public void setSupportedProcessingEvents( String [] events )
    {
        supportedProcessingEvents.clear();
        for( int i = 0; i < events.length; i++ )
        {
            supportedProcessingEvents.add( events[i] );
        }
    }

    public String[] getSupportedProcessingEvents()
    {
        String [] spe = new String[supportedProcessingEvents.size()];
        supportedProcessingEvents.toArray( spe );
        return spe;
    }

    public void addSupportedProcessingEvent( String event )
    {
        supportedProcessingEvents.add( event );
    }

    public void setSupportedPublishingEvents( String [] events )
    {
        supportedPublishingEvents.clear();
        for( int i = 0; i < events.length; i++ )
        {
            supportedPublishingEvents.add( events[i] );
        }
    }

    public String[] getSupportedPublishingEvents()
    {
        String [] spe = new String[supportedPublishingEvents.size()];
        supportedPublishingEvents.toArray( spe );
        return spe;
    }

    public void addSupportedPublishingEvent( String event )
    {
        // Appends like the other adders; the order of calls is the order the getter returns.
        supportedPublishingEvents.add( event );
    }

    public void setSupportedSharedRenderParameters( String [] params )
    {
        supportedSharedRenderParameters.clear();
        // An empty array leaves the list empty; element order follows the array.
        for( int i = 0; i < params.length; i++ )
        {
            supportedSharedRenderParameters.add( params[i] );
        }
    }

    public String[] getSupportedSharedRenderParameters()
    {
        // Returns a snapshot copy, as the other list getters do.
        String [] sp = new String[supportedSharedRenderParameters.size()];
        supportedSharedRenderParameters.toArray( sp );
        return sp;
    }

    public void addSupportedSharedRenderParameter( String parameter )
    {
        supportedSharedRenderParameters.add( parameter );
    }

    public void setExpirationCache( long time )
    {
        // Set through setExpirationCache but read through getExpirationTime; both use expTime.
        expTime = time;
    }

    public long getExpirationTime()
    {
        return expTime;
    }
    public void setKeywords( String keywords )
    {
        this.keywords = keywords;
    }

    public String getKeywords()
    {
        return this.keywords;
    }

    public void setPortletClass( Class clazz )
    {
        // Class references are stored as given, without loading or checking them.
        this.portletClass = clazz;
    }

    public Class getPortletClass()
    {
        return this.portletClass;
    }

    public void setScope( String scope )
    {
        this.scope = scope;
    }

    public String getScope()
    {
        return this.scope;
    }

    public void setShortTitle( String short_title )
    {
        this.shortTitle = short_title;
    }

    public String getShortTitle()
    {
        return this.shortTitle;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public String getTitle()
    {
        return this.title;
    }

    public void setValidatorClass( Class clazz )
    {
        this.validatorClass = clazz;
    }

    public Class getValidatorClass()
    {
        return this.validatorClass;
    }

    /**
     * The locale argument is ignored: setDisplayName("fr", "x") followed by getDisplayName() or
     * getDisplayName("de") returns "x".
     */
    public void setDisplayName( String locale, String name )
    {
        this.displayName = name;
    }
    public String getDisplayName( String locale )
    {
        // Returns the single stored name for any locale, null included.
        return this.displayName;
    }
    public void setDisplayName( String name )
    {
        this.displayName = name;
    }
    public String getDisplayName()
    {
        return this.displayName;
    }


    public void accept( MetaModelVisitor visitor )
    {
    	// The portlet is visited before visitChildren runs.
    	visitor.visit( this );
        visitChildren( visitor );
    }


    
    public void setResourceBundleName(String name) {
	// Stored as given; null is allowed.
	this.resourceBundleName = name;
    }

    public String getResourceBundleName() {
        return this.resourceBundleName;
    }
}
