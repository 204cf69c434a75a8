package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.cmp.PreparedCall;
import com.obnefen.eas.api.cmp.ResultConverter;
import com.obnefen.eas.api.cmp.TableField;
import com.obnefen.eas.api.cmp.TableKey;
import com.obnefen.eas.api.cmp.TableView;
import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.Predicate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.ejb.EJBException;

import org.apache.log4j.Category;

public class FinderQuery
	extends com.obnefen.eas.api.metamodel.a.QueryImpl
{
	private static final Category log = Category.getInstance(FinderQuery.class.getName());

	boolean initialized = false;

	// Zero-based method parameter index for each "?n" in the where clause.
	int[] paramIdx;
    
    int maxParamIdx = -1;
	
	TableView tableView;
	int fieldIndex;
	TableKey resultKey;
	int[] fieldIndices;
    
	PreparedCall preparedCall;

    boolean disabled = false;


    // Should we preload all the returned rows into the CMP cache?
    static boolean PRELOAD = "true".equalsIgnoreCase(System.getProperty("obnefen.cmp.finder_preload", "true"));
    boolean preload = PRELOAD;


    public void setWhereClause(String whereClause)
	{
        // Quick fix for null where clause

        if(whereClause == null) {
            super.setWhereClause(null);
            return;
        }

		// Extract the parameter list.
        
		// Translate whereClause.

		int start = 0;

		StringBuffer whereClause2 = new StringBuffer();

		// Remember the parameters positions.
		ArrayList positions = new ArrayList();

		int hitIdx;
		// Each "?n" is kept in the output text with its digits dropped and n recorded, so "a = ?2
		// AND b = ?1" becomes "a = ? AND b = ?" with positions [2, 1]. A bare "?" with no digits
		// is copied but records nothing.
		while((hitIdx = whereClause.indexOf("?", start)) != -1)
		{
			whereClause2.append(whereClause.substring(start, hitIdx + 1));
			int i;
			for(i = hitIdx + 1;i < whereClause.length();i++)
			{
				// Is the next character a digit?
				if(!Character.isDigit(whereClause.charAt(i)))
				{
					break;
				}
			}
			// Did we find digits?
			if(i > hitIdx + 1)
			{
				positions.add(new Integer(whereClause.substring(hitIdx + 1, i)));
                
                if (log.isDebugEnabled()) {
                    log.debug(" param #" + whereClause.substring(hitIdx + 1, i) + " (param count: " + positions.size());
                }
			}
			// Scanning resumes after the digits, so a "?" that ends the string simply leaves i at
			// the string length.
			start = i;
		}
		whereClause2.append(whereClause.substring(start));

        String whereClause3 = whereClause2.toString();

		paramIdx = new int[positions.size()];

        // Reset here because the clause may be set more than once; maxParamIdx stays -1 when there
        // are no numbered parameters.
        this.maxParamIdx = -1;
		// Convert position Integers to parameter indexes (param-no - 1)
		for(int i = 0;i < positions.size();i++)
		{
			// Parameter numbers are one-based in the clause, so ?1 maps to index 0. A "?0" would
			// give -1, which fails later when used as an array index.
			paramIdx[i] = ((Integer) positions.get(i)).intValue() - 1;
            if (paramIdx[i] > this.maxParamIdx) {
                this.maxParamIdx = paramIdx[i];
            }
		}

        if (log.isDebugEnabled()) {
            log.debug("Found " + paramIdx.length + " parameters");
        }

		super.setWhereClause(whereClause2.toString());
	}

	void init()
	{
        // If translation fails the query is marked disabled, and every later execute throws
        // instead of running.
        if (com.obnefen.eas.cmp.a.QueryTranslator.translate(this, ((EjbCmpEntityComponent) getOwner()).getTableLayout().getCMPTypeMap()) == false) {
            disabled = true;
            return;
        }

		// First lookup the TableView.
		tableView = getSelectedComponent().getTableView();

		if(isObjectSelect() == false)
		{
			TableField[] fields = getSelectedComponent().getTableLayout().getFields();
			if(selectedField != null)
			{
				int i;
				for(i = 0;i < fields.length;i++)
				{
					if(fields[i].getName().equalsIgnoreCase(selectedField.getName()))
					{
						fieldIndex = i;
						break;
					}
				}
				// The loop only runs past the end when no field name matched, ignoring case;
				// fieldIndex then keeps its previous value, 0 by default.
				if(i >= fields.length)
				{
					log.error("Did not find field \"" + selectedField + "\" in table " + getSelectedComponent().getTableLayout().getName());
				}
			}
		}
		if(isObjectSelect())
		{
			// With an explicit select clause the returned columns may not be the full row, so rows
			// cannot be inserted into the CMP cache.
			if(selectClause != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Disabling preload of query \"" + this + "\"");
                }
                preload = false;
            }

			resultKey = getSelectedComponent().getTableLayout().getPrimaryKey();
            
            // Preloading selects every column in layout order so each row can be cached whole;
            // otherwise only the key columns are selected.
            if (preload) {
                fieldIndices = new int[getSelectedComponent().getTableLayout().getFields().length];
                for(int i = 0;i < fieldIndices.length;i++)
                {
                    fieldIndices[i] = i;
                }
            } else {
                fieldIndices = resultKey.getFieldIndices();
            }
		}
		else
		{
			resultKey = null;
			fieldIndices = new int[]{ fieldIndex };

            // We do a little special case for 0-1 -> 0-n widening of the
            // return value. The bean implementation might return a single
            // value instead of a collection.  We therefore
            // check if the query method has a return type that is
            // assignable to "java.util.Collection".  If it does not, we
            // set the expected result type to the query method's return
            // type.  This ensures that the OR-mapping does not affect the
            // single return value.
            
            Class queryOperationReturnType = getQueryMethod().getReturnType();
            if (!java.util.Collection.class.isAssignableFrom(queryOperationReturnType)) {
                if (log.isDebugEnabled()) {
                    log.debug("Setting result type to return type from query method: " + queryOperationReturnType.getName());
                }
                resultType = new Class[] { queryOperationReturnType };
            }
        }

		// Next determine the SQL parameter types.
		Class[] params = new Class[paramIdx.length];
		Class[] methodParamTypes;

		methodParamTypes = queryMethod.getParameterTypes();

		for(int i = 0;i < paramIdx.length;i++)
		{
			// Uses the mapped method parameter, so a "?n" whose n exceeds the method's arity fails
			// here with an index error.
			Class cL = methodParamTypes[paramIdx[i]];
			if(javax.ejb.EJBLocalObject.class.isAssignableFrom(cL))
			{
				// Bind to the primary key field type of the referenced entity.

				class MatchingComponentPredicate
					implements Predicate
				{
					public Class baseType()
					{
						return EjbCmpEntityComponent.class;
					}
					public boolean eval(Object o)
					{
						EjbCmpEntityComponent cmpComp = (EjbCmpEntityComponent) o;
						return cL.equals(cmpComp.getLocalInterfaceClass());
					}
				}
				EjbCmpEntityComponent cmpComp = (EjbCmpEntityComponent) ((EjbJar) getOwner().getOwner()).selectModelElement(new MatchingComponentPredicate());

				TableField[] fields = cmpComp.getTableLayout().getPrimaryKey().getFields();
				// Each pass overwrites params[i], so only the last primary key field's type is
				// kept.
				for(int j = 0;j < fields.length;j++)
					params[i] = fields[j].getJavaType();
			}
			else
			{
				// Bind directly to parameter type.
				params[i] = cL;
			}
		}

		// Prepare call.
        try {
            if(selectClause == null)
            {
                preparedCall = tableView.prepareSelect(params, fieldIndices, fromClause, whereClause, orderByClause, resultType);
            }
            else
            {
                preparedCall = tableView.prepareSelect(params, fieldIndices, selectClause, fromClause, whereClause, orderByClause, resultType);
            }
        } catch (SQLException e) {
            log.error("Error preparing call", e);
        }
	}

	public Iterator execute(Object[] parameters, com.obnefen.eas.ejb.api.c invocation)
		throws SQLException
	{
        return execute(parameters, invocation, isResultTypeLocal());
    }


	public Iterator execute(Object[] parameters, final com.obnefen.eas.ejb.api.c invocation, final boolean resultTypeLocal)
		throws SQLException
	{
		// Double-checked lazy init; the first caller runs init under the lock and later callers
		// skip the lock.
		if(initialized == false)
		{
			synchronized(this)
			{
				if(initialized == false)
				{
					init();
					// Set even when init disables the query, so init never runs twice.
					initialized = true;
				}
			}
		}

        if (disabled) {
            throw new SQLException("Query had compilation problems");
        }

        // A mismatch is only logged; too few arguments surface as an index error in the loop
        // below.
        if (parameters.length != (maxParamIdx + 1)) {
            log.warn("Wrong number of arguments, expected " + (maxParamIdx + 1) + " but got " + parameters.length);
        }
        
        if (log.isDebugEnabled()) {
            log.debug("Preparing " + paramIdx.length + " parameters");
        }

		// For object selects, each row's primary key is turned into an EJB ID
		// and returned as a remote or local stub; otherwise the single
		// selected field value is returned.
		class StubResultConverter
			implements ResultConverter
		{
			public Object convertResult(Object[] originalResult)
			{
				try
				{
					Object selectedField;

					if(isObjectSelect())
					{
						// JDBC returns rows from a result set, and it is up to us to
						// insert them efficiently in the cache again.
						
						Object primaryKey = resultKey.createKeyValue(originalResult).toPrimaryKey();

						// A row whose key yields a null primary key maps to a null result rather
						// than a stub.
						if(primaryKey == null) {
							selectedField	= null;
							return selectedField;
						}
						
						com.obnefen.eas.ejb.api.b ejbid = invocation.getMOP().createEntityInstanceID((CMPEntityComponent) getSelectedComponent(), primaryKey);

						// Chooses a remote stub or a local stub by the caller's expected result
						// type; local stubs are tied to the invocation's transaction.
						if(resultTypeLocal == false)
						{
							selectedField = invocation.getMOP().createStub(ejbid, ejbid.getEjbComponent().getRemoteInterfaceClass());
						}
						else
						{
							selectedField = invocation.getMOP().createLocalStub(ejbid, ejbid.getEjbComponent().getLocalInterfaceClass(), invocation.getTransaction());
						}
                        
                        if (preload) {
                            com.obnefen.eas.ejb.api.a cmpCache = invocation.getCMPCache();

                            if (log.isDebugEnabled()) {
                                log.debug((cmpCache != null? "Found":"Did not find")+" CMP cache");
                            }
                            if(cmpCache != null)
                            {
                                // The full row is inserted under its key so a later load of this
                                // entity can be answered from the cache.
                                cmpCache.insert(getSelectedComponent(), primaryKey, originalResult);
                            }
                        }

                        if (log.isDebugEnabled()) {
                            log.debug("Returning stub for " + getSelectedComponent() + ": " + selectedField);
                        }
					}
					else
					{
						// Field selects must return exactly one column per row.
						if(originalResult.length != 1)
						{
							throw new IllegalArgumentException("Unexpected field count: " + originalResult.length);
						}
						selectedField = originalResult[0];
                        if (log.isDebugEnabled()) {
                            log.debug("Returning field from " + getSelectedComponent() + ": " + selectedField);
                        }
                    }

					return selectedField;

				}
				catch(Exception e)
				{
					// Any failure while converting a row is rethrown as an unchecked EJBException.
					throw new EJBException(e);
				}
			}
		}
		ResultConverter resultConverter = new StubResultConverter();

		ArrayList parameterList = new ArrayList();

		// EJBLocalObject parameters are replaced by the field values
		// of their primary key.

		for(int i = 0;i < paramIdx.length;i++)
		{
            if (log.isDebugEnabled()) {
                log.debug("parameters[" + i + "] = " + parameters[paramIdx[i]]);
            }

			Object parameter = parameters[paramIdx[i]];
			Class paramType = null;
			if(queryMethod != null)
			{
				paramType = queryMethod.getParameterTypes()[paramIdx[i]];
			}
            if (paramType != null && javax.ejb.EJBLocalObject.class.isAssignableFrom(paramType)) {

                // Read the EJB ID from the local stub implementation.
                com.obnefen.eas.ejb.api.b b_id = ((com.obnefen.eas.ejb.a.b) parameter).ejbid;
                Object primaryKey = b_id.getPrimaryKey();
                TableKey key = ((EjbCmpEntityComponent) b_id.getEjbComponent()).getTableLayout().getPrimaryKey();
                Object[] parameters2 = key.createKeyValue(primaryKey).getFieldValues();
                for(int j = 0;j < parameters2.length;j++) {
                    parameterList.add(parameters2[j]);
                }
            }
            else {
                parameterList.add(parameter);
            }
        }

		Object[] params2 = new Object[parameterList.size()];
		parameterList.toArray(params2);

        return preparedCall.call(params2, resultConverter).iterator();
	}
}
