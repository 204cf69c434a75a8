package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.cmp.TableField;
import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.Query;

import java.lang.reflect.Method;

/**
 * QueryImpl is an implementation of the Query interface.
 *
 */
public class QueryImpl extends a
    implements Query
{
    /**
     * The EJB QL expression.
     */
    protected String ejbqlExpression;

    /**
     * The corresponding SQL query.
     */
    protected String sqlExpression;

    /**
     * The query method.
     */
    protected Method queryMethod;

    /**
     * The query method signature.
     */
    protected String signature;

    /**
     * The result type.
     */
    protected Class[] resultType;

    /**
     * An indicator of whether the result type is local.
     */
    protected boolean resultTypeLocal;

    /**
     * The select clause.
     */
    protected String selectClause;

    /**
     * The from clause.
     */
    protected String fromClause;

    /**
     * The where clause.
     */
    protected String whereClause;

    /**
     * The order by clause.
     */
    protected String orderByClause;

    /**
     * The selected component.
     */
    protected EjbCmpEntityComponent selectedComponent;

    /**
     * An indicator of whether the select yields a component object or one of its fields.
     */
    protected boolean objectSelect;

    /**
     * A reference to the table field corresponding to what is selected.
     */
    protected TableField selectedField;

    /**
     * An indicator of whether this is a select statement using DISTINCT.
     */
    protected boolean distinct;

    public void setEJBQLExpression(String ejbqlExpression)
    {
        this.ejbqlExpression = ejbqlExpression;
    }

    public String getEJBQLExpression()
    {
        return ejbqlExpression;
    }

    public void setSQLExpression(String sqlExpression)
    {
        this.sqlExpression = sqlExpression;
    }

    public String getSQLExpression()
    {
        return sqlExpression;
    }

    /**
     * Sets the query method for this query. {@inheritDoc}
     */
    public void setQueryMethod(Method queryMethod)
    {
        // The Method object is stored as given. No check ties it to the signature string.
        this.queryMethod = queryMethod;
    }

    /**
     * Returns the query method for this query. {@inheritDoc}
     */
    public Method getQueryMethod()
    {
        return queryMethod;
    }

    /**
     * Sets the query method signature for this query. {@inheritDoc}
     */
    public void setSignature(String signature)
    {
        this.signature = signature;
    }

    /**
     * Returns the query method signature for this query. {@inheritDoc}
     */
    public String getSignature()
    {
        return signature;
    }

    public void setResultTypeLocal(boolean resultTypeLocal)
    {
        this.resultTypeLocal = resultTypeLocal;
    }

    public boolean isResultTypeLocal()
    {
        return this.resultTypeLocal;
    }

    /**
     * The array is stored by reference, not copied, so later changes to it by the caller show up
     * through getResultType.
     */
    public void setResultType(Class[] resultType)
    {
        this.resultType = resultType;
    }

    /**
     * The stored array itself is returned, so changes made by the caller alter this query's state.
     */
    public Class[] getResultType()
    {
        return resultType;
    }

    public void setSelectClause(String selectClause)
    {
        this.selectClause = selectClause;
    }

    public String getSelectClause()
    {
        return selectClause;
    }

    public void setFromClause(String fromClause)
    {
        this.fromClause = fromClause;
    }

    public String getFromClause()
    {
        return fromClause;
    }

    public void setWhereClause(String whereClause)
    {
        this.whereClause = whereClause;
    }

    public String getWhereClause()
    {
        return whereClause;
    }

    public void setOrderByClause(String orderByClause)
    {
        this.orderByClause = orderByClause;
    }

    public String getOrderByClause()
    {
        return orderByClause;
    }

    public void setSelectedComponent(EjbCmpEntityComponent selectedComponent)
    {
        this.selectedComponent = selectedComponent;
    }

    public EjbCmpEntityComponent getSelectedComponent()
    {
        return this.selectedComponent;
    }

    /**
     * The boolean flags objectSelect, distinct and resultTypeLocal are false until set. No setter
     * checks objectSelect against the selected component or field.
     */
    public void setObjectSelect(boolean objectSelect)
    {
        this.objectSelect = objectSelect;
    }

    public boolean isObjectSelect()
    {
        return objectSelect;
    }

    public void setSelectedField(TableField selectedField)
    {
       this.selectedField = selectedField;
    }

    public TableField getSelectedField()
    {
        return this.selectedField;
    }

    public void setDistinct(boolean distinct)
    {
        this.distinct = distinct;
    }

    public boolean isDistinct()
    {
        return distinct;
    }

    /**
     * {@inheritDoc}
     */
    public void accept(MetaModelVisitor visitor)
    {
        // Double dispatch: the visitor's overload for Query is chosen. A null visitor throws
        // NullPointerException.
        visitor.visit(this);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // A null signature or expression is printed as "null". For example, signature "findAll()"
        // with expression "SELECT OBJECT(o) FROM Order o" gives "Query [findAll()]: SELECT
        // OBJECT(o) FROM Order o".
        sb.append( "Query [" ).append(  signature ).append( "]: " ).append( ejbqlExpression );
        return sb.toString();
    }
}
