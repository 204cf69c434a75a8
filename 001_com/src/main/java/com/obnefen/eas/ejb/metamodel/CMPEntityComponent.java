/*
 * Holds the container-managed persistence model of one entity bean and builds the runtime pieces
 * that load and store its state. Setters record the CMP version, the primary key, the persistent
 * fields, the relationship roles, the method handlers and the validation options. init() then
 * builds a generated subclass of the bean class, sets up the optional global data cache and
 * auto-increment id generation, and flattens the CMP fields into one indexed table-field array.
 * The SQL calls for insert, select, update, delete and validation are prepared lazily from the
 * TableView and cached, so init() must run before any of them is requested.
 */
package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.cmp.PreparedCall;
import com.obnefen.eas.api.cmp.TableField;
import com.obnefen.eas.api.cmp.TableLayout;
import com.obnefen.eas.api.cmp.TableView;
import com.obnefen.eas.api.metamodel.CMPCacheConfig;
import com.obnefen.eas.api.metamodel.CMPField;
import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbRelationshipRole;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.NamePredicate;
import com.obnefen.eas.api.metamodel.PolyReference;
import com.obnefen.eas.api.metamodel.Predicate;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.ejb.cmp.CMPState;
import com.obnefen.util.a_2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.EnterpriseBean;

import org.apache.log4j.Category;

/**
 * Entity component whose table fields are numbered by init(); those numbers are the bit positions
 * in the update, delete and validate call caches and the entries of allDBFieldIndices.
 */
public class CMPEntityComponent extends i implements EjbCmpEntityComponent
{
    /**
     * Shared log4j category for every instance; debug messages are only built after an
     * isDebugEnabled() check.
     */
    private static final Category    log                   = Category.getInstance(CMPEntityComponent.class.getName()); 

    protected String                 cmpVersion;
    protected CMPField[]             primaryKey;
    protected String                 abstractSchemaName;
    /**
     * Relationship roles are kept as referees of this poly reference and are found by name or
     * field name through predicates.
     */
    protected PolyReference          roles                 = new com.obnefen.eas.api.metamodel.a.PolyReferenceImpl();
    
    protected boolean                primaryKeyIsSimple;
    /**
     * fieldNames, fieldTypes and fieldProtos are filled together by addPersistentField, so the
     * same position in each describes the same field.
     */
    protected ArrayList              fieldNames            = new ArrayList();   // String
    protected ArrayList              fieldTypes            = new ArrayList();   // Class
    protected ArrayList              fieldProtos           = new ArrayList();   // Object

    protected ArrayList              cmp1_1Fields          = new ArrayList();   // Field
    /**
     * Registration order matters, because createStubClass turns this list into two parallel
     * arrays, one of methods and one of handlers.
     */
    protected ArrayList              methodHandlerList     = new ArrayList();   // com.obnefen.eas.ejb.cmp.d

    protected Method                 isModifiedMethod;

    protected com.obnefen.eas.ejb.cmp.z [] relationViews;

    /**
     * Position in the prototype array that getPersistentFieldProtos overwrites with a fresh id; it
     * is read only when idGenerator is non-null.
     */
    protected int                    autoIdFieldIndex;                          // set by init()
    /**
     * Stays null unless the primary key has an auto-increment column, and that null disables id
     * generation in getPersistentFieldProtos.
     */
    protected com.obnefen.eas.ejb.cmp.y idGenerator;                            // set by init()

    /**
     * Each call is prepared on first request and then reused for the life of this component.
     */
    protected PreparedCall           insertCall;
    protected PreparedCall           selectCall;
    /**
     * Unlike the keyed delete calls, this one matches on the primary key alone and adds no
     * validation columns.
     */
    protected PreparedCall           deleteCall;                                // without check

    protected e[] cmpFields;                                 // set by init()
    /**
     * Flattened table fields, each with its position set to its array index; the optimistic lock
     * field, if any, comes last.
     */
    protected d[] mopTableFields;                              // set by init()
    /**
     * Always holds 0..n-1 for the n entries of mopTableFields, so insert and select touch every
     * column.
     */
    protected int[]                  allDBFieldIndices;                         // set by init()
    
    
    public boolean isContainerManagedPersistence()
    {
        return true;
    }

