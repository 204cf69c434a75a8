package com.obnefen.eas.cmp.a;

import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.TokenStreamRecognitionException;

import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.Query;
import com.obnefen.eas.cmp.a.a.s;

import java.io.StringReader;
import java.util.Map;

import org.apache.log4j.Category;

public class QueryTranslator {
	private static final Category log;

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

		// EJB QL wins when both are set; SQL is used only when EJB QL is null.
		if (ejbql != null) {
			return translateEJBQL(q, entityTables);
		} else if (sql != null) {
			return prepareSQL(q);
		} else {
			log.error((new StringBuffer("No EJBQL or SQL query specified for query \"")).append(q).append("\"").toString());
			return false;
		}
	}

	/**
	 * Translate an EJB QL expression
	 */
	private static boolean translateEJBQL(Query q, Map entityTables) {
		String ejbql = q.getEJBQLExpression();
		s res = null;

		// Lex and parse the EJB QL query
		StringReader strReader = new StringReader(ejbql);
		EjbqlLexer lexer = new EjbqlLexer(strReader);
		EjbqlParser parser = new EjbqlParser(lexer);

		try {
			// parse and create an abstract syntax tree
			res = parser.query();
		} catch (EjbqlParseError ex) {
			translationError(ex.getLinkedException().getLine(), ex.getLinkedException().getColumn(), ex.getLinkedException().getMessage(), ejbql);
			return false;
		} catch (RecognitionException ex) {
			translationError(ex.getLine(), ex.getColumn(), ex.getMessage(), ejbql);
			return false;
		} catch (TokenStreamRecognitionException ex) {
			log.error("", ex.recog);
			// The caret uses the lexer's current position; the position of the wrapped exception
			// is logged separately below.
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
				c translator = new c();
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
		// SQL queries always select the whole owning entity, never a field, and are never
		// distinct.
		q.setSelectedComponent(comp);
		q.setObjectSelect(true);
		q.setSelectedField(null);
		q.setDistinct(false);

		// Locate the where clause using the caseless from and where keywords
		String fullClause = q.getSQLExpression();
		// The uppercase copy is only for finding keywords; clauses are cut from the original so
		// their case is kept.
		String fullClauseCl = fullClause.toUpperCase();
		String selectClause = null;
		String fromClause = null;
		String whereClause = null;

		fullClauseCl.indexOf("SELECT");
		int frompos = fullClauseCl.indexOf("FROM");
		// WHERE is searched from FROM's position. If FROM is missing, frompos is -1 and indexOf
		// starts at 0.
		int wherepos = fullClauseCl.indexOf("WHERE", frompos);

		// The from clause comes from the component's table layout, not from the query text.
		fromClause = comp.getTableLayout().getName();
		// +6 skips "WHERE" and one following character: in "SELECT * FROM t WHERE x = 1", wherepos
		// is 16 and the clause is "x = 1".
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
		StringBuffer error = new StringBuffer();

		// Columns are 1-based. Column 5 gives four spaces, so the caret sits under the fifth
		// character; column 1 or less gives none.
		for (int i = 0; i < col - 1; i++) {
			error.append(" ");
		}

		error.append("^");
		log.error((new StringBuffer("Translation error, line ")).append(line).append(", column ").append(col).append(" ").append(message).append("\n").append(attachment).append("\n").append(error).toString());
	}

	static {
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
}
