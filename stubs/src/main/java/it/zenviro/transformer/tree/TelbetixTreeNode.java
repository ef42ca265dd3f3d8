// Stand-in for the maker's transformer library (see README.md): a node of a tree answered by the business system.
package it.zenviro.transformer.tree;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.ArrayList;
import java.util.List;

public class TelbetixTreeNode {

    private final TelbetixObject userObject;
    private final List<TelbetixTreeNode> children = new ArrayList<>();
    private final List<TelbeTixMessage> messages = new ArrayList<>();

    public TelbetixTreeNode(TelbetixObject userObject) {
        this.userObject = userObject;
    }

    public TelbetixObject getUserObject() {
        return userObject;
    }

    public int getChildCount() {
        return children.size();
    }

    public TelbetixTreeNode getChildAt(int index) {
        return children.get(index);
    }

    void add(TelbetixTreeNode child) {
        children.add(child);
    }

    public List<TelbeTixMessage> getMessages() {
        return messages;
    }
}
