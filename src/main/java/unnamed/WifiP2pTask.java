/*
 * Subclass of GroupedButton that only passes its constructor arguments to the superclass.
 */
package unnamed;

import android.content.Context;

public final class WifiP2pTask extends GroupedButton
{
	public WifiP2pTask(VirtualController buttonGroup, int i, int i2, Context context)
	{
		super(buttonGroup, i, i2, context);
	}
}
