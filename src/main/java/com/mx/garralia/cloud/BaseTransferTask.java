package com.mx.garralia.cloud;

import com.mx.braretro.MxTask;

/**
 * Base class for upload tasks. isEnabled always returns false, and execute does nothing unless a
 * subclass overrides it.
 */
class BaseTransferTask extends MxTask
{
    final MxDataTransfer transfer;
    
    public BaseTransferTask(final MxDataTransfer transfer) {
        super(8388652);
        this.transfer = transfer;
    }
    
    @Override
    protected void execute() {
    }
    
    @Override
    public final boolean isEnabled() {
        return false;
    }
}
