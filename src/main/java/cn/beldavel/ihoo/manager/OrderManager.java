/*
 * Maps a byte order status to exactly one method of a caller-supplied OrderTypeInterface, so each
 * screen decides how to show that state.
 */
package cn.beldavel.ihoo.manager;

public class OrderManager {
	
	/**
	 * Codes 1 to 8 each select one method, e.g. 4 selects initDelivered and 6 selects
	 * initReceived; 0, negative values and values above 8 reach initUnKnown.
	 */
	public static void initOrderType(byte status,OrderTypeInterface orderType){
		if(status ==1){
			orderType.initWaitingPay();
		}else if(status ==2){
			orderType.initWaitingDeliver();
		}else if(status ==3){
			orderType.initConfirmed();
		}else if(status ==6){
			orderType.initReceived();
		}else if(status ==7){
			orderType.initCompleted();
		}else if(status ==5){
			orderType.initClosed();
		}else if(status ==8){
			orderType.initLocked();
		}else if(status ==4){
			orderType.initDelivered();
		}else{
			orderType.initUnKnown();
		}
		
	}
	
    public interface OrderTypeInterface{
    	public void initWaitingPay();
		public void initWaitingDeliver();
		public void initDelivered();
		public void initReceived();
		public void initConfirmed();
		public void initCompleted();
		public void initLocked();
		public void initClosed();
		public void initUnKnown();
    }

}
