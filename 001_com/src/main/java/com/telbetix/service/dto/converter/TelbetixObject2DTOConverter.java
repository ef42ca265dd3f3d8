package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.TelbetixObjectDTO;

import it.zenviro.transformer.smeupobj.TelbetixObject;

/**
 * A converter class between a backend telbetix object and our TelbetixObjectDTO
 */
public class TelbetixObject2DTOConverter {

    /**
     * Convert from Telbetix backend Telbetix Object to our TelbetixObjectDTO
     * @param telbetixObject
     * @return
     */
    public TelbetixObjectDTO convert(TelbetixObject telbetixObject) {
        // A null object converts to null, so cells without an object get a null field object.
        if(telbetixObject==null) return null;
        TelbetixObjectDTO telbetixObjectDTO = new TelbetixObjectDTO();
        telbetixObjectDTO.setTipo(telbetixObject.getTipo());
        telbetixObjectDTO.setParametro(telbetixObject.getParametro());
        telbetixObjectDTO.setCodice(telbetixObject.getCodice());
        telbetixObjectDTO.setTesto(telbetixObject.getTesto());
        telbetixObjectDTO.setExec(telbetixObject.getExec());
        telbetixObjectDTO.setFld(telbetixObject.getFld());
        telbetixObjectDTO.setLeaf(telbetixObject.getLeaf());
        telbetixObjectDTO.setI(telbetixObject.getI());
        telbetixObjectDTO.setNome(telbetixObject.getNome());
        return telbetixObjectDTO;
    }

    /**
     * Convert from our TelbetixObjectDTO to telbetix backend TelbetixObject
     * @param telbetixObjectDTO
     * @return
     */
    public TelbetixObject convertBack(TelbetixObjectDTO telbetixObjectDTO) {
        if(telbetixObjectDTO==null) return null;
        // Tipo, parametro and codice go through the constructor; Nome is not copied back.
        TelbetixObject so = new TelbetixObject(telbetixObjectDTO.getTipo(),telbetixObjectDTO.getParametro(),telbetixObjectDTO.getCodice());
        so.setTesto(telbetixObjectDTO.getTesto());
        so.setExec(telbetixObjectDTO.getExec());
        so.setFld(telbetixObjectDTO.getFld());
        so.setLeaf(telbetixObjectDTO.getLeaf());
        so.setI(telbetixObjectDTO.getI());
        return so;
    }
}
