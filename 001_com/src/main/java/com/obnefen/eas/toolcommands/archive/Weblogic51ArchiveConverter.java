/*
 * Turns a WebLogic 5.1 EJB jar's deployment descriptors into an obnefen-app-conf.xml written into
 * the same directory. detect only checks that META-INF/weblogic-ejb-jar.xml exists. process writes
 * the output header and walks every weblogic-enterprise-bean element; for each bean with a
 * persistence descriptor, handleCmp reads the referenced CMP descriptor. All output goes through
 * println into the shared out field, so process must open out before handleCmp runs, and process
 * closes it when done. Finder queries in prefix notation are rewritten into SQL WHERE clauses by
 * parseQuery, parseSubQuery and parseQueryArg.
 */
package com.obnefen.eas.toolcommands.archive;

import com.obnefen.eas.util.Util;
import com.obnefen.util.dir.DirHandle;
import com.obnefen.util.dir.Handle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Converts a WebLogic 5.1 EJB jar by reading META-INF/weblogic-ejb-jar.xml and the per-bean CMP
 * descriptors, and writing META-INF/obnefen-app-conf.xml.
 */
public class Weblogic51ArchiveConverter implements ArchiveConverter {
	/**
	 * Each step of the conversion is logged at info level, so the mapping from descriptor to
	 * output can be followed in the log.
	 */
	private final static Category log = Category.getInstance(Weblogic51ArchiveConverter.class.getName());

	public String getName() {
		return "Weblogic 5.1 converter";
	}

	/**
	 * Returns true only when the handle is non-null and its file exists; any exception while
	 * opening is logged and counts as not detected.
	 */
	@Override
	public boolean detect(DirHandle dest) {
		try {
			Handle in = dest.open("META-INF/weblogic-ejb-jar.xml");
			if (in == null || !in.getFile().exists())
				return false;
			log.info("Weblogic 5.1 EJB jar detected");
			return true;
		} catch (Exception e) {
			log.error("detect", e);
			return false;
		}
	}