    public void setCMPVersion(String version)
    {
        // Interning lets the identity checks against EjbCmpEntityComponent.CMP_VERSION_1 in
        // createStubClass and createPooledInstance match an equal version string; a null version
        // matches neither check and so takes the CMPState path.
        this.cmpVersion = (version == null) ? null : version.intern();
    }

    public String getCMPVersion()
    {
        return cmpVersion;
    }

    public void setPrimaryKey(CMPField[] primaryKey)
    {
        this.primaryKey = primaryKey;
    }

    public CMPField[] getPrimaryKey()
    {
        return this.primaryKey;
    }

    public void setAbstractSchemaName(String abstractSchemaName)
    {
        this.abstractSchemaName = abstractSchemaName;
    }

    public String getAbstractSchemaName()
    {
        return this.abstractSchemaName;
    }

    /**
     * Loads the CMPField class once into a static field and then returns every model element of
     * that type; a class loading failure becomes NoClassDefFoundError.
     */
    public CMPField[] getCMPFields()
    {
        if (cmpFieldClass == null)
        {
            try
            {
                cmpFieldClass = Class.forName("com.obnefen.eas.api.metamodel.CMPField");
            }

            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

        return (CMPField[]) selectModelElements(new TypePredicate(cmpFieldClass), new CMPField[0]);
    }

    /**
     * Returns null until init() has run, since that is where the array is selected.
     */
    public e[] getMOPCMPFields()
    {
        return this.cmpFields;
    }

    /**
     * Returns null before init(); afterwards each entry's index equals its array position.
     */
    public d[] getMOPTableFields()
    {
        return this.mopTableFields;
    }

    public void addEjbRelationshipRole(EjbRelationshipRole role)
    {
        this.roles.addReferee(role);
    }

    public void setEjbRelationshipRoles(EjbRelationshipRole[] roles)
    {
        this.roles.setReferees(roles);
    }

    public EjbRelationshipRole[] getEjbRelationshipRoles()
    {
        return (EjbRelationshipRole[]) this.roles.getReferees(new EjbRelationshipRole[0]);
    }

    public EjbRelationshipRole getEjbRelationshipRoleNamed(String name)
    {
        return (EjbRelationshipRole) this.roles.selectReferee(new NamePredicate(name));
    }

    /**
     * Matches by the role's field name rather than its role name, using a local predicate that
     * closes over the given name.
     */
    public EjbRelationshipRole getEjbRelationshipRoleByFieldName(final String name)
    {
    	final class FieldNamePredicate implements Predicate
    	{
            /**
             * Returns true only for an EjbRelationshipRole whose field name equals the requested
             * name; any other object gives false.
             */
            public boolean eval(Object object)
            {
                if (object instanceof EjbRelationshipRole && name.equals(((EjbRelationshipRole)object).getFieldName())) return true;
                return false;
            }
    
            /**
             * Reports the role type as the predicate's base type, loading it once into the shared
             * static field.
             */
            public Class baseType()
            {
            	if (ejbRelationshipRoleClass == null)
            	{
            		try
            		{
            			ejbRelationshipRoleClass = Class.forName("com.obnefen.eas.api.metamodel.EjbRelationshipRole");
            		}
            		catch (ClassNotFoundException e)
            		{
            			throw new NoClassDefFoundError(e.getMessage());
            		}
            	}
    
                return ejbRelationshipRoleClass;
            }
    	}

    	return (EjbRelationshipRole) this.roles.selectReferee(new FieldNamePredicate());
    }

    /**
     * Returns the single TableLayout element among the model elements; getTableView and every
     * prepared call depend on it.
     */
    public TableLayout getTableLayout()
    {
        if (tableLayoutClass == null)
        {
            try
            {
                tableLayoutClass = Class.forName("com.obnefen.eas.api.cmp.TableLayout");
            }

            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

        return (TableLayout) selectModelElement(new TypePredicate(tableLayoutClass));
    }

    public TableView getTableView()
    {
        return getTableLayout().getTableView();
    }

    public void setPrimaryKeyIsSimple(boolean primaryKeyIsSimple)
    {
        this.primaryKeyIsSimple = primaryKeyIsSimple;
    }

    public boolean getPrimaryKeyIsSimple()
    {
        return this.primaryKeyIsSimple;
    }

    /**
     * Records a persistent field together with a prototype value: a boxed zero, '\0' or false for
     * primitive types, and null for any reference type. For example, long.class gets Long 0 and
     * String.class gets null.
     */
    public void addPersistentField(String fieldName, Class fieldType)
    {
        Object proto = null;

        if (fieldType == long.class)
        {
            proto = new Long(0);
        }

        else if (fieldType == int.class)
        {
            proto = new Integer(0);
        }

        else if (fieldType == short.class)
        {
            proto = new Short((short) 0);
        }

        else if (fieldType == byte.class)
        {
            proto = new Byte((byte) 0);
        }

        else if (fieldType == double.class)
        {
            proto = new Double(0);
        }

        else if (fieldType == float.class)
        {
            proto = new Float(0);
        }

        else if (fieldType == char.class)
        {
            proto = new Character('\0');
        }

        else if (fieldType == boolean.class)
        {
            proto = new Boolean(false);
        }

        // All three lists grow together, so a field's position is the same in each of the
        // getPersistentField arrays.
        this.fieldNames.add(fieldName);
        this.fieldTypes.add(fieldType);
        this.fieldProtos.add(proto);
    }

    public String[] getPersistentFieldNames()
    {
        String[] ret = new String[this.fieldNames.size()];
        this.fieldNames.toArray(ret);
        return ret;
    }

    public Class[] getPersistentFieldTypes()
    {
        Class[] ret = new Class[this.fieldTypes.size()];
        this.fieldTypes.toArray(ret);
        return ret;
    }

    /**
     * Returns a new array on each call. When an id generator exists, each call draws a new id and
     * puts it at autoIdFieldIndex, so two calls give two different ids; an SQLException from the
     * generator is rethrown as EJBException.
     */
    public Object[] getPersistentFieldProtos()
    {
        Object[] ret = new Object[this.fieldProtos.size()];
        this.fieldProtos.toArray(ret);

        if (this.idGenerator != null)
        {
            try
            {
            	Integer id = new Integer(this.idGenerator.createId());

                if (log.isDebugEnabled())
                {
                    log.debug("Auto generated id: " + id + "(idx: " + this.autoIdFieldIndex + ")");
                }

                ret[this.autoIdFieldIndex] = id;
            }

            catch (SQLException e)
            {
                throw new EJBException(e);
            }
        }

        return ret;
    }

    public void addCMP1_1Field(Field cmp1_1Field)
    {
        this.cmp1_1Fields.add(cmp1_1Field);
    }

    public Field[] getCMP1_1Fields()
    {
        // Copies into a new array, so callers can change the result without touching the list.
        Field[] cmpFields = new Field[this.cmp1_1Fields.size()];
        this.cmp1_1Fields.toArray(cmpFields);
        return cmpFields;
    }

    public void setIsModifiedMethod(Method isModifiedMethod)
    {
        this.isModifiedMethod = isModifiedMethod;
    }

    public Method getIsModifiedMethod()
    {
        return this.isModifiedMethod;
    }
    
    public void setRelationViews(com.obnefen.eas.ejb.cmp.z[] relationViews)
    {
        this.relationViews = relationViews;
    }

    public com.obnefen.eas.ejb.cmp.z[] getRelationViews()
    {
        return this.relationViews;
    }

    /**
     * Handlers must be added before init(), because createStubClass reads the list when it builds
     * the stub class.
     */
    public void addMethodHandler(com.obnefen.eas.ejb.cmp.d handler)
    {
        this.methodHandlerList.add(handler);
    }

    /**
     * Prepared update calls keyed by the bit mask from updateCallKey; tables with more than 64
     * fields produce no key and are not cached.
     */
    private HashMap cachedUpdateCalls = new HashMap();
    private boolean useSelectForUpdate;
    private boolean useFinderPrefetch;
    /**
     * Computed on first use by getUpdateValidateFieldIndices and kept from then on, so later
     * changes to the validate or lock fields have no effect.
     */
    private int[]                    validateUpdateFieldIndices;
    private CMPCacheConfig           cmpCacheConfig;
    /**
     * Created by init() only when the cache config asks for a size above zero;
     * getUseGlobalDataCache tests this field for null.
     */
    private com.obnefen.util.a.b     cmpCache;
    private boolean                useTransactionLocalCache;

    /**
     * The validate select and delete calls are stored here by a bit-mask key; each store is built
     * with a size of 100 and a zero second argument.
     */
    private com.obnefen.util.a.a validateSelectCalls = new com.obnefen.util.a.b(100, 0L);
    private com.obnefen.util.a.a validateDeleteCalls = new com.obnefen.util.a.b(100, 0L);

    private String                   validateReads;

    private CMPField[]               updateValidateFields;
    private TableField               optimisticLockField;

    /**
     * Builds a key that names the set of columns in one update. Each update or foreign index sets
     * its bit; with updates {0, 2} and foreign {5}, the key is 1 | 4 | 32 = 37. Tables of up to 32
     * fields get an Integer key, up to 64 fields a Long key, and larger tables get null.
     */
    private Object updateCallKey(int[] updateFieldIndices, int[] foreignFieldIndices)
    {
        Object allDataFieldKey = null;

        // Reads mopTableFields, so this must not run before init() has filled that array.
        if (this.mopTableFields.length <= 32)
        {
            int key = 0;

            for (int i = 0; i < updateFieldIndices.length; i++)
            {
                key = key | (1 << updateFieldIndices[i]);
            }

            for (int i = 0; i < foreignFieldIndices.length; i++)
            {
                key = key | (1 << foreignFieldIndices[i]);
            }

            allDataFieldKey = new Integer(key);
        }

        else if (this.mopTableFields.length <= 64)
        {
            long key = 0;

            for (int i = 0; i < updateFieldIndices.length; i++)
            {
                key = key | (1L << updateFieldIndices[i]);
            }

            for (int i = 0; i < foreignFieldIndices.length; i++)
            {
                key = key | (1L << foreignFieldIndices[i]);
            }

            allDataFieldKey = new Long(key);
        }

        return allDataFieldKey;
    }

    /**
     * Reuses a cached update call for the same column set when one exists, or else prepares one
     * that updates the given columns by primary key and caches it when a key could be built.
     */
    public PreparedCall getUpdateCall(int[] updateFieldIndices, int[] foreignFieldIndices) throws SQLException
    {
        Object allDataFieldKey = updateCallKey(updateFieldIndices, foreignFieldIndices);

        PreparedCall update = null;

        if (allDataFieldKey != null)
        {
            update = (PreparedCall) this.cachedUpdateCalls.get(allDataFieldKey);
        }

        if (update == null)
        {
            update = getTableView().prepareUpdate(updateFieldIndices, getTableLayout().getPrimaryKey(), foreignFieldIndices);

            if (allDataFieldKey != null)
            {
                this.cachedUpdateCalls.put(allDataFieldKey, update);
            }
        }

        return update;
    }

    /**
     * Builds and checks the runtime model. Each failure from the abstractness checks, id generator
     * creation and super.init() is collected and thrown together at the end, while a missing
     * aggregate sub-field throws at once.
     */
    public void init() throws Throwable
    {
        // The stub class is generated before the abstract checks so that the check covers the
        // generated subclass, not the bean provider's abstract class.
        Class cls = createStubClass(getImplementationClass().getClassLoader());

        a_2 problems = new a_2();

        if (log.isDebugEnabled()) log.debug("Setting implementation class: " + cls);

        // An abstract bean class is only logged in debug mode, since the generated subclass is
        // expected to supply the missing methods.
        if (Modifier.isAbstract(getImplementationClass().getModifiers()))
        {
            if (log.isDebugEnabled()) log.debug("Bean provided class " + getImplementationClass().getName() + " is abstract");
        }

        if (Modifier.isAbstract(cls.getModifiers()))
        {
            log.error("Implementation class for " + getImplementationClass().getName() + " is abstract");
            problems.add("Implementation class for " + getImplementationClass().getName() + " is abstract");
        }

        // Every public method that is still abstract in the generated class is reported as a
        // problem.
        Method[] m = cls.getMethods();

        for (int i = 0; i < m.length; i++)
        {
            if (Modifier.isAbstract(m[i].getModifiers()))
            {
                log.error("Method " + m[i] + " is abstract");
                problems.add("Method " + m[i] + " is abstract");
            }
        }

        // From here on getImplementationClass() returns the generated subclass, which
        // createPooledInstance relies on.
        setImplementationClass(cls);

        if (cmpCacheConfigClass == null)
        {
            try
            {
                cmpCacheConfigClass = Class.forName("com.obnefen.eas.api.metamodel.CMPCacheConfig");
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }

        }

        cmpCacheConfig = (CMPCacheConfig) super.selectModelElement(new TypePredicate(cmpCacheConfigClass));

        // The global cache is built only for a positive size; its lifetime comes from the
        // configured timeout in minutes, so a timeout of 5 gives 300000 ms.
        if (cmpCacheConfig != null && cmpCacheConfig.getSize() > 0)
        {
            long lifeTimeMs = minutesToMillis(cmpCacheConfig.getTimeOut());
            cmpCache = new com.obnefen.util.a.b(cmpCacheConfig.getSize(), lifeTimeMs);
        }

        boolean doAutoPrimaryKey = false;

        // A single auto-increment column in the primary key is enough to turn on id generation.
        TableField[] tf = getTableLayout().getPrimaryKey().getFields();

        for (int i = 0; i < tf.length; i++)
        {
            if (tf[i].isAutoIncrement())
            {
                doAutoPrimaryKey = true;

                break;
            }
        }

        if (doAutoPrimaryKey)
        {
            if (tf.length != 1)
            {
                log.error("Unsupported combination: complex AND auto-generated primary key");
            }

            // Always takes the first primary key field index, which is only meaningful for a
            // one-column key.
            this.autoIdFieldIndex = getTableLayout().getPrimaryKey().getFieldIndices()[0];

            try
            {
                this.idGenerator = new com.obnefen.eas.ejb.cmp.y(getTableLayout());
            }

            catch (a_2 e)
            {
                problems.add(e);
            }
        }

        /*
         * Create MOP model objects
         */

        Class cls2 = cmpImplClass;
        if (cls2 == null)
        {
            try
            {
                cls2 = Class.forName("com.obnefen.eas.ejb.metamodel.e");
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cmpImplClass = cls2;
        }
        // Selects every model element of the class loaded above, caching that class in a static
        // field on first use.
        this.cmpFields = (e[])selectModelElements(new TypePredicate(cls2), new e[0]);

        ArrayList temp = new ArrayList();
        int idx = 0;

        // Numbers table fields in CMP field order: an aggregate CMP field adds each of its table
        // fields, and a plain field adds only its first one. For example, a plain field, then a
        // three-column aggregate, then a plain field get indices 0, 1–3 and 4.
        for (int f = 0; f < this.cmpFields.length; f++)
        {
            // Flatten cmpFields into mopTableFields
            TableField[] tfs = this.cmpFields[f].getTableFields();
            if (this.cmpFields[f].isAggregate() == true)
            {
                for (int i = 0; i < tfs.length; i++)
                {
                    d field = (d)tfs[i];
                    field.setIndex(idx++);
                    temp.add(field);

                    String fieldName = field.getName();
                    try
                    {
                        // Links each aggregate column to the public Java field of the same name in
                        // the aggregate's type, which Class.getField looks up.
                        field.setCMPSubField(this.cmpFields[f].getType().getField(fieldName));
                    }
                    catch (NoSuchFieldException e)
                    {
                        log.error("Field \"" + fieldName + "\" not found inside aggregate cmp-field of type " + this.cmpFields[f].getType().getName(), e);
                        // Thrown straight away rather than collected, because later indexing and
                        // mapping would be wrong without the sub-field.
                        throw new IllegalArgumentException("Field \"" + fieldName + "\" not found inside aggregate " +
                                                            "cmp-field of type " + this.cmpFields[f].getType().getName() + ": " + e);
                    }
                }
            }
            else
            {
                ((d)tfs[0]).setIndex(idx++);
                temp.add(tfs[0]);
            }
        }

        // Add optimisticLockField to MOP Table Fields
        if (this.hasOptimisticLock())
        {
            d optimisticField = (d)this.getOptimisticLockField();
            optimisticField.setIndex(idx++);
            temp.add(optimisticField);
        }

        this.mopTableFields = new d[temp.size()];
        temp.toArray(this.mopTableFields);

        this.allDBFieldIndices = new int[this.mopTableFields.length];

        for (int i = 0; i < this.mopTableFields.length; i++)
        {
            this.allDBFieldIndices[i] = i;
        }

        try
        {
            // The superclass init runs only after the stub class and table fields are in place;
            // its exceptions join the collected problems.
            super.init();
        }

        catch (a_2 e)
        {
            problems.add(e);
        }

        catch (Exception e)
        {
            problems.add(e);
        }

        finally
        {
            // Throwing from finally means collected problems replace any other exception thrown
            // earlier in the try block.
            if (!problems.isEmpty())
            {
                throw problems;
            }
        }
    }

    /**
     * Builds a subclass of the implementation class in which each registered method handler
     * implements its abstract method. Handlers are dispatched through CMPState.invoke(Object, d,
     * Object[]). For CMP 1.x the stub handler is com.obnefen.eas.ejb.cmp.ReflectiveCMPState, and otherwise it is
     * CMPState.
     */
    public Class createStubClass(ClassLoader obnefenClassloader)
    {
        // abstractMethods[i] and methodHandlers[i] come from the same list entry, so the generated
        // class can pair each method with its handler by position.
        com.obnefen.util.b.a[] abstractMethods = new com.obnefen.util.b.a[this.methodHandlerList.size()];

        for (int i = 0; i < abstractMethods.length; i++)
        {
            abstractMethods[i] = ((com.obnefen.eas.ejb.cmp.d) this.methodHandlerList.get(i)).getMethod();
        }

        com.obnefen.eas.ejb.cmp.d[] methodHandlers = new com.obnefen.eas.ejb.cmp.d[this.methodHandlerList.size()];
        this.methodHandlerList.toArray(methodHandlers);

        Method invokeMethod = null;

        try
        {
            if (cmpStateClass == null)
            {
                try
                {
                    cmpStateClass = Class.forName("com.obnefen.eas.ejb.cmp.CMPState");
                }
                catch (ClassNotFoundException e)
                {
                    throw new NoClassDefFoundError(e.getMessage());
                }

            }
            // Looks up CMPState.invoke(Object, d, Object[]) as the dispatch target, caching the
            // three parameter classes in static fields; if it is missing, the error is logged and
            // a null method is passed on.
            invokeMethod = cmpStateClass.getDeclaredMethod("invoke", new Class[] { objectClass == null ? objectClass = java.lang.Object.class : objectClass,
                                                                                  methodHandlerClass == null ? methodHandlerClass = com.obnefen.eas.ejb.cmp.d.class : methodHandlerClass, objectArrayClass == null ? objectArrayClass = Object[].class : objectArrayClass });
        }

        catch (NoSuchMethodException e)
        {
            log.error(e);
        }

        Class[] exceptions = new Class[0];

        com.obnefen.util.b.d factory = null;
        if (EjbCmpEntityComponent.CMP_VERSION_1 == this.cmpVersion)
        {
            factory = new com.obnefen.util.b.d()
            {

                public Object getStubHandler()
                {
                    return new com.obnefen.eas.ejb.cmp.ReflectiveCMPState(CMPEntityComponent.this);
                }
            };
        }
        else
        {
            factory = new com.obnefen.util.b.d()
            {

                public Object getStubHandler()
                {
                    return new CMPState(CMPEntityComponent.this);
                }
            };
        }

        if (log.isDebugEnabled())
        {
            for (int i = 0; i < abstractMethods.length; i++)
            {
                log.debug("Method: " + abstractMethods[i].getName());
            }

            for (int i = 0; i < methodHandlers.length; i++)
            {
                log.debug("Method: " + methodHandlers[i].getMethod().getName() + ", type " + methodHandlers[i].getClass().getName());
            }

            log.debug("Super class: " + getImplementationClass());
            log.debug("Invoke method: " + invokeMethod);
        }

        String name = getImplementationClass().getName();
        name = name.substring(name.lastIndexOf('.') + 1);

        // Puts the generated class in a sibling package named cmp: a class a.b.OrderBean gives
        // a.b.cmp, and a class with no package gives cmp.
        String s = getImplementationClass().getName();
        int i = s.lastIndexOf(".");
        if (i != -1)
        {
            s = s.substring(0,i) + ".cmp";
        }
        else
        {
            s = "cmp";
        }

        // Hands the bean class, its methods and handlers, the invoke method, the target package
        // and the handler factory to com.obnefen.util.b.c.make, which returns the generated class.
        Class scls = com.obnefen.util.b.c.make(obnefenClassloader, getImplementationClass(), exceptions,
                                                abstractMethods, new Method[0], methodHandlers, invokeMethod, s, factory);

        for (i = 0; i < this.methodHandlerList.size(); i++)
        {
            com.obnefen.eas.ejb.cmp.d mh = (com.obnefen.eas.ejb.cmp.d)this.methodHandlerList.get(i);
        }

        return (scls);
    }

    /**
     * For CMP 1.x beans, fetches the ReflectiveCMPState made by the factory in createStubClass
     * through CMPState.getCMPState and gives it the new instance; the cast depends on that factory
     * having been chosen for the same version.
     */
    protected Object createPooledInstance() throws Throwable
    {
        Object obj = super.createPooledInstance();

        if (EjbCmpEntityComponent.CMP_VERSION_1 == this.cmpVersion)
        {
            ((com.obnefen.eas.ejb.cmp.ReflectiveCMPState)CMPState.getCMPState((EnterpriseBean) obj)).setBeanInstance((EnterpriseBean) obj);
        }

        return obj;
    }

    public PreparedCall getInsertCall() throws SQLException
    {
        if (this.insertCall == null)
        {
            // Inserts every column through allDBFieldIndices, so it must not be called before
            // init().
            this.insertCall = getTableView().prepareInsert(this.allDBFieldIndices);
        }

        return this.insertCall;
    }

    public PreparedCall getSelectCall() throws SQLException
    {
        if (this.selectCall == null)
        {
            // The select-for-update flag is read only when the call is first prepared; changing it
            // later does not alter the cached call.
            this.selectCall = getTableView().prepareSelectUnique(allDBFieldIndices, getTableLayout().getPrimaryKey(), getUseSelectForUpdate());
        }

       return this.selectCall;
    }

    /**
     * Without extra fields, returns one shared delete by primary key. With fields, each index sets
     * one bit of a long key, so {1, 3} gives key 10, and each distinct set gets its own cached
     * delete that also matches those columns.
     */
    public PreparedCall getDeleteCall(int[] useFields) throws SQLException
    {
        if (useFields == null || useFields.length == 0)
        {
            if (this.deleteCall == null)
            {
                this.deleteCall = getTableView().prepareDelete(getTableLayout().getPrimaryKey(), new int[0]);
            }

            return this.deleteCall;
        }

        PreparedCall deleteCall = null;
        long key = 0;
        for (int i = 0; i < useFields.length; i++)
        {
            key = key | (1L << useFields[i]);
        }

        Long keyObject = new Long(key);
        deleteCall = (PreparedCall) this.validateDeleteCalls.lookup(keyObject);

        if (deleteCall == null)
        {
            deleteCall = getTableView().prepareDelete(getTableLayout().getPrimaryKey(), useFields);
            this.validateDeleteCalls.put(keyObject, deleteCall);
        }

        return deleteCall;
    }

    /**
     * Visits this component before its children, so a visitor sees the entity ahead of its fields
     * and other child elements.
     */
    public void accept(MetaModelVisitor visitor)
    {
        visitor.visit((EjbCmpEntityComponent) this);
        visitChildren(visitor);
    }

    public void setUseSelectForUpdate(boolean useSelectForUpdate)
    {
        this.useSelectForUpdate = useSelectForUpdate;
    }

    public boolean getUseSelectForUpdate()
    {
        return this.useSelectForUpdate;
    }

    public void setUseFinderPrefetch(boolean useFinderPrefetch)
    {
        this.useFinderPrefetch = useFinderPrefetch;
    }

    public boolean getUseFinderPrefetch()
    {
        return this.useFinderPrefetch;
    }

    /**
     * Builds, once, the set of column indices checked on update: those of the validate fields plus
     * the lock field, minus every primary key column. With validate indices {2, 3}, lock 7 and key
     * column 2, the result holds 3 and 7, in HashSet order.
     */
    public int[] getUpdateValidateFieldIndices()
    {
        if (this.validateUpdateFieldIndices == null)
        {
            Set fieldSet = new HashSet();

            CMPField[] updateValidates = getUpdateValidateFields();

            // Pick up static set of update validate fields
            if (this.getUpdateValidateFields() != null)
            {
                for (int i = 0; i < updateValidates.length; i++)
                {
                    TableField[] fields = (updateValidates[i]).getTableFields();

                    for (int t = 0; t < fields.length; t++)
                    {
	                    d f = (d)fields[t];
	                    fieldSet.add(new Integer(f.getIndex()));
                    }
                }
            }

            // Add optimistic lock field
            if (this.getOptimisticLockField() != null)
            {
                d f = (d)this.getOptimisticLockField();
                fieldSet.add(new Integer(f.getIndex()));
            }

            // Remove all pk fields
            CMPField[] pkFields = this.getPrimaryKey();
            
            for ( int pk = 0; pk < pkFields.length; pk++)
            {
            	TableField[] pkFieldsMember = pkFields[pk].getTableFields();
            	
	            for (int t = 0; t < pkFieldsMember.length; t++)
	            {
	                d f = (d)pkFieldsMember[t];
	                fieldSet.remove(new Integer(f.getIndex()));
	            }
            }
            
            // Convert set into indices
            this.validateUpdateFieldIndices = new int[fieldSet.size()];
            Integer[] indices = (Integer[]) fieldSet.toArray(new Integer[fieldSet.size()]);

            for (int i = 0; i < indices.length; i++)
            {
                this.validateUpdateFieldIndices[i] = indices[i].intValue();
            }
        }

        return this.validateUpdateFieldIndices;
    }

    private long minutesToMillis(long minutes)
    {
        return minutes * 60L * 1000L;
    }

    private CMPCacheConfig getCMPCacheConfig()
    {
        return this.cmpCacheConfig;
    }

    /**
     * Returns -1 when no lock field is set, which hasOptimisticLock relies on.
     */
    public int getOptimisticLockFieldIndex()
    {
        d field = (d)this.getOptimisticLockField();

        if (field != null)
        {
            return field.getIndex();
        }

        return -1;
    }

    public boolean hasOptimisticLock()
    {
        return (this.getOptimisticLockFieldIndex() != -1);
    }
    
    public boolean getUseTransactionLocalDataCache()
    {
        return this.useTransactionLocalCache;
    }

    public void setUseTransactionLocalDataCache(boolean value)
    {
        this.useTransactionLocalCache = value;
    }

    public boolean getUseGlobalDataCache()
    {
        return (this.cmpCache != null);
    }

    public com.obnefen.util.a.a getGlobalDataCache()
    {
        return this.cmpCache;
    }

    /**
     * Chooses the count query by which values are null: each null entry sets its bit, so [x, null,
     * y, null] gives key 10. Calls are cached per null pattern, since a null value needs a
     * different SQL comparison than a non-null one.
     */
    public PreparedCall prepareValidateSelect(Object[] modifiedFields) throws SQLException
    {
        PreparedCall preparedCall;
        long key = 0;
        for (int i = 0; i < modifiedFields.length; i++)
        {
            key = key | ((modifiedFields[i] == null ? 1L : 0L) << i);
        }

        Long keyObject = new Long(key);
        preparedCall = (PreparedCall) this.validateSelectCalls.lookup(keyObject);

        if (preparedCall != null)
        {
            return preparedCall;
        }

        // Counts rows that match the primary key and the update validate columns, with the
        // select-for-update flag as it is at the time of first preparation.
        preparedCall = getTableView().prepareCount(getTableLayout().getPrimaryKey(),
                                                     getUpdateValidateFieldIndices(),
                                                     getUseSelectForUpdate(),
                                                     modifiedFields);
        this.validateSelectCalls.put(keyObject, preparedCall);

        return preparedCall;
    }

    /**
     * A null value or "None" sets "None", and "All" and "Cached" are stored in that exact case
     * whatever case was given; any other value leaves the setting as it was.
     */
    public void setValidateReads(String read)
    {
        if (read == null || "None".equalsIgnoreCase(read))
        {
            validateReads = "None";
        }

        else if ("All".equalsIgnoreCase(read))
        {
            validateReads = "All";
        }

        else if ("Cached".equalsIgnoreCase(read))
        {
            validateReads = "Cached";
        }
    }

    public String getValidateReads()
    {
        return this.validateReads;
    }

    public CMPField[] getUpdateValidateFields()
    {
        return this.updateValidateFields;
    }

    public void setUpdateValidateFields(CMPField[] fields)
    {
        this.updateValidateFields = fields;
    }

    public void setOptimisticLockField(TableField field)
    {
        this.optimisticLockField = field;
    }

    public TableField getOptimisticLockField()
    {
        return this.optimisticLockField;
    }

    /**
     * Lazily filled Class caches shared by every instance; each is set on first use through
     * Class.forName or a class literal.
     */
    static Class cmpFieldClass;
    static Class ejbRelationshipRoleClass;
    static Class tableLayoutClass;
    static Class cmpCacheConfigClass;
    static Class cmpImplClass;
    static Class cmpStateClass;
    static Class objectClass;
    static Class methodHandlerClass;
    static Class objectArrayClass;
    
}
