// Stand-in for the maker's transformer library (see README.md): a cell of a grid.
package it.zenviro.transformer.table;

import it.zenviro.transformer.smeupobj.TelbetixObject;

public class Cell {

    private final TelbetixObject telbetixObject;

    public Cell(TelbetixObject telbetixObject) {
        this.telbetixObject = telbetixObject;
    }

    public TelbetixObject getTelbetixObject() {
        return telbetixObject;
    }
}
