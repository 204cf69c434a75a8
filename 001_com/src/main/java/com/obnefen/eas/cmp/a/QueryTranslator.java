/*
 * Turns a bean query into SQL clause strings and stores them back on the query. The static entry
 * either parses EJB QL with EjbqlLexer and EJBQLParser or trims a raw SQL string. For EJB QL, a
 * fresh translator walks the syntax tree as an ASTVisitor, appending to the select, where and
 * order-by buffers. Path expressions resolve through VariableRegistry and a join tree of AliasNode
 * and RelationNode objects kept in AliasRegistry. Only after the walk does createGlobalJoin render
 * every root and joined relation into the from clause and add the join conditions.
 */
package com.obnefen.eas.cmp.a;

import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.TokenStreamRecognitionException;

import com.obnefen.eas.api.cmp.ForeignKeyRelationRep;
import com.obnefen.eas.api.cmp.JXTableRelationRep;
import com.obnefen.eas.api.cmp.RelationRep;
import com.obnefen.eas.api.cmp.TableField;
import com.obnefen.eas.api.cmp.TableKey;
import com.obnefen.eas.api.cmp.TableLayout;
import com.obnefen.eas.api.metamodel.CMPField;
import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.EjbRelation;
import com.obnefen.eas.api.metamodel.EjbRelationshipRole;
import com.obnefen.eas.api.metamodel.NameTypePredicate;
import com.obnefen.eas.api.metamodel.Predicate;
import com.obnefen.eas.api.metamodel.Query;
import com.obnefen.eas.cmp.a.a.BetweenExpression;
import com.obnefen.eas.cmp.a.a.BinaryExpression;
import com.obnefen.eas.cmp.a.a.FunctionInvocation;
import com.obnefen.eas.cmp.a.a.InExpression;
import com.obnefen.eas.cmp.a.a.IsMemberExpression;
import com.obnefen.eas.cmp.a.a.IsNullExpression;
import com.obnefen.eas.cmp.a.a.LikeExpression;
import com.obnefen.eas.cmp.a.a.OrderByItem;
import com.obnefen.eas.cmp.a.a.PathExpression;
import com.obnefen.eas.cmp.a.a.SelectClause;
import com.obnefen.eas.cmp.a.a.StringValue;
import com.obnefen.eas.cmp.a.a.UnaryExpression;
import com.obnefen.eas.cmp.a.a.VarDeclaration;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;
import org.omg.CORBA.BooleanHolder;

/**
 * Translates an EJB-QL query tree into the SQL select, from, where and
 * order by clauses of a query.
 */
public class QueryTranslator implements ASTVisitor {
	/**
	 * Shared log4j category; debug output traces each translation step.
	 */
	static final Category log;

	static Class class$com$obnefen$eas$cmp$a$QueryTranslator;

	/**
	 * Translate a query
	 */
	public static boolean translate(Query q, Map entityTables) {
		String sql = q.getSQLExpression();
		String ejbql = q.getEJBQLExpression();

		if (log.isDebugEnabled()) {
			log.debug((new StringBuffer("SQL expr: ")).append(sql).toString());
			log.debug((new StringBuffer("EJBQL expr: ")).append(ejbql).toString());
		}

		// When both expressions are set, EJB QL wins and the SQL text is ignored.
		if (ejbql != null) {
			return translateEJBQL(q, entityTables);
		} else if (sql != null) {
			return prepareSQL(q);
		} else {
			// With neither expression present, the query is logged and reported as failed rather
			// than throwing.
			log.error((new StringBuffer("No EJBQL or SQL query specified for query \"")).append(q).append("\"").toString());
			return false;
		}
	}

	/**
	 * Translate an EJB QL expression
	 */
	private static boolean translateEJBQL(Query q, Map entityTables) {
		String ejbql = q.getEJBQLExpression();
		com.obnefen.eas.cmp.a.a.Query res = null;

		// Lex and parse the EJB QL query
		StringReader strReader = new StringReader(ejbql);
		// The lexer reads the EJB QL text and feeds tokens to the parser, whose query() builds the
		// tree.
		EjbqlLexer lexer = new EjbqlLexer(strReader);
		EJBQLParser parser = new EJBQLParser(lexer);

		try {
			// parse and create an abstract syntax tree
			res = parser.query();
		} catch (EjbqlParseError ex) {
			// EjbqlParseError wraps a recognition failure; the wrapped exception supplies the
			// position marked under the echoed query.
			translationError(ex.getLinkedException().getLine(), ex.getLinkedException().getColumn(), ex.getLinkedException().getMessage(), ejbql);
			return false;
		} catch (RecognitionException ex) {
			translationError(ex.getLine(), ex.getColumn(), ex.getMessage(), ejbql);
			return false;
		} catch (TokenStreamRecognitionException ex) {
			// TokenStreamRecognitionException must be caught before the more general
			// TokenStreamException. The caret uses the lexer's current position, while the extra
			// log line uses the wrapped exception's own position.
			log.error("", ex.recog);
			translationError(lexer.getLine(), lexer.getColumn(), ex.recog.getMessage(), ejbql);

			int line = ex.recog.getLine();
			int col = ex.recog.getColumn();

			log.error((new StringBuffer(String.valueOf(ex.getMessage()))).append("\n").append(" line ").append(line).append(", column ").append(col).toString());
			return false;
		} catch (TokenStreamException ex) {
			translationError(lexer.getLine(), lexer.getColumn(), ex.getMessage(), ejbql);
			return false;
		}

		try {
			// construct the SQL query based on the abstract syntax tree
			if (res != null) {
				// A fresh translator is used per query because its buffers and registries hold
				// per-query state. If the parser returned null, nothing is translated, yet true is
				// still returned.
				QueryTranslator translator = new QueryTranslator();
				translator.translate(q, res, entityTables);
			}

			return true;
		} catch (TranslationException ex) {
			log.error((new StringBuffer("EJB QL translation error: ")).append(ex.getMessage()).toString());
			return false;
		}
	}

