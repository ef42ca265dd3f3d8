package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.form.TelbetixFormMessageDTO;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;

/**
 * The converter between a backend Telbetix Message and the DTO class used for the Form.
 */
public class TelbetixFormMessage2DTOConverter {

    /**
     * Convert from Telbetix backend message to Form message dto
     * @param msg
     * @return
     */
    public TelbetixFormMessageDTO convert(TelbeTixMessage msg){
        // Backend-to-form conversion is not supported; calling this always throws.
        throw new RuntimeException("Not yet implemented");
    }

    /**
     * Convert from Form Message Dto to Telbetix backend message
     * @param msg
     * @return
     */
    public TelbeTixMessage convertBack(TelbetixFormMessageDTO msg){
        if(msg==null) return null;
        TelbeTixMessage message = new TelbeTixMessage();
        // The dto text fills both the short and the full message, because the form dto carries a
        // single text.
        message.setMessage(msg.getMessage());
        message.setFullMessage(msg.getMessage());
        message.setGravity(convertBackGravity(msg.getGravity()));
        message.setMode(convertBackMode(msg.getMode()));
        return message;
    }

    /**
     * Convert the mode enum from dto to backend
     * @param m
     * @return
     */
    private TelbeTixMessage.Mode convertBackMode(TelbetixFormMessageDTO.mode m) {
        // Switching on a null mode throws NullPointerException; unmatched values fall back to PM.
        switch (m){
            case HH: return TelbeTixMessage.Mode.HH;
            case PM: return TelbeTixMessage.Mode.PM;
            case PN: return TelbeTixMessage.Mode.PN;
            case PS: return TelbeTixMessage.Mode.PS;
            case PT: return TelbeTixMessage.Mode.PT;
            case TM: return TelbeTixMessage.Mode.TM;
            case TN: return TelbeTixMessage.Mode.TN;
            case TS: return TelbeTixMessage.Mode.TS;
            case TT: return TelbeTixMessage.Mode.TT;
            default:return TelbeTixMessage.Mode.PM;
        }
    }

    /**
     * WARN maps to QUEST, since the backend enum has no WARN here; a null gravity throws
     * NullPointerException and other values fall back to INFO.
     */
    private TelbeTixMessage.Gravity convertBackGravity(TelbetixFormMessageDTO.gravity gr) {
        switch (gr){
            case ERROR:return TelbeTixMessage.Gravity.ERROR;
            case INFO:return TelbeTixMessage.Gravity.INFO;
            case WARN:return TelbeTixMessage.Gravity.QUEST;
            default:return TelbeTixMessage.Gravity.INFO;

        }
    }
}
