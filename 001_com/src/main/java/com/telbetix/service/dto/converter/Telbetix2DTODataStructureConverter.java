package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.TelbetixDataStructureDTOInterface;

import it.zenviro.transformer.TelbetixDataStructure;

/**
 * Base class to convert telbetix data structure to dto and viceversa
 * @param <S> backend datastructure telbetix
 * @param <D> dto
 */
public abstract class Telbetix2DTODataStructureConverter<S extends TelbetixDataStructure,D extends TelbetixDataStructureDTOInterface> extends Telbetix2DTOConverter {


    /**
     * Subclasses map a backend structure to its dto; the list helpers above are inherited for
     * messages and actions.
     */
    public abstract D convert(S dataStructure);

    /**
     * Reverse direction of convert, from dto to backend structure.
     */
    public abstract S convertBack(D dto);
}