	/**
	 * Prepare an SQL expression ie. match to API         
	 */
	static boolean prepareSQL(Query q) {
		// It is a select single (only)
		EjbCmpEntityComponent comp = (EjbCmpEntityComponent) q.getOwner();
		// Raw SQL is always treated as selecting whole objects of the owning bean, with no
		// distinct and no selected field.
		q.setSelectedComponent(comp);
		q.setObjectSelect(true);
		q.setSelectedField(null);
		q.setDistinct(false);

		// Locate the where clause using the caseless from and where keywords
		String fullClause = q.getSQLExpression();
		// The uppercase copy only locates keywords regardless of case; clauses are cut from the
		// original text, so their case is kept.
		String fullClauseCl = fullClause.toUpperCase();
		String selectClause = null;
		String fromClause = null;
		String whereClause = null;

		fullClauseCl.indexOf("SELECT");
		int frompos = fullClauseCl.indexOf("FROM");
		// WHERE is searched from the FROM position onward; when FROM is absent, frompos is -1,
		// which indexOf treats as the start of the string.
		int wherepos = fullClauseCl.indexOf("WHERE", frompos);

		// The FROM text of the SQL is not used; the owner's table name always becomes the from
		// clause.
		fromClause = comp.getTableLayout().getName();
		// Skips the five letters of WHERE plus one following character. For "SELECT * FROM T WHERE
		// x = ?1", wherepos is 16 and the clause becomes "x = ?1"; with no WHERE the clause is
		// empty.
		whereClause = wherepos == -1 ? "" : fullClause.substring(wherepos + 6);

		if (log.isDebugEnabled()) {
			log.debug((new StringBuffer("select clause: \"")).append(selectClause).append("\"").toString());
			log.debug((new StringBuffer("from clause: \"")).append(fromClause).append("\"").toString());
			log.debug((new StringBuffer("where clause: \"")).append(whereClause).append("\"").toString());
		}

		// set the values into the query object
		q.setSelectClause(selectClause);
		q.setFromClause(fromClause);
		q.setWhereClause(whereClause);
		return true;
	}

	/**
	 * Prints a translation error.         
	 */
	static void translationError(int line, int col, String message, String attachment) {
		// Builds a caret under the reported column: for column 5, four spaces precede the ^,
		// aligning it under the fifth character of the echoed query.
		StringBuffer error = new StringBuffer();

		for (int i = 0; i < col - 1; i++) {
			error.append(" ");
		}

		error.append("^");
		log.error((new StringBuffer("Translation error, line ")).append(line).append(", column ").append(col).append(" ").append(message).append("\n").append(attachment).append("\n").append(error).toString());
	}

	static {
		// Resolves this class by name once and creates the category named after it.
		Class class1;
		if ((class1 = class$com$obnefen$eas$cmp$a$QueryTranslator) == null) {
			try {
				class1 = class$com$obnefen$eas$cmp$a$QueryTranslator = Class.forName("com.obnefen.eas.cmp.a.QueryTranslator");
			} catch (ClassNotFoundException classnotfoundexception) {
				throw new NoClassDefFoundError(classnotfoundexception.getMessage());
			}
		}

		log = Category.getInstance(class1.getName());
	}


    /**
     * Variable declarations seen so far; pathExprStart falls back to this when an identifier is
     * not a join root.
     */
    VariableRegistry symtab;
    /**
     * Clause buffers hold text without their SQL keywords; translate writes them to the query, and
     * createGlobalJoin appends joins to the from and where buffers.
     */
    public StringBuffer whereClause;
    public StringBuffer selectClause;
    public StringBuffer fromClause;
    public StringBuffer orderByClause;
    /**
     * The bean that owns the query; its EjbJar is used to find components by abstract schema name
     * or by local interface.
     */
    EjbCmpEntityComponent component;
    /**
     * Set to false only for aggregate selects in visitASTSelect.
     */
    boolean objectSelect;
    /**
     * Copied from the query before the walk; it forces DISTINCT into the select list even when the
     * EJB QL lacks it.
     */
    boolean enforcedDistinct = false;
    /**
     * The component the selected rows identify; written to the query after translation.
     */
    EjbCmpEntityComponent selectedComp;
    TableField selectedField;
    /**
     * Holds the roots per range variable plus the relations navigated from them; createGlobalJoin
     * renders it into the from clause.
     */
    AliasRegistry joinTree;

    /**
     * While false, joins are written as comma-separated tables with conditions in the where
     * clause; when true, they are written as INNER JOIN ... ON.
     */
    static boolean useExplicitJoin = false;

    /**
     * Function templates keyed by lowercase name and argument count, e.g. "substring(3)", passed
     * in by the static translate caller.
     */
    Map cmpTypeMap;
    /**
     * Parameter types of the query method. It stays null when the query has no method and is
     * indexed by input parameter number minus one.
     */
    Class[] parameterTypes = null;
    /**
     * Set to long for the listed aggregates unless already set; stored on the query as its result
     * type.
     */
    Class[] resultType = null;
    /**
     * Text appended after the rendered joins; visitASTSelect uses it to close the count subquery.
     */
    String fromClauseExtra = "";

    /**
     * Aggregate names in lower case for which visitASTSelect declares a long result; names are
     * matched case-sensitively.
     */
    static Set functionsReturningLong = new HashSet();
    static {
	functionsReturningLong.add("avg");
	functionsReturningLong.add("max");
	functionsReturningLong.add("min");
	functionsReturningLong.add("sum");
	functionsReturningLong.add("count");
    }

    /** Translates the query tree and stores the resulting clauses on the query */
    void translate(Query query, com.obnefen.eas.cmp.a.a.Query ast, Map cmpToSQL) throws TranslationException {

	component = (EjbCmpEntityComponent) query.getOwner();

	cmpTypeMap = cmpToSQL;
	enforcedDistinct = query.isDistinct();

	// Without a query method, parameterTypes stays null; only MEMBER OF with an input parameter
	// reads it.
	Method m = query.getQueryMethod();
	if (m == null) {
	    if (log.isDebugEnabled()) {
		log.debug("No query method found for query " + query);
	    }
	} else {
	    parameterTypes = m.getParameterTypes();
	}

	// Fresh buffers and registries are created on each call, so no clause text or alias from an
	// earlier call survives.
	selectClause = new StringBuffer();
	whereClause = new StringBuffer();
	fromClause = new StringBuffer();
	orderByClause = new StringBuffer();

	symtab = new VariableRegistry();
	joinTree = new AliasRegistry();
	// The tree walk fills the select, where and order-by buffers and grows the join tree, but
	// writes nothing to the from clause.
	ast.acceptVisitor(this);
	// Must run after the walk so that every relation navigated anywhere in the query is present;
	// it also appends join conditions to the where clause.
	createGlobalJoin();
	// Closes the count subquery opened in visitASTSelect; otherwise it is empty.
	fromClause.append(fromClauseExtra);

	if (log.isDebugEnabled()) {
	    String emitted = "SELECT " + selectClause
		+ " FROM " + fromClause
		+ (whereClause.length() > 0 ? " WHERE " + whereClause : "")
		+ (orderByClause.length() > 0 ? " ORDER BY " + orderByClause : "");

	    log.debug("sql: " + emitted);
	    log.debug("Selected component; " + selectedComp
		      + ", selected field: " + selectedField);
	}

	query.setSelectedComponent(selectedComp);
	query.setObjectSelect(objectSelect);
	query.setSelectedField(selectedField);

	query.setSelectClause(selectClause.toString());
	query.setFromClause(fromClause.toString());
	// A double NOT, produced by negating an already negated condition, is stripped before storing.
	query.setWhereClause(eliminateDoubleNegation(whereClause.toString()));
	query.setOrderByClause(orderByClause.toString());
	query.setResultType(resultType);
    }

