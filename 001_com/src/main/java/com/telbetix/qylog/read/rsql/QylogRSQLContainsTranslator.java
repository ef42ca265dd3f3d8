/*
 * Parses an RSQL string and lets QylogRSQLContainsVisitor reduce it to the values of its equality
 * tests, joined by DEFAULT_SPLIT_MARK, which getSplitMark returns so callers can split them again.
 */
package com.telbetix.qylog.read.rsql;

import cz.jirutka.rsql.parser.RSQLParser;
import cz.jirutka.rsql.parser.ast.Node;

public class QylogRSQLContainsTranslator {
	
	public static final String DEFAULT_SPLIT_MARK = " && ";
	
	public static String fromRSQLToContains(String rsql) {
        final Node rootNode = new RSQLParser().parse(rsql);
        String result = rootNode.accept(new QylogRSQLContainsVisitor(DEFAULT_SPLIT_MARK));
        return result;
    }
	
	public static String getSplitMark() {
		return DEFAULT_SPLIT_MARK;
	}
}
