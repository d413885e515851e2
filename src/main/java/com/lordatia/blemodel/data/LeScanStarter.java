/*
 * Runnable that starts a legacy LE scan with the manager's mLeScanCallback, and does nothing when
 * there is no adapter.
 */
package com.lordatia.blemodel.data;

class LeScanStarter  implements Runnable{
    final BluetoothLeManager manager;
    LeScanStarter(BluetoothLeManager manager){
        this.manager = manager;
    }

    @Override
    public void run() {
        if(manager.mBluetoothAdapter != null){
            manager.mBluetoothAdapter.startLeScan(manager.mLeScanCallback);
        }
    }
}
