// Stand-in for the maker's transformer library (see README.md): runs a FUN and reads its grid.
package it.zenviro.transformer.table;

import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Sends a FUN on its connection and turns the XML answer into a TelbetixTable: the columns of
 * Griglia/Colonna, and a row for each Righe/Riga, whose Fld holds the values separated by "|".
 */
public class FUNToTelbetixTable {

    private Connection connection;

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public TelbetixTable transform(FUN fun, boolean useCache) throws Exception {
        return read(connection.prepareStatement(fun.toString()).executeToXMLString());
    }

    /** The grid of an XML answer of the business system. */
    public static TelbetixTable read(String xml) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        TelbetixTable table = new TelbetixTable(xml);
        NodeList columns = document.getElementsByTagName("Colonna");
        for (int i = 0; i < columns.getLength(); i++) {
            Element c = (Element) columns.item(i);
            table.getColumns().add(new Column(c.getAttribute("Cod"), c.getAttribute("Txt"), c.getAttribute("Ogg"),
                    c.getAttribute("Lun"), c.getAttribute("IO"), c.getAttribute("Grp")));
        }
        if (table.getColumns().isEmpty()) {
            return table;
        }
        NodeList rows = document.getElementsByTagName("Riga");
        for (int i = 0; i < rows.getLength(); i++) {
            String[] values = ((Element) rows.item(i)).getElementsByTagName("Fld").item(0).getTextContent().split("\\|", -1);
            Row row = new Row();
            for (int j = 0; j < table.getColumns().size(); j++) {
                String value = j < values.length ? values[j] : "";
                row.put(table.getColumn(j).getCode(), new Cell(new TelbetixObject(value, "", null)));
            }
            table.getRows().add(row);
        }
        return table;
    }
}
