package com.obnefen.eas.e;

/**
 * Token type codes for JSP parsing. Each value is distinct, and 2 is not assigned.
 */
public interface JspTokenTypes
{
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int ELEMENT = 4;
	int DIRECTIVE = 5;
	int SCRIPTLET = 6;
	int SCRIPTLET_BODY = 7;
	int DECLARATION = 8;
	int DECLARATION_BODY = 9;
	int EXPRESSION = 10;
	int EXPRESSION_BODY = 11;
	int SCRIPTING_PART = 12;
	int ACTION = 13;
	int ATTRIBUTE_LIST = 14;
	int PAGE_ATTRIBUTE_LIST = 15;
	int COMMENT = 16;
	int WS = 17;
	int IGNORE = 18;
	int STRING = 19;
	int SINGLE_QUOTE_ESC = 20;
	int DOUBLE_QUOTE_ESC = 21;
	int IDENT = 22;
}
