package com.lorrazo.bus.arrive_alert;

/**
 * Worker loop driven by threadState. State 1 refreshes about every ten seconds, 2 waits on lock
 * until notified, and 3 ends the loop.
 */
final class ServiceWorker implements Runnable {
	final BusArriveAlertService this$0;
	
	ServiceWorker(BusArriveAlertService this$02)
    {
        this$0 = this$02;
    }

	@Override
	public final void run() {
    	while (this$0.threadState != 3) {
			try {
	    		if (this$0.threadState == 1) {
	    			this$0.refresh(true);
	    		}
	    		// sleep for 10 seconds
	    		for (int i=0; i<10; i++) {
					Thread.sleep(1000); 
		    		// Breaking early lets a state change take effect within one second.
		    		if (this$0.threadState != 1) break;	    			
	    		}
				if (this$0.threadState == 2) {
					synchronized (this$0.lock) {
						if (this$0.threadState == 2)
							this$0.lock.wait();				
					}
				}
				if (this$0.threadState == 3)
					break;
				if (this$0.threadState == 0) {
					BusArriveAlertService.access$1200(this$0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
	}
}
