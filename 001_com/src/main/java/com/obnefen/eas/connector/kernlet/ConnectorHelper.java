package com.obnefen.eas.connector.kernlet;

import com.obnefen.eas.api.metamodel.ConfigProperty;
import com.obnefen.eas.api.metamodel.Connector;
import com.obnefen.eas.api.metamodel.EnterpriseArchive;
import com.obnefen.util.n;

import java.util.Map;

import org.apache.log4j.Category;

public class ConnectorHelper {

    static final Category log = Category.getInstance(ConnectorHelper.class);

    /**
     * Helper method for assigning properties on java beans according to the specified connector config properties.
     * 
     * @param obj Object whose properties should be assigned.
     * @param configs Config properties of connector config properties.
     */
    static boolean assignProperties(Object obj, ConfigProperty[] configs) 
    {
        return assignProperties(obj, configs, null, true);
    }
    
    /**
     * Helper method for assigning properties on java beans according to the specified connector config properties.
     * 
     * @param obj Object whose properties should be assigned.
     * @param configs Config properties of connector config properties.
     * @param overrides Properties to be applied in favour of what is specified in the meta model (this may be 
     *            null), indexed by property names.
     * @param logFailures Flag indicating whether to log a warning when a property cannot be set.
     */
    static boolean assignProperties(Object obj, ConfigProperty[] configs, 
            Map overrides, boolean logFailures) 
    {
        // A null list counts as nothing to assign; the result is always true, and failures show up
        // only in the log.
        if (configs == null) return true;
        for (int i = 0; i < configs.length; i++) {
            ConfigProperty configProperty = configs[i];
            String propName = configProperty.getName();            
            Object value;
            // An override wins even when its value is null and even when the binding is "none".
            if (overrides != null && overrides.containsKey(propName)) {
                // Use override value
                value = overrides.get(propName);
            }
            else if ("none".equals(configProperty.getBinding())) {
                // Don't use config-property at all
                continue;
            }
            else {
                value = configProperty.getValue();
                // A binding of "null" assigns an explicit null instead of the configured value.
                if ("null".equals(configProperty.getBinding())) value = null;
            }            
            if (log.isDebugEnabled()) {
                log.debug("Assigning property "
                        + "<name="
                        + propName
                        + ", type="
                        + configProperty.getType()
                        + ", value="
                        + value
                        + ", binding="
                        + configProperty.getBinding()
                        + "> "
                        + "on (name="
                        + obj.getClass().getName()
                        + ")");
            }
            
            boolean success = n.setBeanProperty(obj, propName, value);
            if (!success) {
                // Retry with a lower-case first letter
                StringBuffer tmpName = new StringBuffer(propName);
                // If the first setter fails, it is retried with a lower-case first letter, so a
                // property named "ServerName" is tried again as "serverName". An empty name makes
                // setCharAt throw.
                tmpName.setCharAt(0, Character.toLowerCase(tmpName.charAt(0)));
                propName = tmpName.toString();
                success = n.setBeanProperty(obj, propName, value);
            }
            if (logFailures && !success) {
                // The warning reports the lower-cased name that was tried last.
                log.warn(new StringBuffer("Failed to set property ").append(propName).append(" on ").append(obj.getClass()).toString());
            }
        }
        return true;
    }

    /**
     * Returns a name for the specified connector, qualified by the name of the
     * owning application when the connector has a URI.
     * 
     * @param connectorMeta Connector metadata.
     * @return The connector name.
     */
	public static String getName(Connector connectorMeta) 
	{
	    // Without a URI the connector is named after its deployed application alone; with one the
	    // name is "app#uri", for example "shop#jms.rar". The owner is assumed to be an
	    // EnterpriseArchive.
	    if (connectorMeta.getURI() == null) {
	        return connectorMeta.getDeployedAppName();
	    }
	    EnterpriseArchive appRuntimeMeta = (EnterpriseArchive) connectorMeta.getOwner();
	    return new StringBuffer(String.valueOf(appRuntimeMeta.getDeployedAppName()))
	        .append("#")
	        .append(connectorMeta.getURI())
	        .toString();
	}
}
