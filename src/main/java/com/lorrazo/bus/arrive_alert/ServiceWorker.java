/*
 * Runs a background loop driven by the service's threadState. State 1 refreshes and then sleeps up
 * to ten seconds, 2 waits on the service lock until notified, 0 reloads the bells, and 3 ends the
 * loop. Exceptions are printed and the loop continues.
 */
package com.lorrazo.bus.arrive_alert;

final class ServiceWorker implements Runnable {
	final BusArriveAlertService service;
	
	ServiceWorker(BusArriveAlertService service)
    {
        this.service = service;
    }

	@Override
	public final void run() {
    	while (service.threadState != 3) {
			try {
	    		if (service.threadState == 1) {
	    			service.refresh(true);
	    		}
	    		// sleep for 10 seconds
	    		for (int i=0; i<10; i++) {
					Thread.sleep(1000); 
		    		if (service.threadState != 1) break;	    			
	    		}
				if (service.threadState == 2) {
					synchronized (service.lock) {
						if (service.threadState == 2)
							service.lock.wait();				
					}
				}
				if (service.threadState == 3)
					break;
				if (service.threadState == 0) {
					service.reloadBells();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
	}
}
