/*
 * Parses RSQL and wraps the visitor's filter as $.<jsonRoot>[?(...)]. For example, root logs and
 * a==x give $.logs[?(@.a=='x')].
 */
package com.telbetix.qylog.read.rsql;

import cz.jirutka.rsql.parser.RSQLParser;
import cz.jirutka.rsql.parser.ast.Node;

public class QylogRSQLJSONPathTranslator {
	
	public static String fromRSQLToJSONPath(String rsql, String jsonRoot) {
        final Node rootNode = new RSQLParser().parse(rsql);
        String result = "$." + jsonRoot + "[?(" + rootNode.accept(new QylogRSQLJSONPathVisitor()) + ")]";
        return result;
    }
}