    /**
     * Remove the occurrences of "NOT NOT" from the incoming string.
     */
    String eliminateDoubleNegation(String qclause) {
	int qpos=0;
	int npos;
	StringBuffer buf = new StringBuffer();
    
	// Removes each "NOT NOT" and puts nothing in its place, so "NOT NOT a = 1" becomes " a = 1".
	while ((npos=qclause.indexOf("NOT NOT",qpos))!=-1) {
	    buf.append(qclause.substring(qpos,npos));
	    qpos = npos + 7; // strlen("NOT NOT")
	}
	// Now add the last bit of string
	buf.append(qclause.substring(qpos));
	return buf.toString();
    }

    /**
     * Collects the roles whose source is comp from the relations in remaining_roles, removing each
     * matching relation from that set through the iterator.
     */
    EjbRelationshipRole[] getRelatedRoles(EjbCmpEntityComponent comp,
					  Set remaining_roles) {
	ArrayList selected = new ArrayList();
	Iterator it = remaining_roles.iterator();

	while (it.hasNext()) {
	    EjbRelationshipRole[] roles = ((EjbRelation) it.next()).getEjbRelationshipRoles();
	    for (int r = 0; r < roles.length; r++) {
		if (roles[r].getRoleSource() == comp) {
		    selected.add(roles[r]);
		    it.remove();
		}
	    }
	}

	return (EjbRelationshipRole[]) selected.toArray(new EjbRelationshipRole[0]);
    }

    /**
     * Renders each root as "TABLE alias", followed by its joins, with roots separated by commas;
     * e.g. two roots give "T1 alias_0, T2 alias_1", each possibly followed by joined tables.
     */
    void createGlobalJoin() {
	AliasNode[] roots = joinTree.getRoots();
	for (int i = 0; i < roots.length; i++) {
	    fromClause.append(roots[i].getComponent().getTableLayout().getName());
	    fromClause.append(" ");
	    fromClause.append(roots[i].getAlias());
	    RelationNode[] nodes = roots[i].getRelationNodes();
	    for (int j = 0; j < nodes.length; j++) {
		createJoin(roots[i], nodes[j], fromClause, whereClause);
	    }
	    if (i < roots.length - 1) {
		fromClause.append(", ");
	    }
	}
    }

    /**
     * Adds the tables and conditions for one relation edge, then recurses into the edges of its
     * destination, so a whole subtree is joined depth-first.
     */
    void createJoin(AliasNode source, RelationNode relation, StringBuffer fClause, StringBuffer wClause) {

	if (log.isDebugEnabled()) {
	    log.debug("Create join for role \"" + relation.getRole().getName() + "\"");
	}

	AliasNode dest = relation.getDestination();
	RelationRep repr = ((EjbRelation) relation.getRole().getOwner()).getRepresentation();

	EjbCmpEntityComponent target = dest.getComponent();

	// In the foreign-key case, key starts as the referencing key and tgt as the referenced table's
	// primary key. If the referenced table is the source's own table, the two swap, so the
	// source's primary key is written with the source alias and the foreign key with the
	// destination alias.
	if (repr instanceof ForeignKeyRelationRep) {

	    TableKey key = ((ForeignKeyRelationRep) repr).getTableKey();
	    TableKey tgt = key.getTargetTable().getPrimaryKey();
	    if (tgt.getTableLayout() == source.getComponent().getTableLayout()) {
		TableKey temp = key;
		key = tgt;
		tgt = temp;
	    }

	    appendJoin(fClause, wClause, key, tgt, source.getAlias(), dest.getAlias());

	} else if (repr instanceof JXTableRelationRep) {

	    // A junction table yields two conditions: the source primary key equals the junction's key
	    // for the source table, and the junction's key for the target table equals the target
	    // primary key. The junction table gets no alias and is named by its table name in both
	    // conditions.
	    JXTableRelationRep jxTableRep = ((JXTableRelationRep) repr);
	    EjbCmpEntityComponent sourceComp = relation.getRole().getRoleSource();

	    // In the case of a m:m relation using a junction table, we need to
	    // know which FK that refers on which side to be able to emit the correct FK
	    // columns in the join.
	    TableLayout jtab = jxTableRep.getJunctionTable();
	    TableKey key1 = jtab.keyFor(sourceComp.getTableLayout());
	    TableKey key2 = jtab.keyFor(target.getTableLayout());

	    if (log.isDebugEnabled()) {
		log.debug("source key (" + sourceComp.getTableLayout() + "): " + key1
			  + ", destination key (" + target.getTableLayout() + ": " + key2);
	    }

	    appendJoin(fClause, wClause,
		       sourceComp.getTableLayout().getPrimaryKey(), key1,
		       source.getAlias(), null);

	    appendJoin(fClause, wClause,
		       key2, target.getTableLayout().getPrimaryKey(),
		       null, dest.getAlias());

	} else {
	    // Only foreign-key and junction-table representations are joined here.
	    throw new IllegalArgumentException("Unexpected relation repr.: " + repr);
	}

	// Continue with the joins hanging off the destination component

	RelationNode[] next = dest.getRelationNodes();
	for (int i = 0; i < next.length; i++) {
	    createJoin(dest, next[i], fClause, wClause);
	}
    }

    /**
     * Opens the FROM and WHERE parts of a subquery for the first relation a path crosses, placing
     * the destination table first with no leading comma. Later relations on the same path go
     * through createJoin, which adds ", TABLE alias" and AND conditions after it.
     */
    void createNestedSelect(AliasNode source, RelationNode relation, StringBuffer fClause, StringBuffer wClause) {

	if (log.isDebugEnabled()) {
	    log.debug("Create nested select for role \"" + relation.getRole().getName() + "\"");
	}

	/// For the first join we prepend a from clause
	fClause.append(" FROM ");
	wClause.append(" WHERE ");

	AliasNode dest = relation.getDestination();
	RelationRep repr = ((EjbRelation) relation.getRole().getOwner()).getRepresentation();

	EjbCmpEntityComponent target = dest.getComponent();

	if (repr instanceof ForeignKeyRelationRep) {

	    TableKey key = ((ForeignKeyRelationRep) repr).getTableKey();
	    TableKey tgt = key.getTargetTable().getPrimaryKey();
	    if (tgt.getTableLayout() == source.getComponent().getTableLayout()) {
		TableKey temp = key;
		key = tgt;
		tgt = temp;
	    }
	    nestedJoin(fClause,
		       wClause,
		       key,
		       tgt,
		       source.getAlias(),
		       dest.getAlias());
	} else if (repr instanceof JXTableRelationRep) {
	    JXTableRelationRep jxTableRep = ((JXTableRelationRep) repr);
	    EjbCmpEntityComponent sourceComp = relation.getRole().getRoleSource();

	    // In the case of a m:m relation using a junction table, we need to
	    // know which FK that refers on which side to be able to emit the correct FK
	    // columns in the join.
	    TableLayout jtab = jxTableRep.getJunctionTable();
	    TableKey key1 = jtab.keyFor(sourceComp.getTableLayout());
	    TableKey key2 = jtab.keyFor(target.getTableLayout());

	    if (log.isDebugEnabled()) {
		log.debug("key1: " + key1 + ", key2: " + key2);
	    }

	    // The first condition goes directly after " WHERE "; the second goes through appendJoin,
	    // which adds AND because the where buffer is no longer empty.
	    nestedJoin(fClause, wClause, sourceComp.getTableLayout().getPrimaryKey(), key1, source.getAlias(), null);
	    appendJoin(fClause, wClause, key2, target.getTableLayout().getPrimaryKey(), null, dest.getAlias());

	}
    }

