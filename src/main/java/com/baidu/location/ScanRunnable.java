package com.baidu.location;

class ScanRunnable implements Runnable {
    final LocationScanner outer;

    ScanRunnable(LocationScanner scanner) {
        this.outer = scanner;
    }

    @Override
    public void run() {
        // Cleared first, so a run that stops here leaves no post marked pending.
        this.outer.scanScheduled = false;
        // Stopped or offline ends the loop because nothing reposts it.
        if(!this.outer.started || !NetworkState.getInstance().isConnected()) {
        } else {
            TaskRunner.getInstance().trigger();
            // Reschedule itself while the scanner is running and the network is up
            this.outer.handler.postDelayed(this, Constants.scanInterval);
            this.outer.scanScheduled = true;
        }
    }
}