	/**
	 * Writes the output in document order: the fixed header, one ejb element per bean, a fixed
	 * Default cmp-resource bound to ejbDataSource, then the closing tags. Any exception ends the
	 * conversion and is only logged, and whatever was already written stays in the file; the
	 * finally block still closes the writer.
	 */
	@Override
	public void process(DirHandle dest) {
		try {
			out = new PrintWriter(new FileOutputStream(dest
					.createFile("META-INF/obnefen-app-conf.xml").getFile()));
			println("<?xml version=\"1.0\" ?>");
			println("");
			println("<!DOCTYPE obnefen-app-conf PUBLIC '-//Obnefen, AS.//DTD Application Configuration//EN' 'http://www.vendor.example/j2ee/dtds/obnefen-app-conf_1_0.dtd'>");
			println("");
			println("<obnefen-app-conf>");
			println("  <enterprise-beans>");
			
			// Validation is off and MyResolver answers every external entity, so the DOCTYPE's DTD
			// is taken from a local file rather than from its system id.
			File xml = dest.open("META-INF/weblogic-ejb-jar.xml").getFile();
			SAXBuilder builder = new SAXBuilder();
			builder.setValidation(false);
			builder.setEntityResolver(new MyResolver());
			Element root = builder.build(xml).getRootElement();

			// Beans are emitted in descriptor order, with ejb-name and jndi-name copied verbatim
			// as trimmed text.
			for (Iterator it = root.getChildren("weblogic-enterprise-bean")
					.iterator(); it.hasNext();) {
				Element beanDesc = (Element) it.next();
				String beanName = beanDesc.getChildTextTrim("ejb-name");
				String jndiName = beanDesc.getChildTextTrim("jndi-name");
				log.info("Found bean \"" + beanName
						+ "\" with JNDI name \"" + jndiName + "\"");
				println("    <ejb>");
				println("      <ejb-name>" + beanName + "</ejb-name>");
				println("      <jndi-name>" + jndiName + "</jndi-name>");

				// A persistence descriptor marks a CMP bean
				Element persistence = beanDesc
						.getChild("persistence-descriptor");
				// getChildText returns null when is-modified-method-name is absent, and handleCmp
				// then omits the is-modified-method element. persistence-type and type-storage
				// must both be present; otherwise the exception reaches the outer catch and no
				// further beans are written.
				if (persistence != null) {
					// Test if there is a isModifiedMethodName
					String isModifiedMethodName = persistence
							.getChildText("is-modified-method-name");

					// this is the name of the weblogic descriptor for this cmp
					// bean
					String weblogicCmpDescriptor = persistence.getChild(
							"persistence-type").getChild("type-storage")
							.getTextTrim();
					log.info("Bean is CMP");
					log.info("  Descriptor \"" + weblogicCmpDescriptor + "\"");
					log.info("  isModifiedMethod \"" + isModifiedMethodName
							+ "\"");
					
					println("      <cmp>");
					// type-storage holds a path inside the jar, which is opened relative to dest.
					// handleCmp catches its own failures, so the closing cmp tag is still written
					// when the CMP descriptor cannot be read.
					handleCmp(dest.open(weblogicCmpDescriptor).getFile(),
							beanName, isModifiedMethodName);
					println("      </cmp>");
				}

				// The presence of reference-descriptor only gates these two loops; the entries
				// themselves are taken from the direct children of the root element, and each
				// becomes an ejb-ref or ressource-ref entry.
				Element resourceRefs = beanDesc.getChild("reference-descriptor");
				if (resourceRefs != null) {
					for (Iterator it2 = root.getChildren("ejb-reference-description").iterator(); it2.hasNext();) {
						Element comp = (Element)it2.next();
						String ref = comp.getChildTextTrim("ejb-ref-name");
						String name = comp.getChildTextTrim("jndi-name");
						println("      <ejb-ref>");
						println("        <ejb-ref-name>" + ref + "</ejb-ref-name>");
						println("        <jndi-name>" + name + "</jndi-name>");
						println("      </ejb-ref>");
					}
					for (Iterator it2 = root.getChildren("resource-description").iterator(); it2.hasNext();) {
						Element comp = (Element)it2.next();
						String ref = comp.getChildTextTrim("res-ref-name");
						String name = comp.getChildTextTrim("jndi-name");
						println("      <ressource-ref>");
						println("        <res-ref-name>" + ref + "</res-ref-name>");
						println("        <jndi-name>" + name + "</jndi-name>");
						println("      </ressource-ref>");
					}
				}

				println("    </ejb>");
			}
			// Every output gets this same Default CMP resource bound to ejbDataSource, whatever
			// the beans declare.
			println("    <cmp-resource><cmp-resource-name>Default</cmp-resource-name><jndi-name>ejbDataSource</jndi-name></cmp-resource>");
			println("  </enterprise-beans>");
			println("</obnefen-app-conf>");
		} catch (Exception e) {
			log.error("process", e);
		} finally {
			if (out != null)
				out.close();
		}
	}
	/**
	 * Opened by process and shared with handleCmp through println; each process call replaces it,
	 * so one instance converts one jar at a time.
	 */
	PrintWriter out;

	/**
	 * Ignores the public and system id and resolves every external entity to the file that
	 * Util.getFile returns for the OBNEFEN_JDBCPOOL_1_0_DTD key; with validation off this only has
	 * to satisfy the parser's DOCTYPE lookup.
	 */
	public class MyResolver implements org.xml.sax.EntityResolver {
		public InputSource resolveEntity(String publicId, String systemId)
				throws IOException {
			File f = Util
					.getFile("OBNEFEN_JDBCPOOL_1_0_DTD");
			return new InputSource(new BufferedReader(new FileReader(f)));
		}
	}

	String poolName = "";

