/*
 * Builds the body of an XPath predicate from an RSQL tree for the JXPath translator. Each plain ==
 * comparison becomes jsonRoot/selector='value', an AND joins them with and, and wildcard
 * comparisons yield null and are dropped. OR and other operators throw IllegalArgumentException.
 * With root r, a==x;b==y* gives r/a='x'.
 */
package com.telbetix.qylog.read.rsql;

import cz.jirutka.rsql.parser.ast.AndNode;
import cz.jirutka.rsql.parser.ast.ComparisonNode;
import cz.jirutka.rsql.parser.ast.ComparisonOperator;
import cz.jirutka.rsql.parser.ast.Node;
import cz.jirutka.rsql.parser.ast.OrNode;
import cz.jirutka.rsql.parser.ast.RSQLOperators;
import cz.jirutka.rsql.parser.ast.RSQLVisitor;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class QylogRSQLJXPathVisitor implements RSQLVisitor<String, String> {

	private String jsonRoot;
	
	public QylogRSQLJXPathVisitor(String jsonRoot) {
		this.jsonRoot = jsonRoot;
	}
	
    @Override
    public String visit(final AndNode node, final String param) {
        // Wildcard comparisons return null and are filtered out; if all are filtered the result is
        // empty, and the translator then filters nothing.
        return Stream.of(processNodes(node.getChildren(), param))
        		.filter(s -> s != null && !s.isEmpty())
        		.collect(Collectors.joining(" and ")); 
    }

    @Override
    public String visit(final OrNode node, final String param) {
        throw new IllegalArgumentException("Not yet implemented operator: " + node.getOperator());
    }

    @Override
    public String visit(final ComparisonNode node, final String param) {
        final ComparisonOperator op = node.getOperator();
        final Object argument = node.getArguments().get(0);
        if (op.equals(RSQLOperators.EQUAL)) {
        	// A wildcard argument has no translation here and gives null. If it is the whole
        	// query, the translator receives null and produces the unfiltered "/.".
        	if (((String) argument).contains("*")) {
        		return null;
        	} else {
        		return jsonRoot + "/" + node.getSelector() + "=" + toXPathLiteral(argument.toString());
        	}
        } else {
            throw new IllegalArgumentException("Unknown or not yet implemented operator: " + op);
        }
    }

    /**
     * XPath string literals have no escape, so the value is wrapped in whichever quote it lacks.
     * When it holds both kinds, it is split at each ' and rebuilt with concat, so a'b"c gives
     * concat('a', "'", 'b"c').
     */
    private static String toXPathLiteral(String value) {
        if (!value.contains("'")) {
            return "'" + value + "'";
        }
        if (!value.contains("\"")) {
            return "\"" + value + "\"";
        }
        return "concat('" + value.replace("'", "', \"'\", '") + "')";
    }

    private String[] processNodes(List<Node> nodes, String param) {
        final String[] results = new String[nodes.size()];
        for (int i = 0; i < nodes.size(); i++) {
            results[i] = nodes.get(i).accept(this, param);
        }
        return results;
    }
}