    /**
     * The parameters shadow the fields of the same name, so the buffers written are the ones
     * passed in, which may belong to a subquery.
     */
    private void appendJoin(StringBuffer fromClause, StringBuffer whereClause, TableKey key, TableKey tgt,
			    String aliasKey, String aliasTgt) {
	if (useExplicitJoin) {
	    // explicit join syntax
	    fromClause.append(" INNER JOIN ");
	    fromClause.append(tgt.getTableLayout().getName());
	    if (aliasTgt != null) {
		fromClause.append(" ");
		fromClause.append(aliasTgt);
	    }
	    fromClause.append(" ON ");
	    joinCondition(fromClause, key, tgt, aliasKey, aliasTgt);
	} else {
	    // implicit join in the where clause
	    fromClause.append(", ");
	    fromClause.append(tgt.getTableLayout().getName());
	    if (aliasTgt != null) {
		fromClause.append(" ");
		fromClause.append(aliasTgt);
	    }
	    // AND is added only when something already precedes it, so the first condition never
	    // starts with AND.
	    if (whereClause.length() > 0) {
		whereClause.append(" AND ");
	    }
	    joinCondition(whereClause, key, tgt, aliasKey, aliasTgt);
	}
    }
    

    /**
     * Like the implicit form of appendJoin, but with no leading comma or AND, because it writes
     * the first table and condition right after FROM and WHERE.
     */
    private void nestedJoin(StringBuffer fromClause, StringBuffer whereClause, TableKey key, TableKey tgt, 
    		 String aliasKey, String aliasTgt) {
    	fromClause.append(tgt.getTableLayout().getName());
    	
    	if (aliasTgt != null) {
    	    fromClause.append(" ");
    	    fromClause.append(aliasTgt);
    	}
    	
    	joinCondition(whereClause, key, tgt, aliasKey, aliasTgt);
    	
    }

    /**
     * Writes one equality per key column, joined by AND, and each side uses its alias or, when
     * that is null, its table name. Keys (A,B) and (X,Y) with aliases alias_0 and alias_1 give
     * "alias_0.A=alias_1.X AND alias_0.B=alias_1.Y". Fields are paired by position, so both keys
     * must list their columns in matching order.
     */
    private void joinCondition(StringBuffer fragment, TableKey key, TableKey tgt, String aliasKey, String aliasTgt) {
	TableField[] keyFields = key.getFields();
	TableField[] tgtFields = tgt.getFields();

	for (int j = 0; j < keyFields.length; j++) {
	    if (aliasKey != null) {
		fragment.append(aliasKey);
	    } else {
		fragment.append(key.getTableLayout().getName());
	    }

	    fragment.append(".");
	    fragment.append(keyFields[j].getMangledName());
	    fragment.append("=");

	    if (aliasTgt != null) {
		fragment.append(aliasTgt);
	    } else {
		fragment.append(tgt.getTableLayout().getName());
	    }

	    fragment.append(".");
	    fragment.append(tgtFields[j].getMangledName());

	    if (j < keyFields.length - 1) {
		fragment.append(" AND ");
	    }
	}
    }

    // -----------------------------------------------------------------------
    // Nested classes
    // -----------------------------------------------------------------------

    // Emits a path expression into the where clause, using a nested select when CMRs are crossed
    class NestedSelectVisitor extends PathVisitor {
        /**
         * Set once the subquery has been opened; dumpResult then closes its parenthesis.
         */
        boolean nestedSelect = false;
        StringBuffer select = new StringBuffer();
        StringBuffer from = new StringBuffer();
        StringBuffer where = new StringBuffer();
        
        /**
         * Writes select, from and where, in that order, into the outer where clause; when no
         * relation was crossed, only the bare column reference is written.
         */
        void dumpResult() {
            if (nestedSelect) {
                where.append(")");
            }
            
            String nestedSelectStr = select.toString() + from.toString() + where.toString();
            
            if (log.isDebugEnabled()) {
                log.debug("Nested select: \"" + nestedSelectStr + "\"");
            }
            
            whereClause.append(nestedSelectStr);
        }
        
        public void handleCMPField(TableField field, AliasNode source) {
            if (log.isDebugEnabled()) {
                log.debug("handleCMPField: " + source.getAlias() + "." + field.getMangledName());
            }
            
            select.append(source.getAlias() + "." + field.getMangledName());
            dumpResult();
        }
        
        /**
         * For o.customer.name with customer not yet joined, the CMR step writes "(SELECT " plus "
         * FROM CUSTOMER alias_1" and " WHERE alias_0.CUST=alias_1.ID". The CMP step then adds
         * "alias_1.NAME" and dumpResult closes the parenthesis. A relation already in the join
         * tree adds nothing here, and its alias is used directly.
         */
        public boolean handleCMRField(RelationNode relation, AliasNode source, boolean newRelation, boolean mustTerminate) {
            if (log.isDebugEnabled()) {
                log.debug("handleCMRField: " + source.getAlias() + "." + relation.getRole().getName()
                          + ", new: " + newRelation
                          + ", terminal: " + mustTerminate);
            }
            
            // A path ending on a CMR selects the relation's key columns instead of a CMP column.
            if (mustTerminate) {
                if (log.isDebugEnabled()) {
                    log.debug("Making key select");
                }
                
                makeKeySelect(select, source, relation);
                dumpResult();
            } else if (newRelation) {
                if (nestedSelect) {
                    createJoin(source, relation, from, where);
                } else {
                    nestedSelect = true;
                    
                    select.append("(SELECT ");
                    createNestedSelect(source, relation, from, where);
                }
            }
            
            // Returning false keeps relations crossed here out of the global join tree, so they
            // exist only inside the subquery.
            return false;
        }
    }