	/**
	 * Writes the body of one cmp element: table-name, one cmp-field per object-link, one
	 * sql-statement per finder, fixed create and delete table flags and, when given, the
	 * is-modified method. fields maps bean field names to column names so that parseQuery can
	 * replace field references. attribute-map and finder-list must exist; on any exception the
	 * method logs and returns, leaving the cmp element partly filled.
	 */
	private void handleCmp(File xml, String ejbName,
			String isModifiedMethodName) {
		try {
			Map fields = new HashMap();

			SAXBuilder builder = new SAXBuilder();
			builder.setValidation(false);
			builder.setEntityResolver(new MyResolver());

			Document document = builder.build(xml);

			Element root = document.getRootElement();

			poolName = root.getChildText("pool-name"); 
			
			log.info("  Pool name \"" + poolName + "\"");
			
			// table name
			String tableName = root.getChildText("table-name");
			log.info("  Table name \"" + tableName + "\"");
			println("        <table-name>" + tableName + "</table-name>");
			
			// map bean fields to db columns
			Element attrMap = root.getChild("attribute-map");
			List<Element> objectLinks = attrMap.getChildren("object-link");
			// The first mapped column becomes the SELECT column of every finder; it stays null if
			// attribute-map has no object-link.
			String firstColumn = null;
			for (Iterator it = objectLinks.iterator(); it.hasNext();)
			{
				Element objectLink = (Element)it.next();
				String beanField = objectLink.getChildText("bean-field");
				String dbField = objectLink.getChildText("dbms-column");
				// For a duplicate bean-field the map keeps the last column, but a cmp-field is
				// still written for each object-link.
				fields.put(beanField, dbField);
				log.info("  Field: beanField \"" + beanField + "\", dbField \"" + dbField + "\"");
				println("        <cmp-field>");
				println("          <field-name>" + beanField + "</field-name>");
				println("          <db-field-name>" + dbField + "</db-field-name>");
				println("        </cmp-field>");
				if (firstColumn == null)
					firstColumn = dbField;
			}
			
			// find any finders...
			Element finderList = root.getChild("finder-list");
			for (Iterator it = finderList.getChildren("finder").iterator(); it.hasNext();)
			{
				Element finder = (Element)it.next();
				String method = finder.getChildTextTrim("method-name");
				String query = finder.getChildTextTrim("finder-query");
				log.info("  Finder: method name \"" + method + "\", query \"" + query + "\"");
				println("        <sql-statement>");
				println("          <method>");
				println("            <ejb-name>" + ejbName + "</ejb-name>");
				println("            <method-intf>Home</method-intf>");
				println("            <method-name>" + method + "</method-name>");
				println("            <method-params>");
				// Parameter types are copied in order; method-params must be present even for a
				// finder without parameters.
				for (Iterator p = finder.getChild("method-params").getChildren("method-param").iterator(); p.hasNext();)
				{
					Element param = (Element)p.next();
					String type = param.getTextTrim();
					println("              <method-param>" + type + "</method-param>");
				}
				println("            </method-params>");
				println("          </method>");
				// For example, with firstColumn ID, table ACCOUNT and query (= balance $0) where
				// fields maps balance to BAL, this writes SELECT "ID" FROM "ACCOUNT" WHERE BAL =
				// ?1.
				println("          <sql>SELECT \"" + firstColumn + "\" FROM \"" + tableName + "\" WHERE " + parseQuery(query, fields) + "</sql>");
				println("        </sql-statement>");
			}
			
			println("        <create-table-deploy>false</create-table-deploy>");
			println("        <delete-table-undeploy>false</delete-table-undeploy>");
			
			if (isModifiedMethodName != null)
			{
				println("        <is-modified-method>" + isModifiedMethodName + "</is-modified-method>");
			}
		} catch (Exception e) {
			log.error("handleCmp", e);
		}
	}
	
