/*
 * Reduces an RSQL tree to the literal values it requires. Each plain == comparison yields its
 * argument, an argument holding * yields null and is dropped, and an AND joins the values that
 * remain with the split mark. With " && ", a==x;b==y*;c==z gives x && z. An OR or any other
 * operator throws IllegalArgumentException.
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

public class QylogRSQLContainsVisitor implements RSQLVisitor<String, String> {

	private String splitMark;
	
	public QylogRSQLContainsVisitor(String splitMark) {
		this.splitMark = splitMark;
	}
	
    @Override
    public String visit(final AndNode node, final String param) {
        // Children are visited in order and null or empty results are removed, so an AND made only
        // of wildcard comparisons gives an empty string.
        return Stream.of(processNodes(node.getChildren(), param)) 
        		.filter(s -> s != null && !s.isEmpty())
        		.collect(Collectors.joining(splitMark));
    }

    @Override
    public String visit(final OrNode node, final String param) {
        throw new IllegalArgumentException("Not yet implemented operator: " + node.getOperator());
    }

    @Override
    public String visit(final ComparisonNode node, final String param) {
        final ComparisonOperator op = node.getOperator();
        // Only the first argument is read, and it is cast to String for the wildcard check.
        final Object argument = node.getArguments().get(0);
        if (op.equals(RSQLOperators.EQUAL)) {
        	if (((String) argument).contains("*")) {
        		// When the whole query is a single wildcard comparison, this null is what the
        		// translator returns.
        		return null;
        	} else {
        		return argument.toString();	
        	}
        } else {
            throw new IllegalArgumentException("Unknown or not yet implemented operator: " + op);
        }
    }

    private String[] processNodes(List<Node> nodes, String param) {
        final String[] results = new String[nodes.size()];
        for (int i = 0; i < nodes.size(); i++) {
            results[i] = nodes.get(i).accept(this, param);
        }
        return results;
    }
}
