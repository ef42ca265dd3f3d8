package com.telbetix.qylog.read.rsql;

import cz.jirutka.rsql.parser.RSQLParser;
import cz.jirutka.rsql.parser.ast.Node;

public class QylogRSQLJXPathTranslator {
	
	public static String fromRSQLToJXPath(String rsql, String jsonRoot) {
		final Node rootNode = new RSQLParser().parse(rsql);
        // The predicate wraps the whole tree in one filter on the context node, for example
        // "/.[root/a='x']"; where every comparison is a dropped wildcard there is no filter, "/.".
        String predicate = rootNode.accept(new QylogRSQLJXPathVisitor(jsonRoot));
        String result = predicate == null || predicate.isEmpty() ? "/." : "/.[" + predicate + "]";
        return result;
	}
}
