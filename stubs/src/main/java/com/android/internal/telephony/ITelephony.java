// Compile stub for com.android.internal.telephony.ITelephony (hidden framework interface; android-all's copy has no endCall()).
package com.android.internal.telephony;

import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephony extends IInterface {
	boolean endCall() throws RemoteException;
}
