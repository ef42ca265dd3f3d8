// Stand-in for the maker's transformer library (see README.md): runs a FUN and reads its tree.
package it.zenviro.transformer.tree;

import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Sends a FUN on its connection and turns the XML answer into a tree: a root node whose children
 * are the Oggetto elements under Oggetti, each with its Codice, Testo and Exec, nested as in the
 * XML.
 */
public class FUNToTelbetixTreeNode {

    private Connection connection;

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public TelbetixTreeNode transform(FUN fun, boolean useCache) throws Exception {
        return read(connection.prepareStatement(fun.toString()).executeToXMLString());
    }

    /** The tree of an XML answer of the business system. */
    public static TelbetixTreeNode read(String xml) throws Exception {
        Element document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        TelbetixTreeNode root = new TelbetixTreeNode(new TelbetixObject("", "", null));
        Node objects = document.getElementsByTagName("Oggetti").item(0);
        if (objects != null) {
            addChildren(root, objects);
        }
        return root;
    }

    private static void addChildren(TelbetixTreeNode parent, Node element) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "Oggetto".equals(n.getNodeName())) {
                Element e = (Element) n;
                TelbetixTreeNode child = new TelbetixTreeNode(new TelbetixObject(e.getAttribute("Codice"), e.getAttribute("Testo"),
                        e.hasAttribute("Exec") ? e.getAttribute("Exec") : null));
                parent.add(child);
                addChildren(child, e);
            }
        }
    }
}