    // JavaCC-generated sub visitor methods
    public void visitASTQuery(com.obnefen.eas.cmp.a.a.Query query) {}
    /**
     * Builds the select list. An identification variable selects its primary key columns, while a
     * path expression is handled by SelectFieldVisitor. A non-count aggregate wraps the list, as
     * in "max(DISTINCT ...)", and COUNT is rewritten into the from clause.
     */
    public void visitASTSelect(SelectClause selectNode) throws TranslationException {

	String fname = selectNode.getAggregateFct();
	objectSelect = true;

	String id = selectNode.getId();

	PathExpression path = selectNode.getPathExpr();
        

	AliasNode startNode;

	if (fname != null) {
	    objectSelect = false;

	    // Only exact lowercase names match, and a result type set earlier is kept.
	    if (functionsReturningLong.contains(fname) && resultType == null) {
		resultType = new Class[] { long.class };
	    }

	    // count is emitted below as count(*) over a nested select
	    if (!"count".equalsIgnoreCase(fname)) {
		selectClause.append(fname);
		selectClause.append("(");
	    }
	}

	// DISTINCT follows the aggregate's opening parenthesis, or starts the list when there is no
	// aggregate.
	if (selectNode.isDistinct() || enforcedDistinct) {
	    selectClause.append("DISTINCT ");
	}

	if (id != null) {
	    // An identification variable is selected

	    startNode = pathExprStart(id, null, true);

	    // put only key in select
	    selectedComp = startNode.getComponent();
	    // Only the key columns are selected, qualified with the variable's alias.
	    makeKeySelect(selectClause, startNode);
	} else {
	    // A path expression is selected

	    startNode = traversePathExpr(path, new SelectFieldVisitor(this));

	    // Falls back to the component of the last node reached when the traversal left
	    // selectedComp unset.
	    if (selectedComp == null) {
		selectedComp = startNode.getComponent();
	    }
	    
	}

	if (fname != null) {
	    // count(*) over a nested select of the selected columns
	    if ("count".equalsIgnoreCase(fname)) {
		// COUNT becomes count(*) over a subquery of the selected columns. For COUNT(o), the from
		// clause starts as "(SELECT alias_0.ID FROM ", then createGlobalJoin adds "T alias_0" and
		// fromClauseExtra closes it as ") alias_N". The from buffer is still empty here, so the
		// prefix ends up before all table text.
		fromClause.insert(0, "(SELECT " + selectClause.toString() + " FROM ");
		fromClauseExtra = ") " + joinTree.makeAliasName();
		selectClause.setLength(0);
		selectClause.append("count(*)");
	    } else {
		selectClause.append(")");
	    }
	}

	if (log.isDebugEnabled()) {
	    log.debug("visitASTSelect, selected component: " + selectedComp + ", objectSelect: " + objectSelect);
	}
    }

    /**
     * Selects the primary key columns, looked up by index in the table's field array, e.g.
     * "alias_0.A, alias_0.B".
     */
    void makeKeySelect(StringBuffer buf, AliasNode node) {
	TableKey key = node.getComponent().getTableLayout().getPrimaryKey();
	TableField[] fields = key.getTableLayout().getFields();
	createSelectClause(buf, node.getAlias(), fields, key.getFieldIndices());
    }

    /**
     * If the foreign key is held by node's own table, lists those key columns under node's alias
     * and returns false. Otherwise selects the destination's primary key and returns true to
     * signal that a join is needed. Junction-table relations are rejected.
     */
    boolean makeKeySelect(StringBuffer buf, AliasNode node, RelationNode relation) {
	boolean createJoin = false;

	AliasNode dest = relation.getDestination();
	RelationRep repr = ((EjbRelation) relation.getRole().getOwner()).getRepresentation();

	dest.getComponent();

	if (repr instanceof ForeignKeyRelationRep) {

	    TableKey key = ((ForeignKeyRelationRep) repr).getTableKey();
	    boolean defaultDir = key.getTableLayout() == node.getComponent().getTableLayout();

	    if (defaultDir) {
		TableField[] fields = key.getFields();
		for (int j = 0; j < fields.length; j++) {
		    buf.append(node.getAlias());
		    buf.append(".");
		    buf.append(fields[j].getMangledName());

		    if (j < fields.length - 1) {
			buf.append(", ");
		    }
		}
	    } else {

		createJoin= true;

		if (log.isDebugEnabled()) {
		    log.debug("Non-local foreign key");
		}

		makeKeySelect(buf, relation.getDestination());
	    }

	} else {

	    throw new IllegalArgumentException("Junction tables not yet supported: " + repr);

	}

	return createJoin;
    }

    /**
     * indices choose entries from fields; the output is comma-separated with no trailing comma.
     */
    protected void createSelectClause(StringBuffer buf, String alias, TableField[] fields, int[] indices) {
	for (int i = 0; i < indices.length; i++) {
	    buf.append(alias);
	    buf.append('.');
	    buf.append(fields[indices[i]].getMangledName());

	    if (i < indices.length - 1) {
		buf.append(", ");
	    }
	}
    }

    static Class cmpFieldClass = null;

    /**
     * Returns the table field only when the component declares a CMP field of that name and its
     * table has a field with the same name. A null result makes pathExprCont treat the name as a
     * CMR field. The class object is looked up once and cached.
     */
    TableField getCMPFieldNamed(EjbCmpEntityComponent component, String name) {
	if (cmpFieldClass == null) {
	    Class c;

	    try {
		c = Class.forName("com.obnefen.eas.api.metamodel.CMPField");
	    } catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	    }

	    cmpFieldClass = c;
	}

	CMPField field = (CMPField) component.selectModelElement(new NameTypePredicate(name, cmpFieldClass));

	if (field == null) {
	    return null;
	}

	TableField[] fields = component.getTableLayout().getFields();
	for (int i = 0; i < fields.length; i++) {
	    if (fields[i].getName().equals(name)) {
		return fields[i];
	    }
	}

