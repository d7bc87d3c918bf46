package com.briverio.game;

import android.os.storage.OnObbStateChangeListener;
import android.widget.Toast;

class ObbObserver extends OnObbStateChangeListener {

    @Override
    public void onObbStateChange(String path, int state) {
		m_state = state;
		m_waiting = false;
		// UNMOUNTED and ERROR_ALREADY_MOUNTED are folded into 0 and MOUNTED, and a failed mount into
		// 0. Every other state is kept as is, and IsMounted treats any positive value as mounted.
		if(state==OnObbStateChangeListener.UNMOUNTED) m_state=0;		
		if(state==OnObbStateChangeListener.ERROR_ALREADY_MOUNTED) m_state=OnObbStateChangeListener.MOUNTED;		
		if(state==OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT || state==OnObbStateChangeListener.ERROR_INTERNAL)
		{
			m_state = 0;
			if(GameActivity.getObbPath() == null)
			{
				Toast.makeText(GameActivity.selfreference, "Failed to mount OBB file.\nIf the problem persists please try to restart your device.", Toast.LENGTH_LONG).show();
			}
		}
    }
	
	public boolean IsMounted()
	{
		return (m_state>0);
	}	
	public int GetMountState()
	{
		return m_state;
	}
	private int m_state;
	private boolean m_waiting;
	public boolean IsWaiting(){return m_waiting;}
	public void SetWaitState(boolean wait){m_waiting = wait;}
};