	/**
	 * Strips one pair of outer parentheses, then has parseSubQuery translate the rest from prefix
	 * to infix form. Example: (& (= a $0) (> b $1)) becomes (a = ?1) and (b > ?2) when a and b
	 * have no entry in fields. s must be non-null, and the log line shows the stripped query.
	 */
	private String parseQuery(String s, Map fields)
	{
		String sql = "";
		if (s.startsWith("(") && s.endsWith(")"))
			s = s.substring(1, s.length()-1);
		StringBuffer result = new StringBuffer();
		parseSubQuery(s, 0, result, fields);
		sql = result.toString();
		log.info("    Translated query \"" + s + "\" to sql \"" + sql + "\"");
		return sql;
	}

	/**
	 * Reads one operator token up to the next space, then exactly two operands through
	 * parseQueryArg, writing operand, converted operator, operand. Returns the index where reading
	 * stopped, which a caller inside parentheses expects to be at the closing parenthesis. If the
	 * string ends after the first operand, no operator is written.
	 */
	private int parseSubQuery(String s, int start, StringBuffer result, Map fields)
	{
		int len = s.length();
		if (start >= len)
			return start;
		
		int current = start;
		// Skip any spaces
		for (; current < len && s.charAt(current) == ' '; current++);
		if (current >= len)
			return current;
		
		// Read until white space
		start = current;
		for (; current < len && s.charAt(current) != ' '; current++);
		String comparator = s.substring(start, current);
		current = parseQueryArg(s, current, result, fields);
		if (current >= len)
			return current;
		result.append(" " + convertComparator(comparator) + " ");
		current = parseQueryArg(s, current, result, fields);
		if (current >= len)
			return current;
		return current;
	}
	
	/**
	 * Handles one operand after skipping spaces: a '(' recurses into parseSubQuery and wraps its
	 * output in parentheses, a '$' number becomes a numbered placeholder, and anything else is a
	 * field name, replaced by its column when fields has it and otherwise copied as is.
	 */
	private int parseQueryArg(String s, int start, StringBuffer result, Map fields)
	{
		int len = s.length();

		int current = start;
		if (current >= len)
			return current;
		// Skip any spaces
		for (; current < len && s.charAt(current) == ' '; current++);
		if (current >= len)
			return current;
		
		if (s.charAt(current) == '(')
		{
			current++;
			result.append("(");
			current = parseSubQuery(s, current, result, fields);
			if (current >= len)
				return current;
			// The ')' is skipped only if present, but the closing parenthesis is always written,
			// so the output stays balanced.
			if (s.charAt(current) == ')')
				current++; // skip
			result.append(")");
		}
		else if (s.charAt(current) == '$')
		{
			// Numbered paramter
			current++;
			start = current;
			for (; current < len && s.charAt(current) != ' ' && s.charAt(current) != ')'; current++);
			String arg = s.substring(start, current);
			// The number is shifted by one, so $0 becomes ?1 and $2 becomes ?3; a non-numeric
			// suffix throws NumberFormatException, which handleCmp catches.
			int num = Integer.parseInt(arg);
			result.append("?" + (num + 1));
		}
		else
		{
			// direct field ref
			// Read until white space or closing parenthesis
			start = current;
			for (; current < len && s.charAt(current) != ' ' && s.charAt(current) != ')'; current++);
			String field = s.substring(start, current);
			if (fields.containsKey(field))
				field = (String)fields.get(field);
			result.append(field);
		}
		
		return current;
	}
	
	/**
	 * Maps & and | to and and or, and writes <= and >= as entities because the SQL ends up in XML
	 * text; orderBy becomes ORDER BY, and any other token, such as =, passes through unchanged.
	 */
	private String convertComparator(String c)
	{
		if (c.equals("&"))
			return "and";
		else if (c.equals("|"))
			return "or";
		else if (c.equals("<="))
			return "&lt;=";
		else if (c.equals(">="))
			return "&gt;=";
		else if (c.equals("orderBy"))
			return " ORDER BY ";
		else
			return c;
	}

	/**
	 * Every line of output goes through here; out must already be open, and only process opens it.
	 */
	private void println(String s) {
		out.println(s);
	}

}
