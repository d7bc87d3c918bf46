/*
 * Input connection for the game view that turns single-character IME deletes into backspace key
 * events and applies backspace directly to GameView.nativeKbdOutput, the text buffer SendCommand's
 * keyboard queries read, while other keys go to the base class.
 */
package com.briverio.game;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

class RInputConnection extends BaseInputConnection {

    public RInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // deleteSurroundingText(1, 0) is treated as a backspace key press
        if (beforeLength == 1 && afterLength == 0) {
            return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }

        // Any other deletion size uses the default behaviour.
        return super.deleteSurroundingText(beforeLength, afterLength);
    }

	/**
	 * Swallows the space key while periodEventSend is set and applies
	 * backspace directly to the native keyboard output.
	 */
	@Override
	public boolean sendKeyEvent(KeyEvent event) 
	{
		boolean res = true;
		
		// While periodEventSend is set, both space down and up are swallowed; the up event clears
		// the flag.
		if(GameView.periodEventSend && event.getKeyCode()==KeyEvent.KEYCODE_SPACE)
		{
			if(event.getAction()==KeyEvent.ACTION_UP)
			{
				GameView.periodEventSend = false;
			}
			
		}
		else 
		{
			int keyCode = event.getKeyCode();
			
			// nativeKbdOutput must be non-null here; when it is empty, backspace goes to the base
			// class instead of trimming.
			int len = GameView.nativeKbdOutput.isEmpty() ? 0 : GameView.nativeKbdOutput.length();
			if(len > 0 && keyCode==KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN)
			{
				GameView.nativeKbdOutput = GameView.nativeKbdOutput.substring(0, GameView.nativeKbdOutput.length()-1);
			}
			else 
				res = super.sendKeyEvent(event);			
		}
		return res;
		
	}
}