	return null;
    }

    /**
     * Throws rather than returning null, so callers always get a component.
     */
    EjbCmpEntityComponent componentForAbstractSchemaName(String name) throws TranslationException {
	EjbCmpEntityComponent result = ((EjbJar) component.getOwner())
	    .getComponentForAbstractSchemaName(name);

	if (result == null) {
	    throw new TranslationException("Undefined abstract-schema-name \"" + name + "\" used in query");
	}

	if (log.isDebugEnabled()) {
	    log.debug("componentForAbstractSchemaName(" + name + ") -> " + result);
	}

	return result;
    }

    static Class predicateClass;

    /**
     * Searches the EjbJar for the entity component whose local interface equals intf, using a
     * Predicate limited to EjbCmpEntityComponent; throws if nothing matches.
     */
    EjbCmpEntityComponent componentForLocalInterface(final Class intf) throws TranslationException {

	class LocalInterfacePredicate implements Predicate {
	    public Class baseType() {
		Class c = predicateClass;

		if (c == null) {
		    try {
			c = Class.forName("com.obnefen.eas.api.metamodel.EjbCmpEntityComponent");
		    } catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		    }

		    predicateClass = c;
		}

		return predicateClass;
	    }

	    public boolean eval(Object obj) {
		EjbCmpEntityComponent component = (EjbCmpEntityComponent) obj;

		return intf.equals(component.getLocalInterfaceClass());
	    }
	}

	EjbCmpEntityComponent result = (EjbCmpEntityComponent) ((EjbJar) component.getOwner())
	    .selectModelElement(new LocalInterfacePredicate());

	if (result == null) {
	    throw new TranslationException("Could not find component for local interface \"" + intf.getName() + "\"");
	}

	if (log.isDebugEnabled()) {
	    log.debug("componentForLocalInterface(" + intf.getName() + ") -> " + result);
	}

	return result;
    }

    // -----------------------------------------------------------------------
    // PATH NAVIGATION -- Generalized stuff
    // -----------------------------------------------------------------------

    class PathVisitor {
	/**
	 * The base visitor ignores CMP fields; subclasses write SQL for them.
	 */
	void handleCMPField(TableField field, AliasNode node) throws TranslationException {}

	/**
	 * Returning true lets a new relation join the global join tree; NestedSelectVisitor returns
	 * false to keep it local.
	 */
	boolean handleCMRField(RelationNode relation, AliasNode source, boolean newJoin, boolean mustTerminate) throws TranslationException {
	    return true;
	}
    }

    AliasNode traversePathExpr(PathExpression path, PathVisitor visitor) throws TranslationException {
	return traversePathExpr(path, visitor, true);
    }

    /**
     * Resolves the first identifier through pathExprStart and each further one through
     * pathExprCont from the node reached so far. shouldVisit reaches the callbacks only for the
     * last segment, as mustTerminate. Returns the last node reached, or null when the path ends on
     * a CMP field.
     */
    AliasNode traversePathExpr(PathExpression path, PathVisitor visitor, boolean shouldVisit) throws TranslationException {

	Iterator it = path.getIdents();

	// The first component may introduce join-relations
	AliasNode source = pathExprStart((String) it.next(), visitor, !it.hasNext() && shouldVisit);

	// All following components traverse the graph

	// The source before the CMR we are about to traverse is the source parameter
	// to handleCMRField. So initialise previous to source.

	AliasNode previous = source;

	while (it.hasNext()) {
	    String ident = (String) it.next();

	    if (log.isDebugEnabled()) {
		log.debug("traversePathExpr, id: \"" + ident + "\", hasNext: " + it.hasNext());
	    }

	    source = pathExprCont(ident, previous, visitor, (!it.hasNext()) && shouldVisit);

	    // The following CMR must have the old source as its source,
	    // so assign 'previous' to 'source', cf. above.

	    previous = source;
	}

	return source;
    }

    /**
     * An identifier is either a join-tree root or a declared variable whose own path is traversed
     * again. Relation nodes are reused per role, so repeating that traversal lands on the same
     * alias. Anything else raises TranslationException.
     */
    AliasNode pathExprStart(String ident, QueryTranslator.PathVisitor visitor, boolean shouldVisit) throws TranslationException {

	if (log.isDebugEnabled()) {
	    log.debug("pathExprStart(" + ident + ")");
	}

	// identification variables are roots of the join tree
	AliasNode source = joinTree.getRoot(ident);

	if (source == null) {

	    // must be a variable name

	    VarDeclaration var = symtab.lookup(ident);

	    if (var != null) {
		PathExpression p = var.getPathExpr();

		if (log.isDebugEnabled()) {
		    log.debug("Recursing into " + ident + " --> " + p);
		}

		source = traversePathExpr(p, visitor, shouldVisit);
	    } else {
		// must be an abstract-schema-name?

		if (componentForAbstractSchemaName(ident) != null) {
		    throw new IllegalStateException("Does this ever happen?");
		}

		throw new TranslationException(this + ": Unexpected start of path expression: " + ident);
	    }
	}

	return source;
    }

    /**
     * Resolves one segment from source. A CMP field calls handleCMPField and returns null, so it
     * can only end a path; otherwise the name must be a CMR field, whose relation node is reused
     * or created with a new alias.
     */
    AliasNode pathExprCont(String ident, AliasNode source, PathVisitor visitor, boolean shouldVisit) throws TranslationException {
	if (log.isDebugEnabled()) {
	    log.debug("pathExprCont(" + ident + ")");
	}

	AliasNode returnVal = null;

	// Check for CMP field of bean we're currently looking at

	TableField field = getCMPFieldNamed(source.component, ident);
	if (field != null) {

	    if (log.isDebugEnabled()) {
		log.debug("Field: " + ident + ", " + field.getMangledName());
	    }

	    if (visitor != null) {
		visitor.handleCMPField(field, source);
	    }

	} else {
	    // Must be a CMR field, include this relationship
	    // in join and continue navigating

	    EjbRelationshipRole otherEnd = source.component.getEjbRelationshipRoleByFieldName(ident);

	    // Unknown names, and roles with no opposite source, both fail the translation.
	    if (otherEnd == null) {
		throw new TranslationException(this + ": Illegal navigation, " + ident + " is not reachable from " + source);
	    }

	    EjbCmpEntityComponent destComp = otherEnd.getOppositeRole().getRoleSource();

	    if (destComp == null) {
		throw new TranslationException(this + ": Illegal navigation, " + ident + " is not reachable from " + source);
	    }

	    RelationNode relationNode;
	    boolean newRelation;

	    relationNode = source.getRelationNode(otherEnd);

	    // A new node takes an alias number even if the visitor later keeps it out of the tree.
	    if (relationNode == null) {
		newRelation = true;
		relationNode = new RelationNode(otherEnd, new AliasNode(destComp, joinTree
						       .makeAliasName()));
	    } else {
		newRelation = false;
	    }

	    AliasNode dest = relationNode.getDestination();

	    if (log.isDebugEnabled()) {
		log.debug("Must include " + dest.getComponent().getAbstractSchemaName() + " in join");
	    }

	    if (visitor != null) {
		// if handleCMRField returns false, the join is not
		// added to the global join

		newRelation = visitor.handleCMRField(relationNode, source, newRelation, shouldVisit) && newRelation;
	    }

	    // The node is attached only when it is new and the visitor agreed, so each role has at
	    // most one node per source alias.
	    if (newRelation) {
		source.addRelationNode(relationNode);
	    }

	    returnVal = dest;
	}

	return returnVal;
    }

    /**
     * Every declaration is registered first so later paths can resolve it. Declarations other than
     * kind 1 are traversed with no visitor, which adds their relations to the global join tree.
     */
    public void visitASTVarDeclaration(VarDeclaration decl) throws TranslationException {
	String abstractSchemaName;

	symtab.insert(decl.getIdent(), decl);

	if (decl.getKind() == 1) {

	    // The first component of the path expression is an
	    // abstract-schema-name; the variable becomes a
	    // root of the join
	    abstractSchemaName = (String) decl.getPathExpr().getIdents().next();

	    EjbCmpEntityComponent c = componentForAbstractSchemaName(abstractSchemaName);
	    joinTree.createRoot(decl.getIdent(), c);
	} else {
	    traversePathExpr(decl.getPathExpr(), null);
	}
    }

    /**
     * A standalone path operand is written through NestedSelectVisitor, so crossing a new CMR
     * yields a subquery.
     */
    public void visitASTPathExpression(PathExpression path) throws TranslationException {
        NestedSelectVisitor visitor = new NestedSelectVisitor();
        traversePathExpr(path, visitor);
    }

    public void visitASTInputParameter(com.obnefen.eas.cmp.a.a.InputParameter param) throws TranslationException {
	whereClause.append(param);
    }

    public void visitASTBinaryExpression(BinaryExpression expr) {
	// Appends only the operator text between spaces, looked up in opName by operator code.
	whereClause.append(" " + BinaryExpression.opName[expr.getOperator()] + " ");
    }

    /**
     * Expands IN into equalities joined by OR, writing the path again for each value. o.s IN
     * ('a','b') gives "(alias_0.S = 'a' OR alias_0.S = 'b') ", wrapped as "( NOT (...)) " when
     * negated. The list is read with next() before hasNext(), so it must hold at least one value.
     */
    public void visitASTInExpression(InExpression expr) throws TranslationException {
        Iterator it = expr.getList();
        PathExpression p = expr.getPathExpr();

        whereClause.append("(");

        if (expr.isNegated()) {
                whereClause.append(" NOT (");
        }

        while (true) {
                NestedSelectVisitor visitor = new NestedSelectVisitor();
                traversePathExpr(p, visitor);
                whereClause.append(" = ");
                com.obnefen.eas.cmp.a.a.Value value = (com.obnefen.eas.cmp.a.a.Value) it.next();
                String strValue = null;
                
                // String values are quoted here because they are appended directly rather than
                // visited.
                if (value instanceof StringValue) {
                    strValue = quoteString(value.toString());
                }
                else {
                    strValue = value.toString();
                }
                
                whereClause.append(strValue);
                
                if (!it.hasNext()) {
                    break;
                }
                
                whereClause.append(" OR ");
        }

        if (expr.isNegated()) {
                whereClause.append(") ");
        }

        whereClause.append(") ");
    }

    /**
     * Writes "path [NOT] LIKE pattern", visiting the pattern as its own node, plus an ESCAPE
     * clause with the escape character in single quotes.
     */
    public void visitASTLikeExpression(LikeExpression expr) throws TranslationException {
        NestedSelectVisitor visitor = new NestedSelectVisitor();
        traversePathExpr(expr.getPathExpr(), visitor);
        
        whereClause.append(expr.isNegated() ? " NOT" : "");
        whereClause.append(" LIKE ");
        
        expr.getMatch().acceptVisitor(this);
        
        if (expr.getEscape() != null) {
            whereClause.append(" ESCAPE '" + expr.getEscape() + "'");
        }
    }

    public void visitASTBetweenExpression(BetweenExpression expr) throws TranslationException {
        com.obnefen.eas.cmp.a.a.Expression val = expr.getValue();
        com.obnefen.eas.cmp.a.a.Expression low = expr.getLower();
        com.obnefen.eas.cmp.a.a.Expression upp = expr.getUpper();
        
        if (log.isDebugEnabled()) {
            log.debug("BETWEEN op, val = \"" + val + "\": " + expr.getClass().getName()
                      + ", low = \"" + low + "\""
                      + ", upp = \"" + upp + "\"");
        }
        
        // Negated BETWEEN becomes "v < low OR v > upp" and plain BETWEEN becomes "v >= low AND v
        // <= upp"; the value is visited twice, once per comparison.
        if (expr.isNegated()) {
            val.acceptVisitor(this);
            whereClause.append(" < ");
            low.acceptVisitor(this);
            whereClause.append(" OR ");
            val.acceptVisitor(this);
            whereClause.append(" > ");
            upp.acceptVisitor(this);
        } else {
            val.acceptVisitor(this);
            whereClause.append(" >= ");
            low.acceptVisitor(this);
            whereClause.append(" AND ");
            val.acceptVisitor(this);
            whereClause.append(" <= ");
            upp.acceptVisitor(this);
        }
    }

    public void visitASTIsNullExpression(IsNullExpression expr) throws TranslationException {
	boolean negated = expr.isNegated();
	com.obnefen.eas.cmp.a.a.Expression val = expr.getOperand();

	// Path operands go to IsNullVisitor with the negation flag; other operands are written and
	// then followed by IS NULL or IS NOT NULL.
	if (val instanceof PathExpression) {
	    PathExpression path = (PathExpression) val;

	    traversePathExpr(path, new IsNullVisitor(this, negated));
	} else {
	    val.acceptVisitor(this);

	    if (negated) {
		whereClause.append(" IS NOT NULL ");
	    } else {
		whereClause.append(" IS NULL ");
	    }
	}
    }

    /**
     * Operator code 0 gives minus, 2 gives NOT, and any other code gives plus.
     */
    public void visitASTUnaryExpression(UnaryExpression expr) {
	switch (expr.getOperator()) {
	  case 0:
	    whereClause.append("- ");
	    break;
	  case 2:
	    whereClause.append("NOT ");
	    break;
	  default:
	    whereClause.append("+ ");
	    break;
	}
    }

    public void visitASTValue(com.obnefen.eas.cmp.a.a.Value value) {
	whereClause.append(value.toString());
    }

    public void visitASTStringValue(StringValue value) {
	whereClause.append(quoteString(value.toString()));
    }

    /**
     * Wraps the text in single quotes and doubles each embedded quote, so it's becomes 'it''s'.
     */
    private String quoteString(String input) {
        int nextPos = 0;
        int newPos = 0;
        StringBuffer buf = new StringBuffer("'");

        while ( (newPos=input.indexOf("'", nextPos)) != -1) {
            buf.append(input.substring(nextPos, newPos));
            buf.append("''");

            nextPos = newPos + 1;
        }

        buf.append(input.substring(nextPos));
        buf.append("'");

        if (log.isDebugEnabled()) {
            log.debug("Quoted string: \"" + buf.toString() + "\"");
        }

        return buf.toString();
    }

    
    /**
     * Writing the SQL is left to IsEmptyVisitor, which receives the whole expression.
     */
    public void visitASTIsEmptyExpression(com.obnefen.eas.cmp.a.a.IsEmptyExpression expr) throws TranslationException {
        PathExpression path = expr.getPathExpr();

        traversePathExpr(path, new IsEmptyVisitor(this, expr));
    }

    static Class ejbLocalObjectClass;

    /**
     * Builds one subquery text in three local buffers. The collection path is traversed first with
     * MemberOfCollectionVisitor, which also records the collection's end node. The member is then
     * traversed with MemberOfVisitor or, if it is an input parameter, compared with the
     * collection's primary key.
     */
    public void visitASTIsMemberExpression(IsMemberExpression expr) throws TranslationException {
        boolean negated = expr.isNegated();
        PathExpression p;

        StringBuffer select = new StringBuffer();
        StringBuffer from = new StringBuffer();
        StringBuffer where = new StringBuffer();

        // A mutable flag shared by both visitors and read at the end to close the subquery
        // parenthesis.
        BooleanHolder nestedSelect = new BooleanHolder(false);

        /*
                * First make the collection part of the join
                */

        p = expr.getCollection();

        AliasNode[] collectionDest = new AliasNode[1];

        traversePathExpr(p, new MemberOfCollectionVisitor(this, nestedSelect, from, where, expr, select, collectionDest));

        /*
                 * Then for a member expression which is a path, traverse it and let the
                 * visitor add a join for each new CMR visited.
                 *
                 * For a member expression which is an input parameter, compare it
                 * with the primary key of the collection
                 */

        com.obnefen.eas.cmp.a.a.Expression member = expr.getMember();
        if (member instanceof PathExpression) {
            p = (PathExpression) member;
            
            traversePathExpr(p, new MemberOfVisitor(this, nestedSelect, from, where, negated, select));
        } else {
            com.obnefen.eas.cmp.a.a.InputParameter var = (com.obnefen.eas.cmp.a.a.InputParameter) member;
            // Parameters are numbered from 1, so ?2 reads parameterTypes[1]; a number beyond the
            // method's parameter count fails translation.
            int index = var.getCount() - 1;
            
            if (index >= parameterTypes.length) {
                throw new TranslationException("Invalid input parameter " + var
                                       + " query is defined to take " + parameterTypes.length + " arguments");
            }
            Class type = parameterTypes[index];
            
            if (log.isDebugEnabled()) {
                log.debug("Input parameter type: " + type.getName());
            }

            // Check if the class is a local interface
            Class ejbLocalObjSupClass;

            if (ejbLocalObjectClass == null) {
                try {
                    ejbLocalObjectClass = Class.forName("javax.ejb.EJBLocalObject");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
            }

            ejbLocalObjSupClass = ejbLocalObjectClass;
            
            // Only a parameter typed as an EJB local interface is compared, and its component must
            // equal the collection element's component or translation fails. Other parameter types
            // add no condition.
            if (ejbLocalObjSupClass.isAssignableFrom(type)) {
                EjbCmpEntityComponent c = componentForLocalInterface(type);
                
                if (c == collectionDest[0].getComponent()) {
                    TableField[] ka = c.getTableLayout().getPrimaryKey().getFields();
                    
                    if (where.length() > 0) {
                        where.append(" AND ");
                    }
                    
                    for (int i = 0; i < ka.length; i++) {
                        where.append(var.toString());
                        where.append(" = ");
                        where.append(collectionDest[0].getAlias());
                        where.append(".");
                        where.append(ka[i].getMangledName());
                    }
                } else {
                    throw new TranslationException("Incompatible operands to MEMBER OF, left operand component: " + c
                                           + ", right operand component: " + collectionDest[0].getComponent());
                }
            }
        }

        if (nestedSelect.value) {
            where.append(")");
        }

        // Appended to the outer where clause in select, from, where order.
        String nestedSelectStr = select.toString() + from.toString() + where.toString();
        if (log.isDebugEnabled()) {
            log.debug("Nested select: \"" + nestedSelectStr + "\"");
        }

        whereClause.append(nestedSelectStr);
    }

    /**
     * Maps an EJB QL function call to an SQL template and writes the result into the where clause.
     */
    public void visitASTFunctionInvocation(FunctionInvocation call) throws TranslationException {
        com.obnefen.eas.cmp.a.a.Expression[] args = call.getArguments();

        // We have to handle some cases, where the function name is overloaded
        // Those must be addressed by including the number of parameters in the
        // function name, e.g. substring(3) for substring with 3 parms

        String fname = call.getName().toLowerCase();
        // The key is the lowercase name plus the argument count, e.g. LOCATE with two arguments
        // looks up "locate(2)".
        String key = new StringBuffer(fname).append('(').append(args.length).append(')').toString();

        String repl = (String) cmpTypeMap.get(key);
        // Without a mapping, the lowercase name is the template; having no '?', it is written
        // as-is and no argument is visited.
        if (repl == null) {
            repl = fname;
        }

        if (log.isDebugEnabled()) {
            log.debug("Function: " + fname + ", mapped to: " + repl);
        }

        String templ;
        int offset;
        int newoff;
        int argno;

        /*
        * The function in the mapping file can include a variable reference,
        * ?1 to ?n. The variables are replaced by the arguments to the function.
        */

        templ = repl;

        offset = 0;

        // Each ?n is replaced by visiting argument n. For "SUBSTR(?1, ?2)" this writes "SUBSTR(",
        // visits args[0], writes ", ", visits args[1], then writes the tail ")". A '?' with no
        // digits after it is dropped.
        while ( (newoff = templ.indexOf("?", offset)) != -1) {
            whereClause.append(templ.substring(offset, newoff));
            int numStart = newoff + 1;
            int numEnd = numStart;

            while ( (numEnd < templ.length()) && Character.isDigit(templ.charAt(numEnd))) {
                numEnd++;
            }

            if (numEnd > numStart) {
                argno = Integer.parseInt(templ.substring(numStart, numEnd));

                // An argno larger than the argument count fails translation.
                if (argno > args.length) {
                    throw new TranslationException("Insufficient arguments to function " + "\"" + fname + "\" -> \"" + templ
                                           + "\"");
                }

                args[argno - 1].acceptVisitor(this);
            }

            offset = numEnd;
        }

        whereClause.append(templ.substring(offset));
    }

    /**
     * Items are separated by commas and the visitor writes the column. Only descending items get a
     * suffix, since ascending is SQL's default.
     */
    public void visitASTOrderByItem(OrderByItem item) throws TranslationException {
	if (orderByClause.length() > 0) {
	    orderByClause.append(", ");
	}

	PathExpression path = item.getPathExpr();

	traversePathExpr(path, new OrderByVisitor(this));

	if (!item.isAscending()) {
	    orderByClause.append(" DESC");
	}
    }
}
