// Stand-in for the maker's connector library (see README.md): the buttons that come with a grid.
package it.zenviro.loocup.connector.reader;

import it.zenviro.transformer.tree.TelbetixTreeNode;

public class UIPopup {

    private final TelbetixTreeNode telbetixTreeNode;

    public UIPopup(TelbetixTreeNode telbetixTreeNode) {
        this.telbetixTreeNode = telbetixTreeNode;
    }

    public TelbetixTreeNode getTelbetixTreeNode() {
        return telbetixTreeNode;
    }
}
