/*
 * Translates an RSQL tree into a JSONPath filter expression. Each == comparison becomes a test on
 * @.selector, and AND joins the tests with &&. A plain argument is compared with a quoted literal,
 * and an argument holding * becomes a case-insensitive regex match. OR and every other operator
 * throw IllegalArgumentException.
 */
package com.telbetix.qylog.read.rsql;

import cz.jirutka.rsql.parser.ast.AndNode;
import cz.jirutka.rsql.parser.ast.ComparisonNode;
import cz.jirutka.rsql.parser.ast.ComparisonOperator;
import cz.jirutka.rsql.parser.ast.Node;
import cz.jirutka.rsql.parser.ast.OrNode;
import cz.jirutka.rsql.parser.ast.RSQLOperators;
import cz.jirutka.rsql.parser.ast.RSQLVisitor;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class QylogRSQLJSONPathVisitor implements RSQLVisitor<String, String> {

    @Override
    public String visit(final AndNode node, final String param) {
        // Nothing is filtered out here, because every comparison yields a non-null test.
        return String.join(" && ", processNodes(node.getChildren(), param));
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
        	// For b==ab* the split gives "ab" and "", and the -1 limit keeps that trailing empty
        	// piece. Each piece is quoted, so the result is @.b=~/\Qab\E.*\Q\E/i.
        	if (((String) argument).contains("*")) {
        		// Each "*" matches anything and the rest of the argument matches as it stands,
        		// without regard to case.
        		return "@." + node.getSelector() + "=~/" + Arrays.stream(((String) argument).split("\\*", -1))
        				.map(Pattern::quote).collect(Collectors.joining(".*")) + "/i";
        	} else {
        		return "@." + node.getSelector() + "==" + toQuotedLiteral(argument.toString());
        	}
        } else {
            throw new IllegalArgumentException("Unknown or not yet implemented operator: " + op);
        }
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added in front of a
     * quote is not doubled again. For example, it's becomes 'it\'s'.
     */
    private static String toQuotedLiteral(String value) {
        return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    private String[] processNodes(List<Node> nodes, String param) {
        final String[] results = new String[nodes.size()];
        for (int i = 0; i < nodes.size(); i++) {
            results[i] = nodes.get(i).accept(this, param);
        }
        return results;
    }
}
