/*
 * Reports a failed protocol operation by status type; the message shows the status and the
 * register number in hexadecimal, so register 26 prints as 1a.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.mgmtsdk.connection.protocol.packet.Packet;

public class OperationException extends DeviceConnectionException{

    private Packet.StatusType register;
    private Packet.StatusType error;

    public OperationException(Packet.StatusType  value, int register){
        super(String.format("Error %s  ,register=%x)", value.toString(), register));
        this.error = value;
    }

    public Packet.StatusType getError() {
        return error;
    }

}
