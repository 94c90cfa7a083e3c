package com.baidu.location;

class ScanRunnable implements Runnable {
    final LocationScanner scanner;

    ScanRunnable(LocationScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {
        // Cleared first, so a run that stops here leaves no post marked pending.
        this.scanner.scanScheduled = false;
        // Stopped or offline ends the loop because nothing reposts it.
        if(!this.scanner.started || !NetworkState.getInstance().isConnected()) {
        } else {
            TaskRunner.getInstance().trigger();
            // Reschedule itself while the scanner is running and the network is up
            this.scanner.handler.postDelayed(this, Constants.scanInterval);
            this.scanner.scanScheduled = true;
        }
    }
}
