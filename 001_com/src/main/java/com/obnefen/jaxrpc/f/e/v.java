/*
 * Type-safe enumeration of XSD element kinds. The constructor is private, so the seventeen
 * constants are the only instances and can be compared with ==. Each constant holds a numeric
 * value and its XSD name. The static block then records, once at class load, which kinds each kind
 * may contain, and isAllowedChild answers from that table.
 */
package com.obnefen.jaxrpc.f.e;

/**
 * The kinds of schema elements. Each kind carries the number that getSchemaElements(int) and
 * getSchemaElement(int) select by, and knows which kinds it may hold as children.
 */
public class v {

	public static final v SCHEMA_TYPE = new v(0, "schema");
	public static final v INCLUDE_TYPE = new v(1, "include");
	public static final v IMPORT_TYPE = new v(2, "import");
	public static final v SIMPLETYPE_TYPE = new v(5, "simpleType");
	public static final v COMPLEXTYPE_TYPE = new v(6, "complexType");
	public static final v ELEMENT_TYPE = new v(9, "element");
	public static final v ATTRIBUTE_TYPE = new v(10, "attribute");
	public static final v ATTRIBUTEGROUP_TYPE = new v(11, "attributeGroup");
	public static final v SIMPLECONTENT_TYPE = new v(12, "simpleContent");
	public static final v COMPLEXCONTENT_TYPE = new v(13, "complexContent");
	public static final v RESTRICTION_TYPE = new v(14, "restriction");
	public static final v EXTENSION_TYPE = new v(15, "extension");
	public static final v SEQUENCE_TYPE = new v(16, "sequence");
	public static final v ALL_TYPE = new v(17, "all");
	public static final v ENUMERATION_TYPE = new v(18, "enumeration");
	public static final v LIST_TYPE = new v(19, "list");
	public static final v PATTERN_TYPE = new v(20, "pattern");

	static {
		// Static initializers run in textual order, so this block must stay below the constant
		// declarations, or the arrays would receive nulls. The kinds not given a list here,
		// INCLUDE, IMPORT, ENUMERATION and PATTERN, keep the empty array and accept no children.
		SCHEMA_TYPE.allow(new v[] { INCLUDE_TYPE, IMPORT_TYPE, SIMPLETYPE_TYPE, COMPLEXTYPE_TYPE,
				ELEMENT_TYPE, ATTRIBUTE_TYPE, ATTRIBUTEGROUP_TYPE });
		SIMPLETYPE_TYPE.allow(new v[] { RESTRICTION_TYPE, LIST_TYPE });
		COMPLEXTYPE_TYPE.allow(new v[] { SIMPLECONTENT_TYPE, COMPLEXCONTENT_TYPE, SEQUENCE_TYPE,
				ALL_TYPE, ATTRIBUTE_TYPE, ATTRIBUTEGROUP_TYPE });
		ELEMENT_TYPE.allow(new v[] { SIMPLETYPE_TYPE, COMPLEXTYPE_TYPE });
		ATTRIBUTE_TYPE.allow(new v[] { SIMPLETYPE_TYPE });
		ATTRIBUTEGROUP_TYPE.allow(new v[] { ATTRIBUTE_TYPE, ATTRIBUTEGROUP_TYPE });
		SIMPLECONTENT_TYPE.allow(new v[] { RESTRICTION_TYPE, EXTENSION_TYPE });
		COMPLEXCONTENT_TYPE.allow(new v[] { RESTRICTION_TYPE, EXTENSION_TYPE });
		RESTRICTION_TYPE.allow(new v[] { ENUMERATION_TYPE, PATTERN_TYPE, SIMPLETYPE_TYPE,
				SEQUENCE_TYPE, ALL_TYPE, ATTRIBUTE_TYPE, ATTRIBUTEGROUP_TYPE });
		EXTENSION_TYPE.allow(new v[] { SEQUENCE_TYPE, ALL_TYPE, ATTRIBUTE_TYPE,
				ATTRIBUTEGROUP_TYPE });
		SEQUENCE_TYPE.allow(new v[] { ELEMENT_TYPE, SEQUENCE_TYPE });
		ALL_TYPE.allow(new v[] { ELEMENT_TYPE });
		LIST_TYPE.allow(new v[] { SIMPLETYPE_TYPE });
	}

	/**
	 * The values are not contiguous: 3, 4, 7 and 8 are skipped, so they cannot be used as dense
	 * array indexes over the kinds.
	 */
	private final int typeValue;

	private final String name;

	/**
	 * Starts empty, so a kind that is never passed to allow has no allowed children instead of a
	 * null array.
	 */
	private v[] allowedChildren = new v[0];

	private v(int typeValue, String name) {
		this.typeValue = typeValue;
		this.name = name;
	}

	/**
	 * Keeps the caller's array itself, not a copy. Being private, it is called only from the
	 * static block.
	 */
	private void allow(v[] children) {
		this.allowedChildren = children;
	}

	public int getTypeValue() {
		return typeValue;
	}

	/**
	 * True when an element of this kind may hold an element of the given kind.
	 */
	public boolean isAllowedChild(v child) {
		// Scans the list by identity. For example, SEQUENCE_TYPE.isAllowedChild(ELEMENT_TYPE)
		// matches at index 0 and returns true, while ALL_TYPE.isAllowedChild(SEQUENCE_TYPE) checks
		// its single entry and returns false. A null child always returns false.
		for (int i = 0; i < allowedChildren.length; i++) {
			if (allowedChildren[i] == child) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The XSD element name of this kind, e.g. "complexType".
	 */
	public String toString() {
		return name;
	}
}
